/*
 * Makes blocking HTTP requests through HttpURLConnection: GET as text or bytes, multipart file
 * upload, and file download with optional progress. Every request goes through open, which applies
 * the shared timeout. Each method reads the body with WebServiceUtilDAL.readAll and disconnects in
 * finally, and text bodies are decoded with the charset parsed from Content-Type.
 */
package com.quaralia.androidmobile.core.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

/**
 * HTTP请求工具，须在子线程中调用
 */
public class HttpUtil {

	private static final String BOUNDARY = "******";

	/**
	 * GET请求，返回内容字符串，失败返回null
	 * 
	 * @param isGzip
	 *            返回内容是否为gzip压缩
	 */
	public static String get(String urlStr, boolean isGzip) {
		HttpURLConnection conn = null;
		try {
			conn = open(urlStr);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			// The body is unwrapped as gzip whenever the caller asks for it, whatever the
			// Content-Encoding header says.
			if (isGzip) {
				is = new GZIPInputStream(is);
			}
			return new String(WebServiceUtilDAL.readAll(is), charset(conn));
		} catch (Exception e) {
			Log.e("HttpUtil", urlStr + ": " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求，返回原始内容字符串，失败返回null
	 */
	public static String getHttpBackOrigion(String urlStr) {
		return get(urlStr, false);
	}

	/**
	 * GET请求，返回字节数据（如图片），失败返回null
	 */
	public static byte[] getHttpData(String urlStr) {
		HttpURLConnection conn = null;
		try {
			conn = open(urlStr);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return WebServiceUtilDAL.readAll(conn.getInputStream());
		} catch (Exception e) {
			Log.e("HttpUtil", urlStr + ": " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传文件（multipart/form-data），返回服务端内容，失败返回"connection timed out"
	 */
	public static String PostFileToService(String filePath, String urlStr) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			conn = open(urlStr);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			OutputStream os = conn.getOutputStream();
			// Writes the opening boundary and a part header that names the field "file" and
			// carries the file's own name. No per-part Content-Type is sent.
			os.write(("--" + BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = fis.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				fis.close();
			}
			// The CRLF ends the file bytes, and the closing delimiter is the boundary followed by
			// two dashes.
			os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 reply returns the same fixed text as an exception does, not null.
				return "connection timed out";
			}
			return new String(WebServiceUtilDAL.readAll(conn.getInputStream()), charset(conn));
		} catch (Exception e) {
			Log.e("HttpUtil", urlStr + ": " + e.toString());
			return "connection timed out";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载url到savePath（创建目录，覆盖原文件），失败时删除未完成的文件
	 * 
	 * @param dialog
	 *            不为空时通过handler在主线程刷新进度
	 */
	static boolean download(String url, String savePath, Handler handler, final ProgressDialog dialog) {
		File file = new File(savePath);
		HttpURLConnection conn = null;
		try {
			// Creates any missing parent directories. A bare file name has no parent, so this step
			// is skipped.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// On a non-200 reply, any file already at savePath is deleted before returning
				// false.
				file.delete();
				return false;
			}
			// getContentLength is -1 when the server sends no length, so progress then stays at 0.
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			long count = 0;
			int last = 0;
			int len;
			try {
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					count += len;
					// For example, 1,500,000 of 3,000,000 bytes gives 50. count*100 is computed as
					// a long before dividing, so large files do not overflow.
					final int progress = total > 0 ? (int) (count * 100 / total) : 0;
					// Posts only when the percentage changes, so the main thread gets one update
					// per percentage step instead of one per 4 KB chunk.
					if (dialog != null && progress != last) {
						last = progress;
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				fos.close();
				is.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("HttpUtil", url + ": " + e.toString());
			// Any failure partway through deletes the partial file and returns false.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Opens the connection object without connecting. The connection is made by the first call
	 * that needs it, such as getResponseCode or getOutputStream.
	 */
	static HttpURLConnection open(String urlStr) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		conn.setConnectTimeout(WebServiceUtilDAL.TIMEOUT);
		conn.setReadTimeout(WebServiceUtilDAL.TIMEOUT);
		return conn;
	}

	// 返回内容编码，默认UTF-8
	private static String charset(HttpURLConnection conn) {
		// Scans the Content-Type parameters for charset, ignoring case. For text/html;
		// charset="GBK" it returns GBK, and with no header or no charset parameter it returns
		// UTF-8.
		String type = conn.getContentType();
		if (type != null) {
			for (String s : type.split(";")) {
				s = s.trim();
				if (s.toLowerCase().startsWith("charset=")) {
					return s.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}
