/*
 * Replacement for the OA business web service and the mobile manager: one plain HTTP request.
 */
package oastub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpCall {
	/** GET / POST */
	public final String verb;
	/** decoded path, e.g. /MobileOAManage/mobileconfig/mainimg/todo.png */
	public final String path;
	/** the path after the matched route prefix, e.g. todo.png */
	public String rest = "";
	/** decoded query parameters */
	public final Map<String, String> query;
	public final byte[] body;
	public final String contentType;

	HttpCall(String verb, String path, String rawQuery, byte[] body, String contentType) {
		this.verb = verb;
		this.path = path;
		this.query = OaStubServer.parseQuery(rawQuery);
		this.body = body;
		this.contentType = contentType == null ? "" : contentType;
	}

	/** a query parameter, "" when absent */
	public String param(String name) {
		String v = query.get(name);
		return v == null ? "" : v;
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
