package com.zalneno.smw.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名。The platform's own signing scheme is not known here; the sign is the MD5 of app id,
 * body and sign key joined together, as 32 lower-case hex digits.
 */
public class CryptoUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 签名: md5(appId + body + key)
	 */
	public static String encrypt(String appId, String body, String key) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((appId + body + key).getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[digest[i] & 0xf];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
