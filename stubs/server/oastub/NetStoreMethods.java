/*
 * Replacement for the OA business web service: the net store (webservice.md §13). Seed key "netstore":
 * {"nodes": [{Guid, Name, IsFolder, UserGuid (owner), area ("user"/"ou"), ParentFolderGuid (area id or folder Guid),
 * UpLoadDate, text (file content, kept by AttachMethods under the node's AttachGuid),
 * share: {OuGuidList, RoleGuidList, UserGuidList}}]}.
 * Areas: user = the owner's own nodes, ou = the nodes of the user's OU, share = nodes shared to ALL, to the user's
 * OU or to the user (by others), myshare = the user's shared nodes. A file's content is uploaded to
 * UpdateAttachFile.aspx (type NetHardDisk) under the AttachGuid NetHardDisk_CreatFile answered.
 * SOAP (OA): NetHardDisk_GetFolersView, NetHardDisk_GetFilesView, NetHardDisk_CreatFolder, NetHardDisk_CreatFile,
 * NetHardDisk_Delete, NetHardDisk_SettingShare, NetHardDisk_DeleteShare.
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

public class NetStoreMethods extends Module {

	public static class Node {
		public String Guid, Name, IsFolder = "0", UserGuid, area, ouGuid, ParentFolderGuid, UpLoadDate = "",
				FileLength = "", AttachGuid = "";
		/** null = not shared; else {OuGuidList, RoleGuidList, UserGuidList} as ;-joined lists */
		public List<String> shareOus, shareRoles, shareUsers;
	}

	/** by Guid, in creation order */
	public final Map<String, Node> nodes = new LinkedHashMap<>();

	public static NetStoreMethods get() {
		return OaStubServer.module(NetStoreMethods.class);
	}

	@Override
	protected String seedKey() {
		return "netstore";
	}

	@Override
	protected void load(JSONObject seed) {
		nodes.clear();
		JSONArray a = seed.optJSONArray("nodes");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Node n = add(o.optString("UserGuid"), o.optString("ParentFolderGuid"), o.optString("Name"),
					o.optString("IsFolder", "0"));
			n.Guid = o.optString("Guid");
			n.UpLoadDate = o.optString("UpLoadDate");
			if (o.has("text")) {
				byte[] b = o.optString("text").getBytes(StandardCharsets.UTF_8);
				n.AttachGuid = AttachMethods.get().add(n.Name, b).AttachGuid;
				n.FileLength = "" + b.length;
			}
			JSONObject s = o.optJSONObject("share");
			if (s != null)
				share(n, s.optString("OuGuidList"), s.optString("RoleGuidList"), s.optString("UserGuidList"));
			nodes.put(n.Guid, n);
		}
	}

	@Override
	protected void register(OaStubServer.Registry r) {
		r.oa("NetHardDisk_GetFolersView", c -> {
			String u = c.p("UserGuid");
			StringBuilder b = new StringBuilder("<FolderList>");
			String[][] areas = { { "user", "个人区" }, { "ou", "公共区（本部门）" }, { "share", "共享区" }, { "myshare", "我的共享" } };
			for (String[] area : areas) {
				boolean folders = false;
				for (Node n : children(u, area[0]))
					folders |= n.IsFolder.equals("1");
				b.append(Xml.rec("Folder", "FolderName", area[1], "FolderID", area[0], "HasChildFolder", folders ? "1" : "0"));
			}
			return Xml.ok(b.append("</FolderList>").toString());
		});
		r.oa("NetHardDisk_GetFilesView", c -> {
			String u = c.p("UserGuid");
			StringBuilder b = new StringBuilder("<ChildFilesList>");
			for (Node n : children(u, c.p("ParentFolderGuid")))
				b.append(Xml.rec("File", "Name", n.Name, "IsFolder", n.IsFolder, "UpLoadDate", n.UpLoadDate,
						"FileLength", n.FileLength, "Guid", n.Guid, "parentFolderGuid", n.ParentFolderGuid,
						"CanDel", n.UserGuid.equals(u) ? "1" : "0", "isBigFile", "0",
						"DownLoadUrl", n.IsFolder.equals("1") ? "" : AttachMethods.downloadUrl(n.AttachGuid)));
			return Xml.ok(b.append("</ChildFilesList>").toString());
		});
		r.oa("NetHardDisk_CreatFolder", c -> {
			Node n = add(c.p("UserGuid"), c.p("ParentFolderGuid"), c.p("FolderName"), "1");
			nodes.put(n.Guid, n);
			return Xml.ok("");
		});
		r.oa("NetHardDisk_CreatFile", c -> {
			Node n = add(c.p("UserGuid"), c.p("ParentFolderGuid"), c.p("FileName"), "0");
			n.FileLength = c.p("FileContentLength");
			n.AttachGuid = Xml.newGuid();
			nodes.put(n.Guid, n);
			return Xml.ok(Xml.el("AttachGuid", n.AttachGuid) + Xml.el("ClientGuid", n.Guid));
		});
		r.oa("NetHardDisk_Delete", c -> {
			if (nodes.get(c.p("FileGuid")) == null)
				return Xml.fail("文件不存在");
			delete(c.p("FileGuid"));
			return Xml.ok("<ChildFilesList></ChildFilesList>");
		});
		r.oa("NetHardDisk_SettingShare", c -> {
			Node n = nodes.get(c.p("FileGuid"));
			if (n == null)
				return Xml.fail("文件不存在");
			share(n, c.p("OuGuidList"), c.p("RoleGuidList"), c.p("UserGuidList"));
			return Xml.ok("<ChildFilesList></ChildFilesList>");
		});
		r.oa("NetHardDisk_DeleteShare", c -> {
			Node n = nodes.get(c.p("FileGuid"));
			if (n == null)
				return Xml.fail("文件不存在");
			n.shareOus = n.shareRoles = n.shareUsers = null;
			return Xml.ok("<ChildFilesList></ChildFilesList>");
		});
	}

	/** a new node of that user under an area id or a folder (taking the folder's area) */
	private Node add(String userGuid, String parent, String name, String isFolder) {
		Node n = new Node();
		n.Guid = Xml.newGuid();
		n.Name = name;
		n.IsFolder = isFolder;
		n.UserGuid = userGuid;
		n.ParentFolderGuid = parent;
		Node p = nodes.get(parent);
		n.area = p == null ? parent : p.area;
		n.ouGuid = p == null ? ouOf(userGuid) : p.ouGuid;
		n.UpLoadDate = Xml.now("yyyy-MM-dd HH:mm");
		return n;
	}

	private static String ouOf(String userGuid) {
		OrgMethods.User u = OrgMethods.get().user(userGuid);
		return u == null ? "" : u.OUGuid;
	}

	private static void share(Node n, String ous, String roles, String users) {
		n.shareOus = Arrays.asList(ous.split(";"));
		n.shareRoles = Arrays.asList(roles.split(";"));
		n.shareUsers = Arrays.asList(users.split(";"));
	}

	/** the nodes the user sees under an area id or a folder Guid */
	public List<Node> children(String userGuid, String parent) {
		String ou = ouOf(userGuid);
		List<Node> l = new ArrayList<>();
		for (Node n : nodes.values()) {
			boolean shared = n.shareOus != null;
			boolean in;
			if (parent.equals("user"))
				in = n.ParentFolderGuid.equals("user") && n.UserGuid.equals(userGuid);
			else if (parent.equals("ou"))
				in = n.ParentFolderGuid.equals("ou") && n.ouGuid.equals(ou);
			else if (parent.equals("share"))
				in = shared && !n.UserGuid.equals(userGuid) && (n.shareRoles.contains("ALL")
						|| n.shareOus.contains(ou) || n.shareUsers.contains(userGuid));
			else if (parent.equals("myshare"))
				in = shared && n.UserGuid.equals(userGuid);
			else
				in = n.ParentFolderGuid.equals(parent);
			if (in)
				l.add(n);
		}
		return l;
	}

	/** removes the node, its children and their content */
	private void delete(String guid) {
		Node n = nodes.remove(guid);
		AttachMethods.get().files.remove(n.AttachGuid);
		for (Node c : new ArrayList<>(nodes.values()))
			if (c.ParentFolderGuid.equals(guid))
				delete(c.Guid);
	}
}
