/*
 * Replacement for the OA business web service and the mobile manager: the ParasXml string of an OA call,
 * <?xml version="1.0" encoding="gb2312"?><paras>...</paras>, parsed leniently: a literal CDATA wrapper
 * (UserLogin2) and the XML declaration are stripped; when the text is not well-formed (callers put raw
 * user text in it) single elements are taken by regex.
 */
package oastub;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Paras {
	/** the text as received */
	public final String raw;
	private final String text;
	/** null when the text was not well-formed */
	private final Element root;

	public Paras(String raw) {
		this.raw = raw == null ? "" : raw;
		String t = this.raw.trim();
		if (t.startsWith("<![CDATA[") && t.endsWith("]]>"))
			t = t.substring(9, t.length() - 3).trim();
		if (t.startsWith("<?")) {
			int e = t.indexOf("?>");
			t = e < 0 ? t : t.substring(e + 2).trim();
		}
		text = t;
		Element r = null;
		if (!t.isEmpty()) {
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setCoalescing(true);
				r = f.newDocumentBuilder().parse(new InputSource(new StringReader(t))).getDocumentElement();
			} catch (Exception e) {
				r = null;
			}
		}
		root = r;
	}

	/** text of the first element of that name (entities decoded, CDATA content), "" when absent */
	public String get(String name) {
		if (root != null) {
			NodeList l = root.getElementsByTagName(name);
			return l.getLength() == 0 ? "" : l.item(0).getTextContent();
		}
		Matcher m = Pattern.compile("<" + Pattern.quote(name) + ">(.*?)</" + Pattern.quote(name) + ">", Pattern.DOTALL)
				.matcher(text);
		if (!m.find())
			return "";
		String v = m.group(1);
		if (v.startsWith("<![CDATA[") && v.endsWith("]]>"))
			return v.substring(9, v.length() - 3);
		return Xml.unesc(v);
	}

	/** whether an element of that name is present */
	public boolean has(String name) {
		if (root != null)
			return root.getElementsByTagName(name).getLength() > 0;
		return text.contains("<" + name + ">") || text.contains("<" + name + "/>");
	}

	/** a ;-joined (or ,-joined) GUID list, empty items dropped */
	public List<String> list(String name) {
		List<String> out = new ArrayList<>();
		for (String s : get(name).split("[;,]"))
			if (!s.trim().isEmpty())
				out.add(s.trim());
		return out;
	}

	/** every element of that name (for nested lists such as TargetActivityList/TargetActivityInfo); empty when not well-formed */
	public List<Element> elements(String name) {
		List<Element> out = new ArrayList<>();
		if (root != null) {
			NodeList l = root.getElementsByTagName(name);
			for (int i = 0; i < l.getLength(); i++)
				out.add((Element) l.item(i));
		}
		return out;
	}

	/** text of the first child element of that name under e, "" when absent */
	public static String child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(Soap.localName(n)))
				return n.getTextContent();
		return "";
	}
}
