/*
 * Builds a SOAP 1.1 envelope from a method name, a namespace and ordered name/value parameters,
 * posts it, and returns the text of the first element inside the response element. Parameters are
 * collected through addProperty before one blocking start call. readAll and TIMEOUT are also used
 * by HttpUtil. The escape flag, fixed at construction, decides whether values are XML-escaped or
 * inserted raw.
 */
package com.quaralia.androidmobile.core.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import android.util.Log;

/**
 * WebService调用（SOAP 1.1），参数值按XML转义写入报文
 * 
 * 一个对象对应一次调用，start()同步执行，须在子线程中调用，失败返回null
 */
public class WebServiceUtilDAL {

	// 连接、读取超时（毫秒）
	static final int TIMEOUT = 15000;

	private String url;
	private String methodName;
	private String namespace;
	// 参数值是否转义
	private boolean escape;
	/**
	 * Each entry is {name, value}. List order is the order written into the envelope.
	 */
	private List<String[]> properties = new ArrayList<String[]>();

	public WebServiceUtilDAL(String url, String methodName, String namespace) {
		this(url, methodName, namespace, true);
	}

	/**
	 * Package-private, so only code in this package, such as WebserviceCaller, can turn escaping
	 * off.
	 */
	WebServiceUtilDAL(String url, String methodName, String namespace, boolean escape) {
		this.url = url;
		this.methodName = methodName;
		this.namespace = namespace;
		this.escape = escape;
	}

	/**
	 * 添加参数，按添加顺序写入报文
	 */
	public void addProperty(String name, String value) {
		properties.add(new String[] { name, value });
	}

	/**
	 * 调用WebService，返回结果节点的文本内容，失败返回null
	 */
	public String start() {
		HttpURLConnection conn = null;
		try {
			// 拼装SOAP报文
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
			sb.append("<").append(methodName).append(" xmlns=\"").append(namespace).append("\">");
			for (String[] p : properties) {
				// A null value is written as an empty element.
				String value = p[1] == null ? "" : p[1];
				// Parameter names are written unescaped as element names and inherit the method
				// element's default namespace.
				sb.append("<").append(p[0]).append(">");
				sb.append(escape ? escapeXml(value) : value);
				sb.append("</").append(p[0]).append(">");
			}
			sb.append("</").append(methodName).append(">");
			sb.append("</soap:Body></soap:Envelope>");
			byte[] body = sb.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The namespace and method name are joined with nothing between them and quoted. For
			// example, namespace urn:a/ and method Get give "urn:a/Get", so the namespace must
			// already end with its separator.
			conn.setRequestProperty("SOAPAction", "\"" + namespace + methodName + "\"");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = readAll(conn.getInputStream());

			// 解析返回：Body下第一个节点为XResponse，其第一个子节点为结果
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness makes getLocalName return Body and Fault without the soap
			// prefix. Without it, getLocalName returns null.
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
			Element bodyEl = firstChild(doc.getDocumentElement());
			// Walks the element siblings under the envelope until it reaches Body, which skips a
			// Header element.
			while (bodyEl != null && !"Body".equals(bodyEl.getLocalName())) {
				bodyEl = nextSibling(bodyEl);
			}
			Element response = firstChild(bodyEl);
			// A SOAP Fault inside Body returns null, like any other failure.
			if (response == null || "Fault".equals(response.getLocalName())) {
				return null;
			}
			Element result = firstChild(response);
			if (result == null) {
				return null;
			}
			// getTextContent joins all descendant text, so a result that has nested elements comes
			// back as their text run together.
			return result.getTextContent();
		} catch (Exception e) {
			Log.e("WebServiceUtilDAL", methodName + ": " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		// Also closes the stream the caller passed in.
		is.close();
		return bos.toByteArray();
	}

	private static String escapeXml(String s) {
		// & is replaced first so that the ampersands added for < and > are not escaped a second
		// time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Skips text, comment and other non-element nodes and returns null when none remain. A null
	 * input returns null, so lookups can chain without checks.
	 */
	private static Element firstChild(Node node) {
		if (node == null) {
			return null;
		}
		Node n = node.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextSibling(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}
}
