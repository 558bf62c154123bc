/*
 * Stand-in for the OAuth sign-in server (OAuthAuthorizationServer) used by SSO (Task_SSOLogin): not a rebuild,
 * a plain route of the replacement server. POST Account/Logon with form LoginName/Passwd (MDUtil hash) is checked
 * against the users of OrgMethods: right -> 303 to redirect_uri?access_token={new token}, wrong -> 303 back to
 * the login page (GET Account/Logon, which shows the refusal). GET default.html is the redirect page.
 * State: the tokens issued since the last reset (no seed section).
 */
package oastub;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OAuthMethods extends Module {

	public static final String PATH = "/OAuthAuthorizationServer/";

	/** access_token -> LoginID */
	public final Map<String, String> tokens = new LinkedHashMap<>();

	public static OAuthMethods get() {
		return OaStubServer.module(OAuthMethods.class);
	}

	@Override
	protected String seedKey() {
		return "oauth";
	}

	@Override
	protected void load(JSONObject seed) {
		tokens.clear();
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.route(PATH, this::serve);
	}

	private HttpReply serve(HttpCall c) throws Exception {
		if (c.rest.equals("default.html"))
			return html("登录成功");
		if (!c.rest.equals("Account/Logon"))
			return HttpReply.notFound();
		if (c.verb.equals("GET"))
			return html(c.param("error").isEmpty() ? "请登录" : "用户名或密码错误！");
		Map<String, String> form = OaStubServer.parseQuery(c.bodyText());
		OrgMethods.User u = OrgMethods.get().userByLogin(String.valueOf(form.get("LoginName")));
		if (u == null || !u.passwordHash.equalsIgnoreCase(String.valueOf(form.get("Passwd"))))
			return HttpReply.redirect(PATH + "Account/Logon?error=1&ReturnUrl=" + URLEncoder.encode(c.param("ReturnUrl"), "UTF-8"));
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.LoginID);
		return HttpReply.redirect(c.param("redirect_uri") + "?access_token=" + token);
	}

	private static HttpReply html(String text) {
		return new HttpReply(200, "text/html; charset=utf-8",
				("<html><body>" + text + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
