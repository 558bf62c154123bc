/*
 * Replacement for the OA business web service and the mobile manager: a SOAP method handler.
 * Returns the business XML (EpointDataBody, see Xml.ok / Xml.fail), which the server escapes into the
 * SOAP response (<XResult> for OA, <ns:return> for the mobile manager).
 */
package oastub;

public interface SoapMethod {
	String call(SoapCall c) throws Exception;
}
