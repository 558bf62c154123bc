/*
 * Replacement for the OA business web service and the mobile manager: the organisation (OUs and users,
 * webservice.md §3 and §7). Seed key "org": {"ous": [{OUGuid, OUName, ParentOUGuid}],
 * "users": [{UserGuid, LoginID, DisplayName, OUGuid, Title, Sex, OrderNumber, Mobile, TelephoneOffice,
 * TelephoneHome, Fax, Email, PublicShowMobile, IsAdmin, Password (plain, stored as its MD5 hash), photo (true/false)}]}.
 * SOAP (OA): Address_GetAllOUList, Address_GetAllUserList.
 */
package oastub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgMethods extends Module {

	public static class OU {
		public String OUGuid, OUName, ParentOUGuid;
	}

	public static class User {
		public String UserGuid, LoginID, DisplayName, OUGuid, Title, Sex, OrderNumber, Mobile, TelephoneOffice,
				TelephoneHome, Fax, Email, PublicShowMobile, IsAdmin;
		/** MDUtil.authPassword hash (lower-case MD5 hex) */
		public String passwordHash;
		/** head image bytes, null = no photo */
		public byte[] photo;
	}

	/** by OUGuid, seed order */
	public final Map<String, OU> ous = new LinkedHashMap<>();
	/** by UserGuid, seed order */
	public final Map<String, User> users = new LinkedHashMap<>();

	public static OrgMethods get() {
		return OaStubServer.module(OrgMethods.class);
	}

	@Override
	protected String seedKey() {
		return "org";
	}

	@Override
	protected void load(JSONObject seed) {
		ous.clear();
		users.clear();
		JSONArray a = seed.optJSONArray("ous");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			OU ou = new OU();
			ou.OUGuid = o.optString("OUGuid");
			ou.OUName = o.optString("OUName");
			ou.ParentOUGuid = o.optString("ParentOUGuid");
			ous.put(ou.OUGuid, ou);
		}
		a = seed.optJSONArray("users");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			User u = new User();
			u.UserGuid = o.optString("UserGuid");
			u.LoginID = o.optString("LoginID");
			u.DisplayName = o.optString("DisplayName");
			u.OUGuid = o.optString("OUGuid");
			u.Title = o.optString("Title");
			u.Sex = o.optString("Sex");
			u.OrderNumber = o.optString("OrderNumber", String.valueOf(i + 1));
			u.Mobile = o.optString("Mobile");
			u.TelephoneOffice = o.optString("TelephoneOffice");
			u.TelephoneHome = o.optString("TelephoneHome");
			u.Fax = o.optString("Fax");
			u.Email = o.optString("Email");
			u.PublicShowMobile = o.optString("PublicShowMobile", "1");
			u.IsAdmin = o.optString("IsAdmin", "0");
			u.passwordHash = Xml.md5(o.optString("Password"));
			u.photo = o.optBoolean("photo") ? Xml.image(16, 0x336699 + i * 0x202020, "jpg") : null;
			users.put(u.UserGuid, u);
		}
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("Address_GetAllOUList", this::getAllOUList);
		r.oa("Address_GetAllUserList", this::getAllUserList);
	}

	public User user(String userGuid) {
		return userGuid == null ? null : users.get(userGuid);
	}

	/** the user of that login id (case-insensitive), null when unknown */
	public User userByLogin(String loginId) {
		for (User u : users.values())
			if (u.LoginID.equalsIgnoreCase(loginId))
				return u;
		return null;
	}

	public OU ou(String ouGuid) {
		return ouGuid == null ? null : ous.get(ouGuid);
	}

	/** display name of a user, "" when unknown */
	public String name(String userGuid) {
		User u = user(userGuid);
		return u == null ? "" : u.DisplayName;
	}

	private String getAllOUList(SoapCall c) {
		String parent = c.p("ParentOUGuid");
		StringBuilder b = new StringBuilder("<OuList>");
		for (OU ou : ous.values()) {
			if (!parent.isEmpty() && !parent.equals(ou.ParentOUGuid))
				continue;
			b.append(Xml.rec("OU", "OUGuid", ou.OUGuid, "OUName", ou.OUName, "ParentOUGuid", ou.ParentOUGuid,
					"HasChildOu", hasChildOu(ou.OUGuid) ? "1" : "0", "HasChildUser", usersOf(ou.OUGuid).isEmpty() ? "0" : "1"));
		}
		return Xml.ok(b.append("</OuList>").toString());
	}

	private String getAllUserList(SoapCall c) {
		String parent = c.p("ParentOUGuid");
		String key = c.p("KeyWord");
		StringBuilder b = new StringBuilder("<UserList>");
		for (User u : users.values()) {
			if (!parent.isEmpty() && !parent.equals(u.OUGuid))
				continue;
			if (!key.isEmpty() && !u.DisplayName.contains(key) && !u.LoginID.contains(key))
				continue;
			b.append(Xml.rec("User", "OUGuid", u.OUGuid, "UserGuid", u.UserGuid, "DisplayName", u.DisplayName,
					"Title", u.Title, "LoginID", u.LoginID, "Sex", u.Sex, "OrderNumber", u.OrderNumber,
					"TelephoneOffice", u.TelephoneOffice, "Mobile", u.Mobile, "TelephoneHome", u.TelephoneHome,
					"Fax", u.Fax, "Email", u.Email, "PublicShowMobile", u.PublicShowMobile));
		}
		return Xml.ok(b.append("</UserList>").toString());
	}

	private boolean hasChildOu(String ouGuid) {
		for (OU o : ous.values())
			if (ouGuid.equals(o.ParentOUGuid))
				return true;
		return false;
	}

	public List<User> usersOf(String ouGuid) {
		List<User> l = new ArrayList<>();
		for (User u : users.values())
			if (u.OUGuid.equals(ouGuid))
				l.add(u);
		return l;
	}
}
