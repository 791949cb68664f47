/*
 * User-service requests: every method posts to ServerConfig.getUserServiceUrl() plus a CW code,
 * each with its own integer tag, through postJson. Two methods choose the code at run time: one
 * from the configured city, the other from a boolean flag that also picks the tag. Most methods
 * that take a header pass it through, while requestCw0029, requestCw0032 and requestCw0037 take no
 * header and send null. ServiceResponseParser parses each reply with parseJson and does not look
 * at the tag.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class ServiceAgent extends BaseAgent {
	
	public ServiceAgent() {
		helper = new ServiceResponseParser();
	}

	/**
	 * 读取全部卡片、个人中心资讯等显示配置
	 * */
	public void requestCw0020(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0020";

        postJson(url, params, callback, 1, header);
	}
	
	/**
	 * 气象服务更新接口
	 * */
	public void requestCw0029(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getUserServiceUrl() + "CW0029";

        // Across this agent the tags cover every value from 0 to 11. Tag 7 is shared by CW0006 and
        // CW0031, and tag 0 by CW0032 and CW0037.
        postJson(url, params, callback, 9, null);
	}
	
	/**
	 * 默认城市请求 CW0024，其他城市请求 CW0019
	 * */
	public void requestCw0019Or0024(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		
		// The city is read at call time: when AppConfig.city is CITYLIST.DEFAULT the request goes
		// to the user-service base plus CW0024, otherwise to CW0019. Both cases use tag 8.
		String strUrl = AppConfig.city == AppConfig.CITYLIST.DEFAULT ? "CW0024" : "CW0019";
		String url = ServerConfig.getUserServiceUrl() + strUrl;

        postJson(url, params, callback, 8, header);
	}
	
	/**
	 * 获取房屋交易服务
	 * */
	public void requestCw0006(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0006";

        postJson(url, params, callback, 7, header);
	}
	
	/**
	 * 获取房屋租赁服务
	 * */
	public void requestCw0031(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0031";

        postJson(url, params, callback, 7, header);
	}
	
	/**
	 * 获取乘公交地铁出行信息
	 * */
	public void requestCw0030(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0030";
		
        postJson(url, params, callback, 11, header);
	}
	
	/**
	 * 获取天气服务
	 * */
	public void requestCw0021(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0021";

        postJson(url, params, callback, 2, header);
	}
	
	/**
	 * 租房看房列表信息
	 * */
	public void requestCw0023(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0023";

        postJson(url, params, callback, 3, header);
	}
	
	/**
	 * 交通信息，路况信息
	 * */
	public void requestCw0028(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0028";

        postJson(url, params, callback, 10, header);
	}
	
	/**
	 * 短信接口
	 * */
	public void requestCw0003(HashMap<String, Object> params, ObjectCallback callback, ContentValues header){
		String url = ServerConfig.getUserServiceUrl() + "CW0003";

        postJson(url, params, callback, 4, null);
	}
	
	/***
	 * 地铁实时信息或外出就医查询
	 * */
	public void requestCw0025Or0002(HashMap<String, Object> params, boolean isSubway, ObjectCallback callback, ContentValues header){
		/**地铁或就医*/
		int code;
		String strUrl;
		// Worked case: isSubway true gives CW0025 with tag 6, and false gives CW0002 with tag 5,
		// so the tag always follows the chosen code.
		if(isSubway){
			code = 6;
			strUrl = "CW0025";
		}else{
			code = 5;
			strUrl = "CW0002";
		}
		String url = ServerConfig.getUserServiceUrl() + strUrl;

        postJson(url, params, callback, code, header);
	}
	
	/**
	 * 界面配置接口
	 * */
	public void requestCw0032(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getUserServiceUrl() + "CW0032";

        postJson(url, params, callback, 0, null);
	}
	
	/**
	 * 我要问政接口
	 * */
	public void requestCw0037(HashMap<String, Object> params, ObjectCallback callback){
		String url = ServerConfig.getUserServiceUrl() + "CW0037";

        postJson(url, params, callback, 0, null);
	}
	/**
	 * Service web code response parser.
	 * */
	private class ServiceResponseParser extends RequestHelper {

		protected ServiceResponseParser() {
			super();
		}

		@Override
		protected JSONObject parseResponse(String response, int taskType) {
			
			// taskType is ignored, so the different tags chosen above make no difference to how
			// the body is parsed here.
			return parseJson(response);
		}
	}
}
