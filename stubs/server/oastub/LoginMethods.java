/*
 * Replacement for the OA business web service and the mobile manager: OA login and user methods
 * (webservice.md §6): UserLogin2, UserLogin (legacy), ValidateConnection, User_ChangePassWord.
 * Seed key "login": {"OAVesion": "..."} (the OA version handed out at login; "7.0" hides mail feedback menus).
 * Users and their password hashes live in OrgMethods.
 */
package oastub;

import org.json.JSONObject;

public class LoginMethods extends Module {

	/** OAVesion (sic) returned by UserLogin2 */
	public String oaVersion;

	public static LoginMethods get() {
		return OaStubServer.module(LoginMethods.class);
	}

	@Override
	protected String seedKey() {
		return "login";
	}

	@Override
	protected void load(JSONObject seed) {
		oaVersion = seed.optString("OAVesion", "6.0");
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("UserLogin2", this::userLogin);
		r.oa("UserLogin", this::userLogin);
		r.oa("ValidateConnection", c -> Xml.ok(""));
		r.oa("User_ChangePassWord", this::changePassword);
	}

	private String userLogin(SoapCall c) {
		OrgMethods.User u = OrgMethods.get().userByLogin(c.p("LoginID"));
		if (u == null || !u.passwordHash.equalsIgnoreCase(c.p("Password")))
			return Xml.ok(Xml.el("UserLogin", "False"));
		OrgMethods.OU ou = OrgMethods.get().ou(u.OUGuid);
		return Xml.ok(Xml.el("UserLogin", "True") + Xml.el("UserGuid", u.UserGuid)
				+ Xml.el("UserDisplayName", u.DisplayName) + Xml.el("BaseOuGuid", u.OUGuid)
				+ Xml.el("OUName", ou == null ? "" : ou.OUName) + Xml.el("IsAdmin", u.IsAdmin)
				+ Xml.el("OAVesion", oaVersion));
	}

	private String changePassword(SoapCall c) {
		OrgMethods.User u = OrgMethods.get().user(c.p("UserGuid"));
		if (u == null)
			return Xml.fail("用户不存在！");
		if (!u.passwordHash.equalsIgnoreCase(c.p("Oldpw")))
			return Xml.fail("原密码错误！");
		if (!c.p("Newpw").equals(c.p("Repeatpw")))
			return Xml.fail("两次输入的新密码不一致！");
		u.passwordHash = c.p("Newpw");
		return Xml.ok("");
	}
}
