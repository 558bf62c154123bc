/*
 * Replacement for the OA business web service and the mobile manager: web info (news / notices,
 * webservice.md §12). Seed key "webinfo": {"categories": [{CategoryGuid, CategoryName, ParentCategoryGuid,
 * IsTongzhiGongGao}], "infos": [{InfoGuid, CategoryGuid, txtTitle, PostUserGuid, PostDate (yyyy/MM/dd H:mm:ss),
 * InfoProperty, Content (html), Attach: [AttachGuid of the "attach" section], Read: [UserGuid]}]}.
 * Reading the detail marks the item read for the user; a feedback is appended to the item.
 * SOAP (OA): WebInfo_GetCateGoryTree, WebInfo_GetView, WebInfo_GetDetail, WebInfo_GetFeedBackView, WebInfo_AddFeedBack.
 */
package oastub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebInfoMethods extends Module {

	public static class Category {
		public String CategoryGuid, CategoryName, ParentCategoryGuid, IsTongzhiGongGao;
	}

	public static class Info {
		public String InfoGuid, CategoryGuid, txtTitle, PostUserGuid, PostDate, InfoProperty, Content;
		public final List<String> attachGuids = new ArrayList<>();
		/** UserGuids that have read the item */
		public final Set<String> readBy = new HashSet<>();
		/** FeedBackGuid, UserGuid, FeedBackContent, BackTime */
		public final List<String[]> feedBacks = new ArrayList<>();
	}

	/** by CategoryGuid, seed order */
	public final Map<String, Category> categories = new LinkedHashMap<>();
	/** by InfoGuid, seed order */
	public final Map<String, Info> infos = new LinkedHashMap<>();

	public static WebInfoMethods get() {
		return OaStubServer.module(WebInfoMethods.class);
	}

	@Override
	protected String seedKey() {
		return "webinfo";
	}

	@Override
	protected void load(JSONObject seed) {
		categories.clear();
		JSONArray a = seed.optJSONArray("categories");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Category c = new Category();
			c.CategoryGuid = o.optString("CategoryGuid");
			c.CategoryName = o.optString("CategoryName");
			c.ParentCategoryGuid = o.optString("ParentCategoryGuid");
			c.IsTongzhiGongGao = o.optString("IsTongzhiGongGao", "0");
			categories.put(c.CategoryGuid, c);
		}
		infos.clear();
		a = seed.optJSONArray("infos");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Info f = new Info();
			f.InfoGuid = o.optString("InfoGuid");
			f.CategoryGuid = o.optString("CategoryGuid");
			f.txtTitle = o.optString("txtTitle");
			f.PostUserGuid = o.optString("PostUserGuid");
			f.PostDate = o.optString("PostDate");
			f.InfoProperty = o.optString("InfoProperty");
			f.Content = o.optString("Content");
			JSONArray l = o.optJSONArray("Attach");
			for (int j = 0; l != null && j < l.length(); j++)
				f.attachGuids.add(l.optString(j));
			l = o.optJSONArray("Read");
			for (int j = 0; l != null && j < l.length(); j++)
				f.readBy.add(l.optString(j));
			infos.put(f.InfoGuid, f);
		}
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("WebInfo_GetCateGoryTree", this::getCategoryTree);
		r.oa("WebInfo_GetView", this::getView);
		r.oa("WebInfo_GetDetail", this::getDetail);
		r.oa("WebInfo_GetFeedBackView", this::getFeedBackView);
		r.oa("WebInfo_AddFeedBack", this::addFeedBack);
	}

	private String getCategoryTree(SoapCall call) {
		StringBuilder b = new StringBuilder("<CateGoryList>");
		for (Category c : categories.values())
			b.append(Xml.rec("CateGory", "CategoryName", c.CategoryName, "CategoryGuid", c.CategoryGuid,
					"ParentCategoryGuid", c.ParentCategoryGuid, "IsTongzhiGongGao", c.IsTongzhiGongGao));
		return Xml.ok(b.append("</CateGoryList>").toString());
	}

	/** the category's items (all when CategoryGuid is empty) whose title has KeyWord, newest first, one page */
	private String getView(SoapCall c) {
		String cat = c.p("CategoryGuid"), key = c.p("KeyWord"), user = c.p("UserGuid");
		List<Info> l = new ArrayList<>();
		for (Info f : infos.values())
			if ((cat.isEmpty() || cat.equals(f.CategoryGuid)) && f.txtTitle.contains(key))
				l.add(f);
		Collections.sort(l, (x, y) -> Long.compare(time(y.PostDate), time(x.PostDate)));
		int size = Integer.parseInt(c.p("PageSize")), from = (Integer.parseInt(c.p("CurrentPageIndex")) - 1) * size;
		StringBuilder b = new StringBuilder("<InfoList>");
		for (int i = Math.max(from, 0); i < l.size() && i < from + size; i++) {
			Info f = l.get(i);
			b.append(Xml.rec("Info", "InfoGuid", f.InfoGuid, "txtTitle", f.txtTitle, "PostUserName",
					OrgMethods.get().name(f.PostUserGuid), "PostDate", f.PostDate, "IsRead", f.readBy.contains(user) ? "1" : "0",
					"InfoProperty", f.InfoProperty, "FeedBackCount", String.valueOf(f.feedBacks.size()), "HasAttach",
					f.attachGuids.isEmpty() ? "0" : "1"));
		}
		return Xml.ok(b.append("</InfoList>").toString());
	}

	/** the item with its attachments; reading marks it read for the user */
	private String getDetail(SoapCall c) {
		Info f = infos.get(c.p("InfoGuid"));
		if (f == null)
			return Xml.fail("信息不存在！");
		f.readBy.add(c.p("UserGuid"));
		StringBuilder b = new StringBuilder("<SigleInfoRecord>");
		b.append(Xml.el("title", f.txtTitle)).append(Xml.el("infoProperty", f.InfoProperty));
		b.append(Xml.elCdata("content", f.Content)).append(Xml.el("LinkUrl", ""));
		b.append(Xml.el("infoDate", f.PostDate)).append(Xml.el("postUserName", OrgMethods.get().name(f.PostUserGuid)));
		b.append("<AttachFiles>");
		for (String g : f.attachGuids) {
			AttachMethods.Attach a = AttachMethods.get().attach(g);
			b.append(Xml.rec("SingleFile", "AttachGuid", g, "AttFileName", a.name, "isBigFile", a.isBigFile,
					"DownLoadUrl", AttachMethods.downloadUrl(g)));
		}
		return Xml.ok(b.append("</AttachFiles></SigleInfoRecord>").toString());
	}

	private String getFeedBackView(SoapCall c) {
		Info f = infos.get(c.p("InfoGuid"));
		if (f == null)
			return Xml.fail("信息不存在！");
		StringBuilder b = new StringBuilder("<FeedBackList>");
		for (String[] fb : f.feedBacks)
			b.append(Xml.rec("FeedBack", "FeedBackGuid", fb[0], "UserGuid", fb[1], "DispName",
					OrgMethods.get().name(fb[1]), "FeedBackContent", fb[2], "BackTime", fb[3]));
		return Xml.ok(b.append("</FeedBackList>").toString());
	}

	private String addFeedBack(SoapCall c) {
		Info f = infos.get(c.p("InfoGuid"));
		if (f == null)
			return Xml.fail("信息不存在！");
		f.feedBacks.add(new String[] { Xml.newGuid(), c.p("UserGuid"), c.p("FeedBackContent"), Xml.now(Xml.LIST_DATE) });
		return Xml.ok("");
	}

	private static long time(String date) {
		try {
			return new java.text.SimpleDateFormat(Xml.LIST_DATE).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
