/*
 * Replacement for the OA business web service and the mobile manager: the attachment store
 * (webservice.md §3 "Attachments", §16.6 uploads, §16.7 downloads). Seed key "attach":
 * {"files": [{AttachGuid, name, text (the file content), isBigFile}]}.
 * POST OADIR/UpdateAttachFile.aspx?AttachGuid=&AttachName=&ClientGuid=&ValidateData=&type=&userguid=
 * (multipart, one part "file") stores the bytes: a new AttachGuid when empty (mail staging under ClientGuid),
 * else that guid (net store content, type PDF = the MessageItemGuid); type ZWWord is keyed by MessageItemGuid.
 * GET OADIR/AttachDownload.aspx?AttachGuid= serves the bytes (downloadUrl() gives the relative URL).
 */
package oastub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachMethods extends Module {

	public static class Attach {
		public String AttachGuid, name, isBigFile = "0";
		/** upload query: ClientGuid, type (""/NetHardDisk/PDF/ZWWord), userguid */
		public String clientGuid = "", type = "", userGuid = "";
		public byte[] bytes;
	}

	/** by AttachGuid */
	public final Map<String, Attach> files = new LinkedHashMap<>();

	public static AttachMethods get() {
		return OaStubServer.module(AttachMethods.class);
	}

	@Override
	protected String seedKey() {
		return "attach";
	}

	@Override
	protected void load(JSONObject seed) {
		files.clear();
		JSONArray a = seed.optJSONArray("files");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Attach f = new Attach();
			f.AttachGuid = o.optString("AttachGuid");
			f.name = o.optString("name");
			f.isBigFile = o.optString("isBigFile", "0");
			f.bytes = o.optString("text").getBytes(StandardCharsets.UTF_8);
			files.put(f.AttachGuid, f);
		}
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.route("/OA/UpdateAttachFile.aspx", this::upload);
		r.route("/OA/AttachDownload.aspx", c -> {
			Attach f = files.get(c.param("AttachGuid"));
			return f == null ? HttpReply.notFound() : HttpReply.bytes("application/octet-stream", f.bytes);
		});
	}

	/** the relative download URL (the client prefixes OADIR) */
	public static String downloadUrl(String attachGuid) {
		return "AttachDownload.aspx?AttachGuid=" + attachGuid;
	}

	public Attach attach(String attachGuid) {
		return attachGuid == null ? null : files.get(attachGuid);
	}

	/** the files staged under a ClientGuid (mail OutboxGuid), in upload order */
	public List<Attach> byClientGuid(String clientGuid) {
		List<Attach> l = new ArrayList<>();
		for (Attach f : files.values())
			if (f.clientGuid.equals(clientGuid))
				l.add(f);
		return l;
	}

	/** a new file in the store */
	public Attach add(String name, byte[] bytes) {
		Attach f = new Attach();
		f.AttachGuid = Xml.newGuid();
		f.name = name;
		f.bytes = bytes;
		files.put(f.AttachGuid, f);
		return f;
	}

	private HttpReply upload(HttpCall c) {
		String guid = c.param("type").equals("ZWWord") ? c.param("MessageItemGuid") : c.param("AttachGuid");
		Attach f = new Attach();
		f.AttachGuid = guid.isEmpty() ? Xml.newGuid() : guid;
		f.name = c.param("AttachName");
		f.clientGuid = c.param("ClientGuid");
		f.type = c.param("type");
		f.userGuid = c.param("userguid");
		f.bytes = filePart(c);
		Attach old = files.get(f.AttachGuid);
		if (old != null)
			f.isBigFile = old.isBigFile;
		files.put(f.AttachGuid, f);
		return HttpReply.xml(Xml.ok(Xml.el("AttachGuid", f.AttachGuid)));
	}

	/** the content of the first multipart part (the whole body when not multipart) */
	static byte[] filePart(HttpCall c) {
		int bi = c.contentType.indexOf("boundary=");
		if (bi < 0)
			return c.body;
		String boundary = c.contentType.substring(bi + 9).replace("\"", "").trim();
		byte[] b = c.body;
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(b, headEnd, 0);
		if (start < 0)
			return c.body;
		start += headEnd.length;
		int end = indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
		return Arrays.copyOfRange(b, start, end < 0 ? b.length : end);
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (b[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
