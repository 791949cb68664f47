/*
 * Wraps service descriptions in body; getBody returns null if it was never set.
 */
package com.zalneno.smw.model;

import java.util.List;

public class ServiceListResponse {

	private List<ServiceInfo> body;

	public List<ServiceInfo> getBody() {
		return body;
	}
}
