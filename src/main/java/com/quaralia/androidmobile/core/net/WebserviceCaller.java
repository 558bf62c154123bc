/*
 * Calls a SOAP method the same way as its parent, but writes parameter values into the envelope
 * without escaping them.
 */
package com.quaralia.androidmobile.core.net;

/**
 * WebService调用（SOAP 1.1），参数值原样写入报文（XML参数由调用方自行用CDATA包裹）
 */
public class WebserviceCaller extends WebServiceUtilDAL {

	public WebserviceCaller(String url, String methodName, String namespace) {
		super(url, methodName, namespace, false);
	}
}
