/*
 * Describes one request: where it goes, its HTTP headers, and a body made on demand by a
 * RequestBuilder. A tag and a free data object travel with it for the response side. Every
 * instance starts with a JSON Content-Type header.
 */
package com.zalneno.hce.http.request;

import com.zalneno.hce.utils.Contants;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求内容对象
 */
public class RequestContent {
	//对请求体内容的构造
	private RequestBuilder builder = null;
	//请求的地址
	private String baseUrl = Contants.baseUrl;
	//起始的任务地址
	private String path = null;
	//请求正文
	private String body = null;
	private String tag = null;
	
	private Object data = null;
	
	//请求正文的默认字符集
	private String requestCharset = "UTF-8";
	//Http Response的默认字符集
	private String responseCharset = "UTF-8";

	private Map<String, String> headers = null;

	private Contants.CryptoTyepEnum cryptoType = Contants.CryptoTyepEnum.none;

	private Contants.ContentTypeEnum contentType = Contants.ContentTypeEnum.json;

	public RequestContent(){
		addHeader("Content-Type","application/json");
	}
	
	/**
	 * Calling this() first keeps the default Content-Type header.
	 */
	public RequestContent(RequestBuilder builder,String baseUrl,String path){
		this();
		this.builder = builder;
		this.baseUrl = baseUrl;
		this.path = path;
	}
	
	public String getRequestCharset() {
		return requestCharset;
	}

	public String getResponseCharset() {
		return responseCharset;
	}

	/**
	 * Adds exactly one slash when path lacks one, e.g. base + pay or /pay gives base/pay; a
	 * trailing slash on base is not removed, so base/ + /pay gives base//pay.
	 */
	public String getUrl() {
		String realUrl = baseUrl;
		if (path != null) {
			if (path.startsWith("/")) {
				realUrl += path;
			} else {
				realUrl += "/" + path;
			}
		}

		return realUrl;
	}

	/**
	 * Null without a builder; otherwise a fresh build each call, so default head values are read
	 * again.
	 */
	public String getBody() {
		if(builder != null){
			return (String) builder.build();
		}
		return null;
	}
	
	public String getTag(){
		return tag;
	}

	public void setTag(String tag){
		this.tag = tag;
	}
	
	public Object getData(){
		return data;
	}

	public void setData(Object data){
		this.data = data;
	}
	
	public Map<String, String> getHeaders() {
		return headers;
	}

	public void addHeader(String key, String value) {
		// Blank or null keys are ignored; a repeated key replaces the earlier value, and the
		// HashMap gives no header order.
		if(key == null || "".equals(key.trim())){
			return;
		}
		if(headers == null){
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}

	public Contants.CryptoTyepEnum getCryptoType() {
		return cryptoType;
	}

}
