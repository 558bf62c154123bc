/*
 * Replacement for the OA business web service and the mobile manager: public / personal contacts
 * (NetBusinessUser_*, webservice.md §14) and the personal address book of the person chooser
 * (interface.jspx getMyAddressGroup / getMyAddressBook, §16.4, answered gzip'ed).
 * Seed section "contacts": categories {CateGoryGuid, CateGoryName, OrderNumber, ParentCategoryGuid, Owner ("pub" or a UserGuid)},
 * people {UserGuid, DisplayName, Title, Sex, Mobile, TelephoneOffice, TelephoneHome, Fax, Email, OrderNumber, CategoryGuid},
 * addressGroups {groupguid, groupname, userguid (owner), members [UserGuid of org users]}.
 */
package oastub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsMethods extends Module {

	public final List<JSONObject> categories = new ArrayList<>();
	public final List<JSONObject> people = new ArrayList<>();
	public final List<JSONObject> addressGroups = new ArrayList<>();

	private static final String[] PERSON_FIELDS = { "Title", "UserGuid", "Mobile", "Sex", "DisplayName", "TelephoneHome",
			"TelephoneOffice", "Fax", "Email", "OrderNumber", "CategoryGuid" };

	@Override
	protected String seedKey() {
		return "contacts";
	}

	@Override
	protected void load(JSONObject seed) {
		fill(categories, seed.optJSONArray("categories"));
		fill(people, seed.optJSONArray("people"));
		fill(addressGroups, seed.optJSONArray("addressGroups"));
	}

	private static void fill(List<JSONObject> list, JSONArray a) {
		list.clear();
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optJSONObject(i));
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("NetBusinessUser_GetCategoryList", this::getCategoryList);
		r.oa("NetBusinessUser_GetUserList", this::getUserList);
		r.jspx("getMyAddressGroup", this::getMyAddressGroup);
		r.jspx("getMyAddressBook", this::getMyAddressBook);
	}

	/** owner "" (public user list) means "pub" */
	private static String owner(String o) {
		return o.isEmpty() ? "pub" : o;
	}

	private String getCategoryList(SoapCall c) {
		String parent = c.p("ParentCategoryGuid");
		String owner = owner(c.p("OwnerUserGuid"));
		StringBuilder b = new StringBuilder();
		for (JSONObject cg : categories)
			if (cg.optString("ParentCategoryGuid").equals(parent) && cg.optString("Owner").equals(owner))
				b.append(Xml.rec("CateGory", "CateGoryGuid", cg.optString("CateGoryGuid"), "CateGoryName",
						cg.optString("CateGoryName"), "OrderNumber", cg.optString("OrderNumber")));
		return Xml.ok("<CateGoryList>" + b + "</CateGoryList>");
	}

	private String getUserList(SoapCall c) {
		String parent = c.p("ParentCategoryGuid");
		String owner = owner(c.p("OwnerUserGuid"));
		String key = c.p("KeyWord");
		StringBuilder b = new StringBuilder();
		for (JSONObject p : people) {
			JSONObject cg = category(p.optString("CategoryGuid"));
			if (cg == null || !cg.optString("Owner").equals(owner))
				continue;
			boolean hit = key.isEmpty() ? p.optString("CategoryGuid").equals(parent)
					: p.optString("DisplayName").contains(key) || p.optString("Mobile").contains(key);
			if (!hit)
				continue;
			String[] nv = new String[PERSON_FIELDS.length * 2];
			for (int i = 0; i < PERSON_FIELDS.length; i++) {
				nv[2 * i] = PERSON_FIELDS[i];
				nv[2 * i + 1] = p.optString(PERSON_FIELDS[i]);
			}
			b.append(Xml.rec("User", nv));
		}
		return Xml.ok("<UserList>" + b + "</UserList>");
	}

	private JSONObject category(String guid) {
		for (JSONObject cg : categories)
			if (cg.optString("CateGoryGuid").equals(guid))
				return cg;
		return null;
	}

	private HttpReply getMyAddressGroup(HttpCall c) {
		String user = c.param("userguid");
		StringBuilder b = new StringBuilder();
		for (JSONObject g : addressGroups)
			if (g.optString("userguid").equals(user))
				b.append(Xml.rec("Group", "groupguid", g.optString("groupguid"), "groupname", g.optString("groupname")));
		return HttpReply.gzip(Xml.ok("<GroupList>" + b + "</GroupList>"));
	}

	private HttpReply getMyAddressBook(HttpCall c) {
		String group = c.param("groupguid");
		StringBuilder b = new StringBuilder();
		for (JSONObject g : addressGroups) {
			if (!g.optString("groupguid").equals(group))
				continue;
			JSONArray m = g.optJSONArray("members");
			for (int i = 0; m != null && i < m.length(); i++) {
				OrgMethods.User u = OrgMethods.get().user(m.optString(i));
				if (u != null)
					b.append(Xml.rec("book", "objectguid", u.UserGuid, "objectname", u.DisplayName));
			}
		}
		return HttpReply.gzip(Xml.ok("<booklist>" + b + "</booklist>"));
	}
}
