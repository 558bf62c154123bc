/*
 * Replacement for the OA business web service: mail (webservice.md §3 Mail and §8). Seed key "mail":
 * {"mails": [{MailGuid, Subject, MailContent, FromUserGuid, SendTime (yyyy/MM/dd H:mm:ss), To: [UserGuid],
 * ChaoSong: [UserGuid], NeedTaskMonitor, Read: [UserGuid], Attach: [AttachGuid of the "attach" section]}]}.
 * A sent mail lands in every receiver's inbox (100000) and in the sender's sent box (100001); reading signs it;
 * recall takes it out of an unread receiver's inbox; delete moves it to the recycle box (100003).
 * Attachments are kept by AttachMethods (uploads staged under the mail's OutboxGuid).
 * SOAP (OA): Mail_GetList, Mail_TaskGetList, Mail_GetList_OnlyMailGuid, Mail_GetDetail, Mail_Send, Mail_Delete,
 * Mail_SignLst, Mail_ShouHui, Mail_ConvertTask, Mail_TaskEnd, Mail_GetFeedBackList, Mail_AddFeedBack, Mail_AddReceiver.
 */
package oastub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class MailMethods extends Module {

	public static class Mail {
		public String MailGuid, Subject, MailContent, FromUserGuid, NeedTaskMonitor = "0";
		public Date sendTime;
		public final List<String> to = new ArrayList<>(), chaoSong = new ArrayList<>(), attachGuids = new ArrayList<>();
		public final List<String[]> feedBacks = new ArrayList<>();
		/** receiver UserGuid -> box entry */
		public final Map<String, Entry> entries = new LinkedHashMap<>();
	}

	/** a receiver's copy: box 100000 (inbox) or 100003 (recycle box), haveread, SignDate ("" = unread) */
	public static class Entry {
		public String box = "100000", SignDate = "";
	}

	/** by MailGuid, in sending order */
	public final Map<String, Mail> mails = new LinkedHashMap<>();

	public static MailMethods get() {
		return OaStubServer.module(MailMethods.class);
	}

	@Override
	protected String seedKey() {
		return "mail";
	}

	@Override
	protected void load(JSONObject seed) {
		mails.clear();
		JSONArray a = seed.optJSONArray("mails");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Mail m = new Mail();
			m.MailGuid = o.optString("MailGuid");
			m.Subject = o.optString("Subject");
			m.MailContent = o.optString("MailContent");
			m.FromUserGuid = o.optString("FromUserGuid");
			m.NeedTaskMonitor = o.optString("NeedTaskMonitor", "0");
			try {
				m.sendTime = new SimpleDateFormat(Xml.LIST_DATE).parse(o.optString("SendTime"));
			} catch (Exception e) {
				m.sendTime = new Date();
			}
			addAll(m.to, o.optJSONArray("To"));
			addAll(m.chaoSong, o.optJSONArray("ChaoSong"));
			addAll(m.attachGuids, o.optJSONArray("Attach"));
			for (String u : m.to)
				m.entries.put(u, new Entry());
			for (String u : m.chaoSong)
				m.entries.put(u, new Entry());
			JSONArray read = o.optJSONArray("Read");
			for (int j = 0; read != null && j < read.length(); j++)
				m.entries.get(read.optString(j)).SignDate = Xml.date(m.sendTime, Xml.LIST_DATE);
			mails.put(m.MailGuid, m);
		}
	}

	private static void addAll(List<String> l, JSONArray a) {
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optString(i));
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("Mail_GetList", this::getList);
		r.oa("Mail_TaskGetList", this::getList);
		r.oa("Mail_GetList_OnlyMailGuid", this::getList);
		r.oa("Mail_GetDetail", this::getDetail);
		r.oa("Mail_Send", this::send);
		r.oa("Mail_Delete", this::delete);
		r.oa("Mail_SignLst", this::signLst);
		r.oa("Mail_ShouHui", this::shouHui);
		r.oa("Mail_ConvertTask", c -> setTask(c, "0", "1"));
		r.oa("Mail_TaskEnd", c -> setTask(c, "1", "2"));
		r.oa("Mail_GetFeedBackList", this::getFeedBackList);
		r.oa("Mail_AddFeedBack", this::addFeedBack);
		r.oa("Mail_AddReceiver", this::addReceiver);
	}

	/** the mails of a box of that user, newest first */
	public List<Mail> box(String user, String boxType) {
		List<Mail> l = new ArrayList<>();
		for (Mail m : mails.values()) {
			Entry e = m.entries.get(user);
			boolean in;
			if (boxType.equals("100001"))
				in = m.FromUserGuid.equals(user);
			else if (boxType.equals("1"))// 任务箱：收到的进行中的任务邮件
				in = e != null && e.box.equals("100000") && m.NeedTaskMonitor.equals("1");
			else if (boxType.equals("2"))// 监控箱：我发的或已结束的任务邮件
				in = !m.NeedTaskMonitor.equals("0") && (m.FromUserGuid.equals(user) || m.NeedTaskMonitor.equals("2") && e != null);
			else
				in = e != null && e.box.equals(boxType);
			if (in)
				l.add(m);
		}
		l.sort((x, y) -> y.sendTime.compareTo(x.sendTime));
		return l;
	}

	private String getList(SoapCall c) {
		String user = c.p("UserGuid");
		String key = c.p("KeyWord");
		int page = Integer.parseInt(c.p("CurrentPageIndex"));
		int size = Integer.parseInt(c.p("PageSize"));
		List<Mail> l = new ArrayList<>();
		for (Mail m : box(user, c.p("boxType")))
			if (m.Subject.contains(key))
				l.add(m);
		StringBuilder b = new StringBuilder("<MailList>");
		for (int i = (page - 1) * size; i < l.size() && i < page * size; i++) {
			Mail m = l.get(i);
			Entry e = m.entries.get(user);
			b.append(Xml.rec("MailInfo", "MAILGUID", m.MailGuid, "Subject", m.Subject, "SENDTIME",
					Xml.date(m.sendTime, Xml.LIST_DATE), "FROMDISPNAME", name(m.FromUserGuid), "ToUserDispNameList",
					names(m.to), "ChaoSongUserDispNameList", names(m.chaoSong), "SecretUserDispNameList", "", "HasAttach",
					m.attachGuids.isEmpty() ? "0" : "1", "haveread", e == null || !e.SignDate.isEmpty() ? "1" : "0",
					"IsAllSign", allSigned(m) ? "1" : "0"));
		}
		return Xml.ok(b.append("</MailList>").toString());
	}

	private String getDetail(SoapCall c) {
		Mail m = mails.get(c.p("MailGuid"));
		if (m == null)
			return Xml.fail("邮件不存在！");
		Entry e = m.entries.get(c.p("UserGuid"));
		if (e != null && e.SignDate.isEmpty())// 阅读即签收
			e.SignDate = Xml.now(Xml.LIST_DATE);
		StringBuilder b = new StringBuilder();
		b.append(Xml.el("Subject", m.Subject)).append(Xml.el("SENDTIME", Xml.date(m.sendTime, Xml.LIST_DATE)));
		b.append(Xml.el("FromUserGuid", m.FromUserGuid)).append(Xml.el("FROMDISPNAME", name(m.FromUserGuid)));
		b.append(Xml.el("ToUserGuidList", guids(m.to))).append(Xml.el("ToUserDispNameList", names(m.to)));
		b.append(Xml.el("ChaoSongUserGuidList", guids(m.chaoSong))).append(Xml.el("ChaoSongUserDispNameList", names(m.chaoSong)));
		b.append(Xml.el("SecretUserGuidList", "")).append(Xml.el("SecretUserDispNameList", ""));
		b.append(Xml.el("NeedTaskMonitor", m.NeedTaskMonitor));
		b.append(Xml.el("HasAttach", m.attachGuids.isEmpty() ? "0" : "1"));
		b.append(Xml.elCdata("MailContent", m.MailContent));
		b.append("<ATTACHList>");
		for (String g : m.attachGuids) {
			AttachMethods.Attach f = AttachMethods.get().attach(g);
			b.append(Xml.rec("ATTACHInfo", "AttachGuid", g, "ATTACHFILENAME", f.name, "DownLoadUrl",
					AttachMethods.downloadUrl(g), "isBigFile", f.isBigFile));
		}
		b.append("</ATTACHList>");
		return Xml.ok(b.toString());
	}

	private String send(SoapCall c) {
		Mail m = new Mail();
		m.MailGuid = Xml.newGuid();
		m.Subject = c.p("Subject");
		m.MailContent = c.p("MailContent");
		m.FromUserGuid = c.p("UserGuid");
		m.sendTime = new Date();
		m.to.addAll(c.paras().list("ToUserGuidList"));
		m.chaoSong.addAll(c.paras().list("ChaoSongUserGuidList"));
		if (m.to.isEmpty())
			return Xml.fail("请添加收件人！");
		for (String u : m.to)
			m.entries.put(u, new Entry());
		for (String u : m.chaoSong)
			m.entries.put(u, new Entry());
		for (String u : c.paras().list("SecretUserGuidList"))
			m.entries.put(u, new Entry());
		// 新上传的附件(按 OutboxGuid 暂存)及转发的原附件
		for (AttachMethods.Attach f : AttachMethods.get().byClientGuid(c.p("OutboxGuid")))
			m.attachGuids.add(f.AttachGuid);
		for (Element a : c.paras().elements("ATTACHInfo"))
			m.attachGuids.add(Paras.child(a, "AttachGuid"));
		mails.put(m.MailGuid, m);
		MqttPush.publish("2", m.Subject, m.MailGuid);
		return Xml.ok("");
	}

	private String delete(SoapCall c) {
		for (String g : c.paras().list("MailGuidList")) {
			Mail m = mails.get(g);
			Entry e = m == null ? null : m.entries.get(c.p("UserGuid"));
			if (e == null)
				continue;
			if (e.box.equals("100003"))
				m.entries.remove(c.p("UserGuid"));
			else
				e.box = "100003";
		}
		return Xml.ok("");
	}

	private String signLst(SoapCall c) {
		Mail m = mails.get(c.p("MailGuid"));
		if (m == null)
			return Xml.fail("邮件不存在！");
		StringBuilder b = new StringBuilder("<SignList>");
		for (Map.Entry<String, Entry> e : m.entries.entrySet()) {
			OrgMethods.User u = OrgMethods.get().user(e.getKey());
			OrgMethods.OU ou = u == null ? null : OrgMethods.get().ou(u.OUGuid);
			b.append(Xml.rec("SignInfo", "SignUserGuid", e.getKey(), "SignUserDispName", name(e.getKey()), "DeptName",
					ou == null ? "" : ou.OUName, "TelephoneOffice", u == null ? "" : u.TelephoneOffice, "SignDate",
					e.getValue().SignDate));
		}
		return Xml.ok(b.append("</SignList>").toString());
	}

	private String shouHui(SoapCall c) {
		Mail m = mails.get(c.p("MailGuid"));
		if (m == null || !m.FromUserGuid.equals(c.p("UserGuid")))
			return Xml.fail("只能收回自己发送的邮件！");
		List<String> receivers = c.paras().list("ReceiveUserGuidList");
		for (String u : receivers) {
			Entry e = m.entries.get(u);
			if (e != null && !e.SignDate.isEmpty())
				return Xml.fail(name(u) + "已阅读，不能收回！");
		}
		for (String u : receivers) {
			m.entries.remove(u);
			m.to.remove(u);
			m.chaoSong.remove(u);
		}
		return Xml.ok("");
	}

	private String setTask(SoapCall c, String from, String to) {
		Mail m = mails.get(c.p("MailGuid"));
		if (m == null || !m.NeedTaskMonitor.equals(from))
			return Xml.fail("邮件状态已改变！");
		m.NeedTaskMonitor = to;
		return Xml.ok("");
	}

	private String getFeedBackList(SoapCall c) {
		Mail m = mails.get(c.p("MailGuid"));
		if (m == null)
			return Xml.fail("邮件不存在！");
		StringBuilder b = new StringBuilder("<FeedBackList>");
		for (String[] f : m.feedBacks)
			b.append(Xml.rec("FeedBackInfo", "BackGUID", f[0], "BackTime", f[1], "DISPNAME", name(f[2]), "UserGuid", f[2],
					"Content", f[3]));
		return Xml.ok(b.append("</FeedBackList>").toString());
	}

	private String addFeedBack(SoapCall c) {
		Mail m = mails.get(c.p("MailGuid"));
		if (m == null)
			return Xml.fail("邮件不存在！");
		m.feedBacks.add(new String[] { Xml.newGuid(), Xml.now(Xml.LIST_DATE), c.p("UserGuid"), c.p("FeedBackContent") });
		MqttPush.publish("3", c.p("FeedBackContent"), m.MailGuid);
		return Xml.ok("");
	}

	private String addReceiver(SoapCall c) {
		Mail m = mails.get(c.p("MailGuid"));
		if (m == null)
			return Xml.fail("邮件不存在！");
		for (String u : c.paras().list("userList"))
			if (!m.entries.containsKey(u)) {
				m.to.add(u);
				m.entries.put(u, new Entry());
			}
		return Xml.ok("");
	}

	private static boolean allSigned(Mail m) {
		for (Entry e : m.entries.values())
			if (e.SignDate.isEmpty())
				return false;
		return true;
	}

	private static String name(String user) {
		return OrgMethods.get().name(user);
	}

	private static String names(List<String> users) {
		StringBuilder b = new StringBuilder();
		for (String u : users)
			b.append(name(u)).append(';');
		return b.toString();
	}

	private static String guids(List<String> users) {
		StringBuilder b = new StringBuilder();
		for (String u : users)
			b.append(u).append(';');
		return b.toString();
	}
}
