/*
 * Hashes the UTF-8 bytes of a password with MD5 and returns the digest as lowercase hex.
 */
package com.quaralia.androidmobile.core.tools;

import java.security.MessageDigest;

/**
 * 密码加密
 */
public class MDUtil {

	/**
	 * 密码MD5加密，返回32位小写十六进制字符串
	 */
	public static String authPassword(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes print as two hex digits. For example, -1
				// becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
