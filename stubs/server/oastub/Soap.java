/*
 * Replacement for the OA business web service and the mobile manager: SOAP 1.1 envelopes.
 * Request: method = local name of the first element inside Body, parameters by local element name
 * (text with entities decoded, CDATA content kept); namespaces, SOAPAction and i:type are ignored.
 * Response: axis2 <ns:XResponse><ns:return>..</ns:return> or .NET <XResponse><XResult>..</XResult>,
 * the business XML carried as escaped text; always HTTP 200 except for a fault (unknown method, server error).
 */
package oastub;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Soap {

	private Soap() {
	}

	static SoapCall parse(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setCoalescing(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element bodyEl = null;
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Body".equals(localName(n)))
				bodyEl = (Element) n;
		if (bodyEl == null)
			throw new IllegalArgumentException("no SOAP Body");
		Element method = firstElement(bodyEl);
		if (method == null)
			throw new IllegalArgumentException("empty SOAP Body");
		Map<String, String> props = new LinkedHashMap<>();
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				props.put(localName(n), n.getTextContent());
		return new SoapCall(localName(method), props);
	}

	static HttpReply axis2Response(String method, String payload) {
		return HttpReply.xml("<?xml version='1.0' encoding='utf-8'?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns:" + method + "Response xmlns:ns=\"" + OaStubServer.MM_NS + "\"><ns:return>" + Xml.esc(payload)
				+ "</ns:return></ns:" + method + "Response></soapenv:Body></soapenv:Envelope>");
	}

	static HttpReply dotNetResponse(String method, String payload) {
		return HttpReply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><" + method + "Response xmlns=\"" + OaStubServer.OA_NS + "\"><" + method + "Result>"
				+ Xml.esc(payload) + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
	}

	static HttpReply fault(int status, String message) {
		byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>" + Xml.esc(message) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return new HttpReply(status, "text/xml; charset=utf-8", b);
	}

	static String localName(Node n) {
		String l = n.getLocalName();
		if (l == null) {
			l = n.getNodeName();
			l = l.substring(l.indexOf(':') + 1);
		}
		return l;
	}

	static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}
}
