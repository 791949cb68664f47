/*
 * Builds the fixed parameter set for an account authorization request and joins it into the string
 * that a server-made signature is appended to. build() fills a TreeMap, so sign() writes the keys
 * in alphabetical order.
 */
package com.zalneno.smw.alipay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝授权（AuthTask.authV2）的 authInfo 参数。
 * 私钥不在客户端：服务端对同一组参数签名，页面把 "sign=..." 传入，由调用方拼在 sign() 返回串之后。
 */
public class AuthSigner {

	/** 授权参数：pid 商户签约的合作伙伴ID，appId 支付宝开放平台应用ID，targetId 商户标识该次授权请求的ID */
	public static Map<String, String> build(String pid, String appId, String targetId) {
		// TreeMap sorts the keys, so the joined string begins apiname=..., then app_id=..., then
		// app_name=....
		Map<String, String> keyValues = new TreeMap<String, String>();
		keyValues.put("apiname", "com.alipay.account.auth");
		keyValues.put("method", "alipay.open.auth.sdk.code.get");
		keyValues.put("app_id", appId);
		keyValues.put("app_name", "mc");
		keyValues.put("biz_type", "openservice");
		keyValues.put("pid", pid);
		keyValues.put("product_id", "APP_FAST_LOGIN");
		keyValues.put("scope", "kuaijie");
		keyValues.put("target_id", targetId);
		keyValues.put("auth_type", "AUTHACCOUNT");
		keyValues.put("sign_type", "RSA2");
		return keyValues;
	}

	/** 待签名部分：key=value 以 & 连接（按 key 排序，value 经 URL 编码） */
	public static String sign(Map<String, String> keyValues) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : keyValues.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Keys are written as they are and only values are URL-encoded; URLEncoder turns a
			// space into '+'.
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, so this branch does not run in practice; if it did, the
			// raw value would be used.
			return value;
		}
	}
}
