/*
 * Builds a JSON request envelope with a "head" object and a "body" entry. The body is the body
 * parameters serialized to a JSON string, so it is nested as a string rather than as an object. A
 * raw body string replaces them when set. Default head entries are written again on every build.
 */
package com.zalneno.hce.http.request;

import com.zalneno.hce.session.AppSession;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求内容构造器
 */
public class RequestBuilder {

	private Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();
	
	private Map<String, Object> headParams = new LinkedHashMap<String, Object>();
	
	private Contants.CryptoTyepEnum cryptoType = Contants.CryptoTyepEnum.none;
	
	private Contants.ContentTypeEnum contentType = Contants.ContentTypeEnum.json;

	/**
	 * 设置传入的正文，不集成到body-params中去
	 */
	private String rawBody  = null;

	/**
	 * 内容签名标志位
	 */
	private boolean signed = false;
	
	/**
	 * 版本号启用标志位
	 */
	private boolean versionEnabled = true;
	
	/**
	 * head启用标志位
	 */
	private boolean headerEnabled = true;
	
	/**
	 * Example: with body param card=x the result is {"head":{...},"body":"{\"card\":\"x\"}"}, and
	 * the head/body order is not fixed because the envelope is a HashMap.
	 */
	public Object build(){
		Gson gson = new Gson();
		addDefaultHeaders();
		Map<String, Object> jsonParams = new HashMap<String, Object>();
		jsonParams.put(Contants.PROTOCOL_CONTEN_KEY.head.name(), headParams);
		
		if (rawBody == null){
			String bodyString = gson.toJson(bodyParams);
			System.out.println("RequestContentTemplate:bodyString="+bodyString);
			jsonParams.put(Contants.PROTOCOL_CONTEN_KEY.body.name(), bodyString);
		}else{
			jsonParams.put(Contants.PROTOCOL_CONTEN_KEY.body.name(), rawBody);
		}
		
		return gson.toJson(jsonParams);
	}
	
	/**
	 * 添加参数
	 * @param key
	 * @param value
	 */
	public void addBodyParam(String key,Object value){
		// Null keys or values are silently dropped; a repeated key replaces the value but keeps
		// its first position, since LinkedHashMap keeps insertion order.
		if (key == null || value == null){
			return;
		}

		if(bodyParams == null){
			bodyParams = new LinkedHashMap<String,Object>();
		}
		bodyParams.put(key, value);
	}

	/**
	 * Overwrites the same keys on every build, so repeated builds add no duplicates and pick up
	 * the current session token; version is left out when versionEnabled is false.
	 */
	protected void addDefaultHeaders() {
		if (headParams == null) {
			headParams = new LinkedHashMap<String, Object>();
		}
		headParams.put(Contants.PROTOCOL_REQ_HEAD.appid.name(), "YOUR_APP_ID");
		headParams.put(Contants.PROTOCOL_REQ_HEAD.sessionid.name(), AppSession.getInstance().getToken());
		if(versionEnabled)
			headParams.put(Contants.PROTOCOL_REQ_HEAD.version.name(), "1.0");
		headParams.put(Contants.PROTOCOL_REQ_HEAD.os.name(), "and");
		headParams.put(Contants.PROTOCOL_REQ_HEAD.appver.name(), StringUtils.placeholderText);
		headParams.put(Contants.PROTOCOL_REQ_HEAD.uuid.name(), StringUtils.defaultText);
	}

}
