package com.dc.statistic.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One upload: the form parameters to post to url, and which kind of record it carries.
 */
public class HttpRequestEntity {

	private String url;
	private String requestCode;
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public HttpRequestEntity(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}
}
