/*
 * Holds one parsed service reply together with the request's tag and data. parse() fills head,
 * body and result from the JSON text; the value getters read fields from head or body and return
 * null when a key is absent or JSON null.
 */
package com.zalneno.hce.http.request;

import com.zalneno.hce.utils.Contants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议响应对象: 卡服务返回 {"head":{rtnCode,rtnMsg,...},"body":...}，body 为 JSON 文本或 JSON 对象。
 * 同时带回请求时设置的标记(tag)和附带数据(data)，供回调区分是哪一个请求。
 */
public class ProtocolResponse {

	private String tag = null;
	private Object data = null;
	private String message = null;
	private JSONObject head = null;
	private JSONObject body = null;
	private Object result = null;

	/**
	 * 解析响应正文；不是 JSON 时 head 与 body 为空，message 为原文
	 */
	public static ProtocolResponse parse(String text) {
		ProtocolResponse response = new ProtocolResponse();
		try {
			JSONObject json = new JSONObject(text);
			// optJSONObject and opt return null for a missing key, so a reply without head or body
			// still parses.
			response.head = json.optJSONObject(Contants.PROTOCOL_CONTEN_KEY.head.name());
			Object bodyObj = json.opt(Contants.PROTOCOL_CONTEN_KEY.body.name());
			// result keeps the body exactly as it came, even when it is also parsed into body
			// below. For example, a string body "{\"usn\":\"1\"}" sets result to the string and
			// body to the object.
			response.result = bodyObj;
			if (bodyObj instanceof JSONObject) {
				response.body = (JSONObject) bodyObj;
			} else if (bodyObj instanceof String) {
				try {
					response.body = new JSONObject((String) bodyObj);
				} catch (JSONException e) {
					// body 是普通文本(如签名结果)，只作为 result 返回
				}
			}
		} catch (JSONException e) {
			// Only text that is not valid JSON at the top level sets message; a valid reply leaves
			// message null.
			response.message = text;
		}
		return response;
	}

	/**
	 * 请求的标记，即 RequestContent 中保存的 tag
	 */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * head 中的字段，没有时为 null
	 */
	public Object getHeadValue(String key) {
		// isNull is true both for a missing key and for a JSON null, so both cases return null.
		if (head == null || head.isNull(key)) {
			return null;
		}
		return head.opt(key);
	}

	/**
	 * body 中的字段，没有时为 null
	 */
	public Object getBodyValue(String key) {
		if (body == null || body.isNull(key)) {
			return null;
		}
		return body.opt(key);
	}

	/**
	 * 原样的 body(JSON 文本、对象或普通文本)
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * 登录产生的 token
	 */
	public Object getToken() {
		// The token is read from the body's sessionid field.
		return getBodyValue(Contants.PROTOCOL_RESP_BODY.sessionid.name());
	}

	public Object getUsn() {
		return getBodyValue("usn");
	}
}
