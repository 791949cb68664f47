/*
 * Account and profile requests: three methods append a ZF code to ServerConfig.getPayPlatformUrl()
 * and post with the caller's header, using tags 1, 2 and 3. The card application request posts to
 * a fixed absolute URL instead. ProfileResponseParser parses each reply with parseJson, whatever
 * the tag.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;
import android.util.Log;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileAgent extends BaseAgent {
	
	public ProfileAgent() {
		helper = new ProfileResponseParser();
	}

	/**
	 * 查询账户余额
	 * 
	 * */
	public void requestZf0001(HashMap<String, Object> params, ContentValues header, ObjectCallback callback) {
		// The arguments here come in the order params, header, callback, while the other agents
		// take params, callback, header.
		String url = ServerConfig.getPayPlatformUrl() + "ZF0001";

		postJson(url, params, callback, 1, header);
	}
	
	/**
	 * 账户查询
	 * 
	 * */
	public void requestZf0002(HashMap<String, Object> params, ContentValues header, ObjectCallback callback) {
		String url = ServerConfig.getPayPlatformUrl() + "ZF0002";

		postJson(url, params, callback, 2, header);
	}
	
	/**
	 * 请求个人中心基本信息。
	 * 
	 * */
	public void getProfile(HashMap<String, Object> params, ContentValues header, ObjectCallback callback) {
		Log.d("BaseAgent", "Send a request to get profile.");
		String url = ServerConfig.getPayPlatformUrl() + "ZF0003";

		postJson(url, params, callback, 3, header);
	}
	
	/**
	 * 市民卡申领
	 * */
	public void requestCardSocial(HashMap<String, Object> params, ContentValues header, ObjectCallback callback) {
		// The URL is written out in full instead of being read from ServerConfig, so switching the
		// server configuration leaves this request's target unchanged.
		String url = "http://service.example/center_cardSocial2/service/CW0710";
		
		postJson(url, params, callback, 0, header);
	}

	/**
	 * Profile response parser.
	 * */
	private class ProfileResponseParser extends RequestHelper {

		protected ProfileResponseParser() {
			super();
		}

		@Override
		protected JSONObject parseResponse(String response, int taskType) {
			
			return parseJson(response);
		}
	}
}
