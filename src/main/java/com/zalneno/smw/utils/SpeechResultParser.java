/*
 * Joins the first candidate word of every entry in the "ws" array into one string; a JSONException
 * ends the loop, its stack trace is printed, and whatever text was appended before it is returned.
 */
package com.zalneno.smw.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写的 json 结果: {"ws":[{"cw":[{"w":"词"}, ...]}, ...]}，取每个词位的第一个候选词拼接。
 */
public class SpeechResultParser {

	/** 听写出的文字；不是合法 json 时为 "" */
	public static String parse(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
				text.append(candidates.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
