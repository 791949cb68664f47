/*
 * Wraps the Map that an Alipay SDK call returns. The constructor copies the resultStatus and
 * result entries, then scans the &-separated pairs of result for result_code and stores its value
 * through getValue. The getters only read what the constructor stored, so any entry that was
 * absent stays null.
 */
package com.zalneno.smw.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝SDK返回结果（AuthTask.authV2 / PayTask.payV2 的 Map）。
 * resultStatus 为SDK状态码（9000 成功），result 为返回串，授权时其中的 result_code 为业务结果码（200 成功）。
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String resultCode;

	/**
	 * @param rawResult      SDK返回的 Map
	 * @param removeBrackets 是否去掉 result 串中取值两端的引号
	 */
	public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
		// Keys other than resultStatus and result are ignored; TextUtils.equals also copes with a
		// null key.
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			}
		}

		// Without a result string there is nothing to split, so resultCode stays null.
		if (result == null) {
			return;
		}
		// If result_code appears more than once, the last pair wins.
		for (String value : result.split("&")) {
			if (value.startsWith("result_code=")) {
				resultCode = getValue("result_code=", value, removeBrackets);
			}
		}
	}

	private String getValue(String header, String data, boolean removeBrackets) {
		String value = data.substring(header.length());
		// Strips only one pair of surrounding quotes: "200" in quotes becomes 200, while a lone
		// quote mark (length 1) is kept as is.
		if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getResultCode() {
		return resultCode;
	}
}
