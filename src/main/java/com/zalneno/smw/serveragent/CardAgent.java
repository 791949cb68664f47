/*
 * Points-service requests: each method appends a CW code to ServerConfig.getPointsUrl() and posts
 * the caller's params with no header and a per-method tag of 1, 2 or 0. CardResponseParser,
 * installed in the constructor, ignores the tag and runs parseJson on every response.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class CardAgent extends BaseAgent {
	
	public CardAgent() {
		helper = new CardResponseParser();
	}
	
	//---------------------个人中心金币服务-------------
		/** 积分首页 */
	public void requestCw0101(HashMap<String, Object> params,
			ObjectCallback callback) {
		// The base URL is read from ServerConfig on every call, so a change there takes effect on
		// the next request.
		String url = ServerConfig.getPointsUrl() + "CW0101";
		postJson(url, params, callback,1, null);
	} 
	
	/** 积分流水*/
	public void requestCw0103(HashMap<String, Object> params,
			ObjectCallback callback) {
		String url = ServerConfig.getPointsUrl() + "CW0103";
		postJson(url, params, callback,2, null);
	} 
	
	/** 领取积分*/
	public void requestCw0102(HashMap<String, Object> params,
			ObjectCallback callback) {
		String url = ServerConfig.getPointsUrl() + "CW0102";
		postJson(url, params, callback,0, null);
	} 
	
	/** 获取积分兑换信息*/
	public void requestCw0104(HashMap<String, Object> params,
			ObjectCallback callback) {
		String url = ServerConfig.getPointsUrl() + "CW0104";
		postJson(url, params, callback,0, null);
	} 
	
	//----------------------个人中心 金币---------
	/** Card web code response parser. */
	private class CardResponseParser extends RequestHelper {

		protected CardResponseParser() {
			super();
		}

		@Override
		protected JSONObject parseResponse(String response, int taskType) {
			
			return parseJson(response);
		}
	}

}
