/*
 * Replacement for the OA business web service: the workflow (to-do / done items, webservice.md §3 and §9;
 * signed PDF and edited Word body uploads of §16.6). Seed key "todo":
 * {"opinions": [text], "userOpinions": {UserGuid: [text]},
 *  "processes": [{ProcessGuid, ProcessName, "activities": [{ActivityGuid, ActivityName, SplitType, ApplicationConfig,
 *     "operations": [{OperationGuid, OperationName, Is_RequireOpinion, Is_ShowOperationPage, IsSongPY, PYNeedUsers,
 *        "targets": [{ActivityGuid, Is_TargetTransactor_Editable, TransactorAllowMaxCount, Is_ShowSelectUser,
 *                     "defaults": [UserGuid], "filter": [UserGuid]}]}]}]}],
 *  "cases": [{Guid, ProcessGuid, Title, FileType, ArchiveNo, CanPDFSign, CanEditZW, "pdf": true/false,
 *     "materials": [{Name, Type (Attach/NewAttach/webflowattach), Text, isBigFile}],
 *     "items": [{MessageItemGuid, UserGuid, ActivityGuid, FromUserGuid, GenerateDate, CanHanle,
 *                done, OperationName, Opinion, HandleDateTime}]}]}   (items oldest first)
 * SOAP (OA): Handle_GetUnHandleList, Handle_GetHandleList_YiBan, Handle_GetWaitHandleDetail,
 * Handle_GetWaitHandleDetail_Done, Handle_DealWaitHandle, Handle_StartProcess, Opinion_GetComm, Opinion_GetUserOpinion.
 * HTTP: OADIR/TodoForm.aspx (the form page), OADIR/TodoFile.aspx (PDF body, materials; the PDF / ZWWord uploads kept
 * by AttachMethods under the MessageItemGuid replace them).
 */
package oastub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class TodoMethods extends Module {

	public static class Target {
		public String ActivityGuid, Is_TargetTransactor_Editable, TransactorAllowMaxCount, Is_ShowSelectUser;
		public List<String> defaults = new ArrayList<>(), filter = new ArrayList<>();
	}

	public static class Operation {
		public String OperationGuid, OperationName, Is_RequireOpinion, Is_ShowOperationPage, IsSongPY, PYNeedUsers;
		public List<Target> targets = new ArrayList<>();
	}

	public static class Step {
		public String ActivityGuid, ActivityName, SplitType, ApplicationConfig, ProcessGuid;
		public List<Operation> operations = new ArrayList<>();
	}

	public static class Material {
		public String Guid, Name, Type, isBigFile;
		public byte[] data;
	}

	/** 一个办件（流程实例） */
	public static class Case {
		public String Guid, ProcessGuid, Title, FileType, ArchiveNo, CanPDFSign, CanEditZW, PDFContent = "";
		/** 正文 PDF, null = none */
		public byte[] pdf;
		public List<Material> materials = new ArrayList<>();
	}

	/** 一个人在一个步骤上的待办（办理后为已办） */
	public static class Item {
		public String MessageItemGuid, UserGuid, ActivityGuid, FromUserGuid, GenerateDate, CanHanle, OperationName = "",
				Opinion = "", HandleDateTime = "";
		public boolean done;
		public Case c;
		public long seq, doneSeq;
	}

	public final Map<String, String> processNames = new LinkedHashMap<>();
	/** by ProcessGuid: the first step */
	public final Map<String, Step> firstSteps = new LinkedHashMap<>();
	public final Map<String, Step> steps = new LinkedHashMap<>();
	public final Map<String, Case> cases = new LinkedHashMap<>();
	public final Map<String, Item> items = new LinkedHashMap<>();
	public final List<String> opinions = new ArrayList<>();
	public final Map<String, List<String>> userOpinions = new LinkedHashMap<>();
	private long seq;

	public static TodoMethods get() {
		return OaStubServer.module(TodoMethods.class);
	}

	@Override
	protected String seedKey() {
		return "todo";
	}

	@Override
	protected void load(JSONObject seed) {
		processNames.clear();
		firstSteps.clear();
		steps.clear();
		cases.clear();
		items.clear();
		opinions.clear();
		userOpinions.clear();
		seq = 0;
		strings(seed.optJSONArray("opinions"), opinions);
		JSONObject uo = seed.optJSONObject("userOpinions");
		for (String k : uo == null ? new ArrayList<String>() : uo.keySet())
			strings(uo.optJSONArray(k), userOpinions.computeIfAbsent(k, x -> new ArrayList<>()));
		for (JSONObject p : objects(seed.optJSONArray("processes"))) {
			String pg = p.optString("ProcessGuid");
			processNames.put(pg, p.optString("ProcessName"));
			for (JSONObject a : objects(p.optJSONArray("activities"))) {
				Step s = new Step();
				s.ActivityGuid = a.optString("ActivityGuid");
				s.ActivityName = a.optString("ActivityName");
				s.SplitType = a.optString("SplitType", "10");
				s.ApplicationConfig = a.optString("ApplicationConfig");
				s.ProcessGuid = pg;
				for (JSONObject o : objects(a.optJSONArray("operations"))) {
					Operation op = new Operation();
					op.OperationGuid = o.optString("OperationGuid");
					op.OperationName = o.optString("OperationName");
					op.Is_RequireOpinion = o.optString("Is_RequireOpinion", "20");
					op.Is_ShowOperationPage = o.optString("Is_ShowOperationPage", "10");
					op.IsSongPY = o.optString("IsSongPY", "0");
					op.PYNeedUsers = o.optString("PYNeedUsers", "0");
					for (JSONObject t : objects(o.optJSONArray("targets"))) {
						Target tg = new Target();
						tg.ActivityGuid = t.optString("ActivityGuid");
						tg.Is_TargetTransactor_Editable = t.optString("Is_TargetTransactor_Editable", "10");
						tg.TransactorAllowMaxCount = t.optString("TransactorAllowMaxCount", "0");
						tg.Is_ShowSelectUser = t.optString("Is_ShowSelectUser", "2");
						strings(t.optJSONArray("defaults"), tg.defaults);
						strings(t.optJSONArray("filter"), tg.filter);
						op.targets.add(tg);
					}
					s.operations.add(op);
				}
				steps.put(s.ActivityGuid, s);
				firstSteps.putIfAbsent(pg, s);
			}
		}
		for (JSONObject o : objects(seed.optJSONArray("cases"))) {
			Case c = new Case();
			c.Guid = o.optString("Guid");
			c.ProcessGuid = o.optString("ProcessGuid");
			c.Title = o.optString("Title");
			c.FileType = o.optString("FileType");
			c.ArchiveNo = o.optString("ArchiveNo");
			c.CanPDFSign = o.optString("CanPDFSign", "0");
			c.CanEditZW = o.optString("CanEditZW", "0");
			c.pdf = o.optBoolean("pdf") ? pdf(c.Title) : null;
			for (JSONObject m : objects(o.optJSONArray("materials"))) {
				Material mt = new Material();
				mt.Guid = c.Guid + "-" + (c.materials.size() + 1);
				mt.Name = m.optString("Name");
				mt.Type = m.optString("Type", "Attach");
				mt.isBigFile = m.optString("isBigFile", "0");
				mt.data = m.optString("Text").getBytes(StandardCharsets.UTF_8);
				c.materials.add(mt);
			}
			cases.put(c.Guid, c);
			for (JSONObject i : objects(o.optJSONArray("items"))) {
				Item it = new Item();
				it.MessageItemGuid = i.optString("MessageItemGuid");
				it.UserGuid = i.optString("UserGuid");
				it.ActivityGuid = i.optString("ActivityGuid");
				it.FromUserGuid = i.optString("FromUserGuid");
				it.GenerateDate = i.optString("GenerateDate");
				it.CanHanle = i.optString("CanHanle", "1");
				it.done = i.optBoolean("done");
				it.OperationName = i.optString("OperationName");
				it.Opinion = i.optString("Opinion");
				it.HandleDateTime = i.optString("HandleDateTime");
				it.c = c;
				it.seq = ++seq;
				it.doneSeq = it.done ? seq : 0;
				items.put(it.MessageItemGuid, it);
			}
		}
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("Handle_GetUnHandleList", c -> get().list(c, false));
		r.oa("Handle_GetHandleList_YiBan", c -> get().list(c, true));
		r.oa("Handle_GetWaitHandleDetail", c -> get().detail(c, false));
		r.oa("Handle_GetWaitHandleDetail_Done", c -> get().detail(c, true));
		r.oa("Handle_DealWaitHandle", c -> get().deal(c));
		r.oa("Handle_StartProcess", c -> get().startProcess(c));
		r.oa("Opinion_GetComm", c -> opinionList(get().opinions));
		r.oa("Opinion_GetUserOpinion", c -> opinionList(get().userOpinions.get(c.p("UserGuid"))));
		r.route("/OA/TodoForm.aspx", c -> get().form(c));
		r.route("/OA/TodoFile.aspx", c -> get().file(c));
	}

	/** 待办/已办列表：最新在前，按 HandleType、KeyWord（标题）过滤，分页 */
	String list(SoapCall c, boolean done) {
		String user = c.p("UserGuid"), type = c.p("HandleType"), key = c.p("KeyWord");
		List<Item> l = new ArrayList<>();
		for (Item it : items.values())
			if (it.UserGuid.equals(user) && it.done == done && (type.isEmpty() || type.equals(it.c.FileType))
					&& it.c.Title.contains(key))
				l.add(it);
		l.sort((a, b) -> Long.compare(done ? b.doneSeq : b.seq, done ? a.doneSeq : a.seq));
		int size = num(c.p("PageSize"), 20), page = Math.max(1, num(c.p("CurrentPageIndex"), 1));
		StringBuilder b = new StringBuilder("<HandleList>");
		for (int i = (page - 1) * size; i < l.size() && i < page * size; i++) {
			Item it = l.get(i);
			b.append(Xml.rec("Handle", "MessageItemGuid", it.MessageItemGuid, "Title", it.c.Title, "GenerateDate",
					it.GenerateDate, "FromDispName", name(it.FromUserGuid), "CanHanle", it.CanHanle, "FileType",
					it.c.FileType, "ArchiveNo", it.c.ArchiveNo, "ClientIdentifier", "", "isUndo", done ? "0" : "1"));
		}
		return Xml.ok(b.append("</HandleList>").toString());
	}

	String detail(SoapCall c, boolean done) {
		Item it = items.get(c.p("MessageItemGuid"));
		if (it == null || !it.UserGuid.equals(c.p("UserGuid")))
			return Xml.fail("该事项不存在！");
		return Xml.ok(detailXml(it, done || it.done));
	}

	/** 详情 UserArea（webservice.md §9.3）：当前步骤在前，OperationList 在后 */
	public String detailXml(Item it, boolean readOnly) {
		Case c = it.c;
		Step s = steps.get(it.ActivityGuid);
		StringBuilder b = new StringBuilder();
		b.append(Xml.el("ProcessVersionInstanceGuid", c.Guid)).append(Xml.el("ActivityGuid", s.ActivityGuid))
				.append(Xml.el("ActivityName", s.ActivityName)).append(Xml.el("ActivityDispName", s.ActivityName))
				.append(Xml.el("SplitType", s.SplitType)).append(Xml.el("ApplicationConfig", s.ApplicationConfig))
				.append(Xml.el("Note", "")).append(Xml.el("FormShowUrl", OaStubServer.OADIR + "TodoForm.aspx?Guid=" + c.Guid))
				.append(Xml.el("PDFDownloadUrl", c.pdf == null ? "" : "TodoFile.aspx?Guid=" + c.Guid + "-pdf"))
				.append(Xml.el("CanPDFSign", c.CanPDFSign)).append(Xml.el("CanEditZW", c.CanEditZW))
				.append(Xml.el("Message", readOnly ? "该事项已办理" : "该事项没有可用的操作，请在PC上处理"));
		b.append("<MaterialList>");
		for (Material m : c.materials)
			b.append(Xml.rec("MaterialInfo", "MaterialInstanceGuid", m.Guid, "MaterialInstanceName", m.Name,
					"MaterialType", m.Type, "DownLoadUrl", "TodoFile.aspx?Guid=" + m.Guid, "isBigFile", m.isBigFile));
		b.append("</MaterialList><FlowInfoLst>");
		for (Item f : items.values())
			if (f.c == c)
				b.append(Xml.rec("FlowInfo", "ActivityName", steps.get(f.ActivityGuid).ActivityName, "HandleUserName",
						name(f.UserGuid), "TransactorName", name(f.UserGuid), "OperationName", f.OperationName,
						"Opinion", f.Opinion, "ReceiveDateTime", f.GenerateDate, "HandleDateTime", f.HandleDateTime));
		b.append("</FlowInfoLst><OperationList>");
		for (Operation o : readOnly || !"1".equals(it.CanHanle) ? new ArrayList<Operation>() : s.operations) {
			b.append("<OperationInfo>").append(Xml.el("OperationGuid", o.OperationGuid))
					.append(Xml.el("OperationName", o.OperationName)).append(Xml.el("OperationType", ""))
					.append(Xml.el("Is_RequireOpinion", o.Is_RequireOpinion)).append(Xml.el("DefaultOpinion", ""))
					.append(Xml.el("Is_ShowOperationPage", o.Is_ShowOperationPage)).append(Xml.el("IsSongPY", o.IsSongPY))
					.append(Xml.el("PYNeedUsers", o.PYNeedUsers)).append("<TargetActivityList>");
			for (Target t : o.targets) {
				b.append("<TargetActivityInfo>").append(Xml.el("ActivityGuid", t.ActivityGuid))
						.append(Xml.el("ActivityName", steps.get(t.ActivityGuid).ActivityName))
						.append(Xml.el("Is_TargetTransactor_Editable", t.Is_TargetTransactor_Editable))
						.append(Xml.el("TransactorAllowMaxCount", t.TransactorAllowMaxCount))
						.append(Xml.el("Is_ShowSelectUser", t.Is_ShowSelectUser)).append(transactors("DefaultTransactorList", t.defaults))
						.append(transactors("TransactorFilterList", t.filter)).append("</TargetActivityInfo>");
			}
			b.append("</TargetActivityList></OperationInfo>");
		}
		return b.append("</OperationList>").toString();
	}

	/** 办理：本待办转为已办，按所选步骤和处理人生成下一步的待办 */
	String deal(SoapCall c) {
		Item it = items.get(c.p("MessageItemGuid"));
		if (it == null || it.done || !it.UserGuid.equals(c.p("UserGuid")))
			return Xml.fail("该待办已处理或不存在！");
		Operation op = null;
		for (Operation o : steps.get(it.ActivityGuid).operations)
			if (o.OperationGuid.equals(c.p("OperationGuid")))
				op = o;
		if (op == null)
			return Xml.fail("操作不存在！");
		it.done = true;
		it.doneSeq = ++seq;
		it.OperationName = op.OperationName;
		it.Opinion = c.p("Opinion");
		it.HandleDateTime = Xml.now(Xml.LIST_DATE);
		it.c.PDFContent = c.p("PDFContent");
		for (Element t : c.paras().elements("TargetActivityInfo"))
			for (String u : split(Paras.child(t, "HandlePersonList")))
				newItem(it.c, u, Paras.child(t, "ActivityGuid"), it.UserGuid, "1");
		for (String u : c.paras().list("PiBanUserGuidLst"))
			newItem(it.c, u, it.ActivityGuid, it.UserGuid, "1");
		for (String u : c.paras().list("YueDuUserGuidLst"))
			newItem(it.c, u, it.ActivityGuid, it.UserGuid, "-1");
		return Xml.ok("");
	}

	/** 发起流程：新建办件，发起人在第一步得到一条待办（webservice.md §9.6） */
	String startProcess(SoapCall c) {
		String user = c.p("UserGuid");
		if (firstSteps.get(c.p("ProcessGuid")) == null)
			return Xml.fail("流程不存在！");
		Item it = startCase(c.p("ProcessGuid"), user, processNames.get(c.p("ProcessGuid")) + "（" + name(user) + "）");
		return Xml.ok(Xml.el("MessageItemGuid", it.MessageItemGuid) + detailXml(it, false));
	}

	/** 新建一个办件及发起人的第一条待办 */
	public Item startCase(String processGuid, String userGuid, String title) {
		Case c = new Case();
		c.Guid = Xml.newGuid();
		c.ProcessGuid = processGuid;
		c.Title = title;
		c.FileType = "";
		c.ArchiveNo = "";
		c.CanPDFSign = "0";
		c.CanEditZW = "0";
		cases.put(c.Guid, c);
		return newItem(c, userGuid, firstSteps.get(processGuid).ActivityGuid, userGuid, "1");
	}

	Item newItem(Case c, String user, String activityGuid, String from, String canHanle) {
		Item it = new Item();
		it.MessageItemGuid = Xml.newGuid();
		it.UserGuid = user;
		it.ActivityGuid = activityGuid;
		it.FromUserGuid = from;
		it.GenerateDate = Xml.now(Xml.LIST_DATE);
		it.CanHanle = canHanle;
		it.c = c;
		it.seq = ++seq;
		items.put(it.MessageItemGuid, it);
		MqttPush.publish("1", c.Title, it.MessageItemGuid);
		return it;
	}

	/** 表单页面 */
	HttpReply form(HttpCall h) {
		Case c = cases.get(h.param("Guid"));
		if (c == null)
			return HttpReply.notFound();
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(Xml.esc(c.Title))
				.append("</title></head><body><h3>").append(Xml.esc(c.Title)).append("</h3><p>")
				.append(Xml.esc(processNames.get(c.ProcessGuid))).append(" ").append(Xml.esc(c.ArchiveNo)).append("</p><ul>");
		for (Item f : items.values())
			if (f.c == c)
				b.append("<li>").append(Xml.esc(steps.get(f.ActivityGuid).ActivityName + " " + name(f.UserGuid) + " "
						+ f.OperationName + " " + f.Opinion)).append("</li>");
		return new HttpReply(200, "text/html; charset=utf-8",
				b.append("</ul>").append(MeetingMethods.get().formHtml(c.Guid)).append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 正文 PDF（Guid-pdf）和附件；办理人上传的签批 PDF / 正文编辑文档（AttachMethods 按 MessageItemGuid 保存）替换原件 */
	HttpReply file(HttpCall h) {
		String g = h.param("Guid");
		for (Case c : cases.values()) {
			byte[] data = g.equals(c.Guid + "-pdf") ? uploaded(c, "PDF", c.pdf) : null;
			for (Material m : c.materials)
				if (m.Guid.equals(g))
					data = "webflowattach".equals(m.Type) ? uploaded(c, "ZWWord", m.data) : m.data;
			if (data != null)
				return HttpReply.bytes(g.endsWith("-pdf") ? "application/pdf" : "application/octet-stream", data);
		}
		return HttpReply.notFound();
	}

	/** 该办件最近一次上传的该类文件，没有则为原件 */
	byte[] uploaded(Case c, String type, byte[] original) {
		byte[] data = original;
		for (Item it : items.values()) {
			AttachMethods.Attach a = it.c == c ? AttachMethods.get().attach(it.MessageItemGuid) : null;
			if (a != null && type.equals(a.type))
				data = a.bytes;
		}
		return data;
	}

	static String opinionList(List<String> l) {
		StringBuilder b = new StringBuilder("<OpinionList>");
		for (String s : l == null ? new ArrayList<String>() : l)
			b.append(Xml.rec("OpinionInfo", "OpinionText", s));
		return Xml.ok(b.append("</OpinionList>").toString());
	}

	static String transactors(String tag, List<String> users) {
		StringBuilder b = new StringBuilder("<").append(tag).append(">");
		for (String u : users)
			b.append("<Transactor UserGuid=\"").append(Xml.esc(u)).append("\">").append(Xml.esc(name(u))).append("</Transactor>");
		return b.append("</").append(tag).append(">").toString();
	}

	static String name(String userGuid) {
		OrgMethods.User u = OrgMethods.get().users.get(userGuid);
		return u == null ? "" : u.DisplayName;
	}

	static List<String> split(String s) {
		List<String> l = new ArrayList<>();
		for (String x : s.split("[;,]"))
			if (!x.trim().isEmpty())
				l.add(x.trim());
		return l;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static void strings(JSONArray a, List<String> out) {
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.optString(i));
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	/** 一页的 PDF，正文为标题 */
	static byte[] pdf(String title) {
		String text = "BT /F1 12 Tf 40 780 Td (" + title.replaceAll("[^A-Za-z0-9 ]", "") + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder b = new StringBuilder("%PDF-1.4\n");
		List<Integer> offs = new ArrayList<>();
		for (int i = 0; i < objs.length; i++) {
			offs.add(b.length());
			b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offs)
			b.append(String.format("%010d 00000 n \n", o));
		b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
