package com.quaralia.androidmobile.core.string;

/**
 * 字符串辅助类（按文本截取XML节点，不做DOM解析）
 */
public class StringHelp {

	/**
	 * 获取xml节点之间的内容（不含节点本身），获取不到返回""
	 * 
	 * @param xml
	 * @param tag 节点名
	 * @return
	 */
	public static String getXMLAtt(String xml, String tag) {
		// Matches only tags written exactly as <tag>, without attributes; the first occurrence
		// wins.
		return get2AttMid(xml, "<" + tag + ">", "</" + tag + ">");
	}

	/**
	 * 获取xml节点的内容，并在外面包上该节点，如&lt;tag&gt;...&lt;/tag&gt;
	 * 
	 * @param xml
	 * @param tag
	 * @return
	 */
	public static String getXMLAttOut(String xml, String tag) {
		// Wraps even when the tag is not found, giving <tag></tag>.
		return "<" + tag + ">" + getXMLAtt(xml, tag) + "</" + tag + ">";
	}

	/**
	 * 获取第一个完整节点（含节点本身），获取不到返回""
	 * 
	 * @param xml
	 * @param tag
	 * @return
	 */
	public static String getAttOut(String xml, String tag) {
		if (xml == null) {
			return "";
		}
		String begin = "<" + tag + ">";
		String end = "</" + tag + ">";
		int b = xml.indexOf(begin);
		if (b < 0) {
			return "";
		}
		// The end tag is searched after the start tag, so nested tags with the same name end at
		// the first closing tag.
		int e = xml.indexOf(end, b + begin.length());
		if (e < 0) {
			return "";
		}
		return xml.substring(b, e + end.length());
	}

	/**
	 * 获取xml节点之间的内容，并去掉CDATA标记
	 * 
	 * @param xml
	 * @param tag
	 * @return
	 */
	public static String getXMLInFilterCData(String xml, String tag) {
		// Removes every CDATA marker in the content, not only the outer pair.
		return getXMLAtt(xml, tag).replace("<![CDATA[", "").replace("]]>", "");
	}

	/**
	 * 获取两个字符串之间的内容，获取不到返回""
	 * 
	 * @param s
	 * @param begin
	 * @param end
	 * @return
	 */
	public static String get2AttMid(String s, String begin, String end) {
		if (s == null) {
			return "";
		}
		int b = s.indexOf(begin);
		if (b < 0) {
			return "";
		}
		b += begin.length();
		int e = s.indexOf(end, b);
		if (e < 0) {
			return "";
		}
		return s.substring(b, e);
	}

	/**
	 * 转义xml特殊字符，用于拼接ParasXml
	 * 
	 * @param s
	 * @return
	 */
	public static String XMLSwitched(String s) {
		if (s == null) {
			return "";
		}
		// & goes first so the entities added after it are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * 过滤xml特殊字符（同XMLSwitched）
	 * 
	 * @param s
	 * @return
	 */
	public static String filterXmlString(String s) {
		return XMLSwitched(s);
	}

	/**
	 * 版本号转为数字，如1.2.3 -> 123，无法转换返回0
	 * 
	 * @param version
	 * @return
	 */
	public static int versionToInteger(String version) {
		try {
			// Dots are removed, not weighted: 1.10.0 and 11.0.0 both give 1100. A null version
			// gives 0.
			return Integer.parseInt(version.replace(".", ""));
		} catch (Exception e) {
			return 0;
		}
	}
}
