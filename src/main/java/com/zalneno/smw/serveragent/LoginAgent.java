/*
 * Sends login requests as JSON POSTs. The two CW calls go to ServerConfig.getWeatherUrl() plus a
 * code, with a version header of 1.0. The config call posts to getWebCodeTagUrl() with no header.
 * LoginResponseParser parses every reply with parseJson.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;
import android.util.Log;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginAgent extends BaseAgent {

	public LoginAgent() {
		helper = new LoginResponseParser();
	}

	/**
	 * 验证用户输入的身份信息(用户登录)
	 */
	public void verifyUserLoginInfo(HashMap<String, Object> params,
			ObjectCallback callback) {
		Log.d("BaseAgent", "vertifyUserLoginInfo.");

		String url = ServerConfig.getWeatherUrl() + "CW0002"; // 请求用户验证
		// A new header object is built on each call; it holds only version=1.0 and is sent with
		// tag 1, the same as requestLoginCw0001.
		ContentValues header = new ContentValues();
		header.put("version", "1.0");

		postJson(url, params, callback, 1, header);
	}

	public void requestLoginCw0001(HashMap<String, Object> params,
			ObjectCallback callback) {
		String url = ServerConfig.getWeatherUrl() + "CW0001";

		ContentValues contentValues = new ContentValues(1);
		contentValues.put("version", "1.0");

		postJson(url, params, callback, 1,
				contentValues);
	}
	
	/** 
	 * 获取登录配置信息
	 * */
	public void requestLoginConfig(HashMap<String, Object> params,
			ObjectCallback callback) {
		// The URL is used exactly as returned, with no service code appended.
		String url = ServerConfig.getWebCodeTagUrl();
		
	   postJson(url, params, callback, 1,
				null);
	}


	/**
	 * Login web code response parser.
	 * */
	private class LoginResponseParser extends RequestHelper {

		protected LoginResponseParser() {
			super();
		}

		@Override
		protected JSONObject parseResponse(String response, int taskType) {

			return parseJson(response);
		}
	}
}
