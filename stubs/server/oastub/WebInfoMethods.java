/*
 * Replacement for the OA business web service and the mobile manager: web info (news / notices,
 * webservice.md §12). Seed key "webinfo": {"categories": [{CategoryGuid, CategoryName, ParentCategoryGuid,
 * IsTongzhiGongGao}]}. SOAP (OA): WebInfo_GetCateGoryTree.
 */
package oastub;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebInfoMethods extends Module {

	public static class Category {
		public String CategoryGuid, CategoryName, ParentCategoryGuid, IsTongzhiGongGao;
	}

	/** by CategoryGuid, seed order */
	public final Map<String, Category> categories = new LinkedHashMap<>();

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
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("WebInfo_GetCateGoryTree", this::getCategoryTree);
	}

	private String getCategoryTree(SoapCall call) {
		StringBuilder b = new StringBuilder("<CateGoryList>");
		for (Category c : categories.values())
			b.append(Xml.rec("CateGory", "CategoryName", c.CategoryName, "CategoryGuid", c.CategoryGuid,
					"ParentCategoryGuid", c.ParentCategoryGuid, "IsTongzhiGongGao", c.IsTongzhiGongGao));
		return Xml.ok(b.append("</CateGoryList>").toString());
	}
}
