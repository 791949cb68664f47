package com.dc.statistic.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Body of a request built field by field.
 */
public class RequestContentTemplate {

	private Map<String, Object> body = new LinkedHashMap<String, Object>();

	public void appendBody(String key, Object value) {
		body.put(key, value);
	}
}
