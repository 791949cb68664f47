/*
 * Sends car-owner and related requests as JSON POSTs: each public method appends a fixed service
 * code to a base URL from ServerUrls and hands that URL, the caller's params and callback, an
 * integer tag and a null header to postJson. The constructor installs CarResponseParser as the
 * inherited helper, and that parser treats every reply the same way whatever the tag. No method
 * keeps state between calls, so results reach the caller only through the callback.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.ServerUrls;

import java.util.HashMap;

import org.json.JSONObject;

public class CarAgent extends BaseAgent {
	
	public CarAgent() {
		// The helper is assigned here so that it already holds this agent's parser when the first
		// request method is called.
		helper = new CarResponseParser();
	}
	
	/**
	 * 车主服务-停车券列表查询/停车费结算交易查询
	 * */
	public void getCarInfo(HashMap<String, Object> params, ObjectCallback callback){
		// The base and the code are joined with nothing in between, e.g. CARDS_URL followed
		// directly by CAR0008, so any separator must already end the base.
		String url = ServerUrls.CARDS_URL + "CAR0008";
		
		postJson(url, params, callback, 1, null);
	}
	
	/**
	 * 车主服务-车牌登记
	 * */
	public void saveCarInfo(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.CARDS_URL + "CAR0009";
		
		postJson(url, params, callback, 1, null);
	}
	
	/**
	 * The COM requests all share one shape: COMMENT_URL plus the numbered code, tag 2 and no
	 * header; only the code differs.
	 */
	public void requestCommon0001(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0001";
		postJson(url, params, callback, 2, null);
	} 
	
	public void requestCommon0002(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0002";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0003(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0003";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0005(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0005";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0007(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0007";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0009(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0009";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0010(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0010";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0011(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0011";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0012(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0012";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestCommon0013(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerUrls.COMMENT_URL + "COM0013";
		postJson(url, params, callback, 2, null);
	}
	
	public void requestSmap0008(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		// Uses MIDDLEEXAM_URL as its base instead of COMMENT_URL, with the same tag 2 as the COM
		// requests.
		String url = ServerUrls.MIDDLEEXAM_URL + "SMAP008";
		postJson(url, params, callback, 2, null);
	}

	/**
	 * Car web code response parser.
	 * */
	private class CarResponseParser extends RequestHelper {

		protected CarResponseParser() {
			super();
		}

		@Override
		protected JSONObject parseResponse(String response, int taskType) {
			
			// taskType is not read, so every response is parsed by the same parseJson call,
			// whatever tag its request used.
			return parseJson(response);
		}
	}

}
