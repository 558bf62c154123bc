/*
 * Signs a user in on the single sign-on server by posting the login name and password as a form to
 * its logon URL, whose ReturnUrl leads to the OAuth auto-authorize endpoint with the app key as
 * client_id. On a 200 reply, the URI of the last request the HTTP context recorded becomes the
 * result passed to executeSuccess. An exception while posting or reading leads to executeFailure.
 */
package com.quaralia.androidmobile.v5.ssologin;

import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.mobileframe.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class Task_SSOLogin extends EpointWSTask {
	public Task_SSOLogin(EpointActivityBase5 eab, Map<String, Object> params,
			int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * LoginId, Psw and app_key are read with toString before the try block, so a missing key
	 * throws NullPointerException out of this method instead of reporting failure.
	 */
	public void executeInSubThread(Map<String, Object> params) {
		String LoginId = params.get("LoginId").toString();
		String psw = params.get("Psw").toString();
		String app_key = params.get("app_key").toString();

		Map<String, String> form = new HashMap<String, String>();
		form.put("Passwd", psw);
		form.put("LoginName", LoginId);

		String urlStr = ApplicationUtils.getAppContext().getString(R.string.SSO_OAuth_URL) + "Account/Logon?ReturnUrl=";
		String returnurl = "/OAuthAuthorizationServer/oauth/AutoAuthorize";// 如果已经登录过，跳到此地址，会自动重定向到登录之前的地址。
		String client_id = app_key;
		String redirect_uri = ApplicationUtils.getAppContext().getString(R.string.SSO_OAuth_URL) + "default.html";
		 String response_type = "token";
		String display = "mobile";

		// The ReturnUrl value is the return path plus its own query, URL-encoded piece by piece so
		// its "?", "&" and "=" stay inside that one parameter; for example "display=mobile"
		// becomes "display%3Dmobile".
		urlStr += URLEncoder.encode(returnurl + "?");
		urlStr += URLEncoder.encode("client_id=" + client_id + "&");
		urlStr += URLEncoder.encode("redirect_uri=" + redirect_uri + "&");
		urlStr += URLEncoder.encode("response_type=" + response_type + "&");
		urlStr += URLEncoder.encode("display=" + display);

		// The same four parameters are then appended again, unencoded, as parameters of the logon
		// URL itself.
		urlStr += "&client_id=" + client_id + "&";// 这个属性，是登录成功后进入这个应用的地址
		urlStr += "redirect_uri=" + redirect_uri + "&";
		urlStr += "response_type=" + response_type + "&";
		urlStr += "display=" + display;

		Log.i("andli", urlStr);
		boolean isGzip = false;

		String response = "";
		HttpClient httpClient;
		HttpPost httpPost;
		HttpContext httpContext;
		httpClient = new DefaultHttpClient();
		httpContext = new BasicHttpContext();
		// Connect and read timeouts are each 30000 ms, that is 30 seconds.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

		httpPost = new HttpPost(urlStr);
		// 构造请求数据
	
		httpPost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=UTF-8");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Set<String> key = form.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String name = it.next();
			nameValuePairs.add(new BasicNameValuePair(name, form.get(name)));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httpPost,
					httpContext);
			if (httpResponse != null) {
				// A null response or any non-200 status only logs and returns, so neither
				// executeSuccess nor executeFailure is called.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取重定向后的最终请求地址
					HttpUriRequest realRequest = (HttpUriRequest) httpContext
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					Log.i("andli", "URI信息:" + realRequest.getURI());
					response = realRequest.getURI().toString();
					HttpEntity entity = httpResponse.getEntity();
					// The body is read to its end in 1024-byte chunks, stopping when read returns
					// -1, and the bytes go no further.
					if (entity != null) {
						InputStream in = entity.getContent();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int n;
						if (isGzip) {
							GZIPInputStream gunzip = new GZIPInputStream(in);
							while ((n = gunzip.read(buffer)) >= 0) {
								out.write(buffer, 0, n);
							}
							gunzip.close();
						} else {
							while ((n = in.read(buffer)) >= 0) {
								out.write(buffer, 0, n);
							}
						}
						out.toByteArray();
						in.close();
						out.close();
						Log.i("andli", response);
					} else {
						Log.i("andli", response);
					}
				} else {
					Log.i("andli", response);
					return;
				}
			} else {
				Log.i("andli", response);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.executeFailure("网络连接超时！");
			return;
		}
		this.executeSuccess(response);
	}
}
