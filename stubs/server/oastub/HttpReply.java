/*
 * Replacement for the OA business web service and the mobile manager: the answer to a plain HTTP request.
 */
package oastub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class HttpReply {
	public final int status;
	public final String contentType;
	public final byte[] body;
	/** Location header of a redirect, null otherwise */
	public String location;

	public HttpReply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static HttpReply xml(String text) {
		return new HttpReply(200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static HttpReply text(String text) {
		return new HttpReply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static HttpReply bytes(String contentType, byte[] data) {
		return new HttpReply(200, contentType, data);
	}

	/** a gzip-compressed body (HttpUtil.get(url, true) unzips it itself) */
	public static HttpReply gzip(String text) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(b)) {
				z.write(text.getBytes(StandardCharsets.UTF_8));
			}
			return new HttpReply(200, "application/octet-stream", b.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 303 See Other to that address (the client follows it with a GET) */
	public static HttpReply redirect(String location) {
		HttpReply r = new HttpReply(303, "text/plain; charset=utf-8", new byte[0]);
		r.location = location;
		return r;
	}

	public static HttpReply notFound() {
		return new HttpReply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}
}
