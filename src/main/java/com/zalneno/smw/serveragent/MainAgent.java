/*
 * Main-screen and service-catalogue requests: each method picks a base URL from ServerConfig
 * (mobile operation, CSP service, getMServiceModelUrl, getMServiceModelUrlAlias or UGC), appends a
 * CW code and posts through postJson with an integer tag. Most take a params map built by the
 * caller. CW0303 and CW0301 build their map from String arguments, and CW0302 builds its header
 * from a ticket. The same code can reach different bases, so the method called, not the code,
 * decides the endpoint. MainResponseParser parses every reply with parseJson, ignoring the tag.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class MainAgent extends BaseAgent {

	public MainAgent() {
		helper = new MainResponseParser();
	}
	
	/**
	 * 请求版本更新
	 * */
	public void requestCw0201(HashMap<String, Object> params, ObjectCallback callback) {
		String url = ServerConfig.getMobileOperationUrl() + "CW0201";

		postJson(url, params, callback, 1, null);
	}

	/**
	 * 获取类别热点、收藏等服务信息
	 * */
	public void requestCw0505(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getCspServiceUrl() + "CW0505";	
		postJson(url, params, callback, 3, null);
	}
	
	/**
	 * 获得服务到市民通用接口 CW
	 * */
	public void requestCw0134(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getCspServiceUrl() + "CW0134";
	    
	    postJson(url, params, callback, 4, null);
	}
	
	/**
	 * 新添加或取消一个自定义服务到根类别接口
	 * @param params
	 * @param callback
	 */
	public void requestCw0135(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getCspServiceUrl() + "CW0135";
	    
	    postJson(url, params, callback, 5, null);
	}
	
	/**
	 * 获取根类别信息接口
	 * @param params
	 * @param callback
	 */
	public void requestCw0136(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getCspServiceUrl() + "CW0136";
	    
	    postJson(url, params, callback, 6, null);
	}
	
	/**
	 * 获取频道接口
	 * @param params
	 * @param callback
	 * @param header
	 */
	public void requestCw0101Values(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		// The caller's header is forwarded unchanged; calls without a header elsewhere in this
		// class pass null in that position.
		String url = ServerConfig.getMServiceModelUrlAlias() + "CW0101";
		postJson(url, params, callback, 2, header);
	}
	
	/**
	 * 频道内容接口 CW0102
	 * */
	public void requestCw0102(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getMServiceModelUrlAlias() + "CW0102";

		postJson(url, params, callback, 2, null);
	}
	
	/**
	 * 获取全部频道接口 CW0201
	 * */
	public void requestCw0201Alt(HashMap<String, Object> params, ObjectCallback callback){
		// Same code as requestCw0201, but it goes to the getMServiceModelUrlAlias base with tag 2
		// instead of the mobile-operation base with tag 1.
		String url = ServerConfig.getMServiceModelUrlAlias() + "CW0201";

       postJson(url, params, callback, 2, null);
	}
	
	/**
	 * 获取关键词服务 CW0403
	 * */
	public void requestCw0403(HashMap<String, Object> params, ObjectCallback callback){
		// Uses getMServiceModelUrl(), not the Alias variant used by the channel calls above, and
		// is the only request in this class with tag 7.
		String url = ServerConfig.getMServiceModelUrl() + "CW0403";

        postJson(url, params, callback, 7, null);
	}

	/**
	 * 关键字搜索接口
	 * */
	public void requestCw0404(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getMServiceModelUrl() + "CW0404";
	    
	    postJson(url, params, callback, 2, header);
	}
	
	/**
	 * 获取指定服务概览信息接口
	 * */
	public void requestCw0303(ObjectCallback callback, String serviceId){
		String url = ServerConfig.getCspServiceUrl() + "CW0303";
		// The map is created anew on each call and holds only evaluateId, set from serviceId; a
		// null serviceId is stored as null, because HashMap accepts null values.
		HashMap<String, Object> params = new HashMap<String, Object>();	
		params.put("evaluateId", serviceId);
		
		postJson(url, params, callback, 0, null);
	}
	
	/**
	 * 获取类别下服务列表信息
	 * @param callback
	 * @param categoryId
	 */
	public void requestCw0301(ObjectCallback callback, String categoryId, String pageIndex,
			String pageSize, String pageIndex2, String pageSize2, String sortType){
		String url = ServerConfig.getCspServiceUrl() + "CW0301";
		HashMap<String, Object> params = new HashMap<String, Object>();	
		// The categoryId argument is sent under the key serviceId, and level is always the string
		// 1. The two page pairs and sortType are passed through untouched as strings.
		params.put("serviceId", categoryId);
		params.put("level", "1");
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("pageIndex2", pageIndex2);
		params.put("pageSize2", pageSize2);
		params.put("sortType", sortType);

		postJson(url, params, callback, 0, null);
	}
	
	/**
	 * 获取指定服务评论接口
	 * @param callback
	 * @param params
	 * @param ticketCode
	 */
	public void requestCw0302(ObjectCallback callback, HashMap<String, Object> params, String ticketCode){
		// The header has a single entry, current_access_ticket, which carries ticketCode; the
		// capacity of 1 is only a sizing hint.
		ContentValues header = new ContentValues(1);
		header.put("current_access_ticket", ticketCode);
		String url = ServerConfig.getCspServiceUrl() + "CW0302";

		postJson(url, params, callback, 0, header);
	}
	
	/**
	 * 获取应用市场的类别列表接口
	 * @param callback
	 * @param params
	 */
	public void requestCw0003Main(ObjectCallback callback, HashMap<String, Object> params){
		String url = ServerConfig.getCspServiceUrl() + "CW0003";

		postJson(url, params, callback, 0, null);
	}
	
	/**
	 * 获得城市配置信息
	 * */
	public void requestCw0012(HashMap<String, Object> params, ObjectCallback callback){
		// CW0012 and CW0011 go to the getUgcUrl base, while the other requests in this class use
		// the service or model bases.
		String url = ServerConfig.getUgcUrl() + "CW0012";

		postJson(url, params, callback, 0, null);
	}
	
	/**
	 * 获得所属自动分派账号接口
	 * @param params
	 * @param callback
	 */
	public void requestCw0011(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getUgcUrl() + "CW0011";

		postJson(url, params, callback, 0, null);
	}
	
	/**
	 * 提交问题或问政接口
	 * @param params
	 * @param callback
	 */
	public void requestCw0701(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getCspServiceUrl() + "CW0701";
	    
	    postJson(url, params, callback, 2, header);
	}
	
	/**
	 * 获取个性化收藏
	 * @param params
	 * @param callback
	 * @param header
	 */
	public void requestCw0137(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getCspServiceUrl() + "CW0137";
	    postJson(url, params, callback, 0, header);
	}

	/**
	 * Main web code response parser.
	 * */
	private class MainResponseParser extends RequestHelper {

		protected MainResponseParser() {
			super();
		}

		@Override
		protected JSONObject parseResponse(String response, int taskType) {
			
			return parseJson(response);
		}
	}
}
