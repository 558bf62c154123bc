/*
 * Replacement for the OA business web service and the mobile manager: one SOAP call received
 * (method name, its properties, and the ParasXml of OA methods parsed as Paras).
 */
package oastub;

import java.util.Map;

public class SoapCall {
	public final String method;
	/** the properties by element name, e.g. ValidateData, ParasXml, LoginId */
	public final Map<String, String> props;
	private Paras paras;

	SoapCall(String method, Map<String, String> props) {
		this.method = method;
		this.props = props;
	}

	/** a property, "" when absent */
	public String prop(String name) {
		String v = props.get(name);
		return v == null ? "" : v;
	}

	/** the ParasXml property parsed (OA methods) */
	public Paras paras() {
		if (paras == null)
			paras = new Paras(prop("ParasXml"));
		return paras;
	}

	/** shortcut for paras().get(name) */
	public String p(String name) {
		return paras().get(name);
	}
}
