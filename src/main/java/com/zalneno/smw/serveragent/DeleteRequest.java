/*
 * Apache HttpClient request whose method is DELETE and which, unlike HttpDelete, can carry a
 * request body.
 */
package com.zalneno.smw.serveragent;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * HTTP DELETE 请求，可携带请求体。
 */
public  class DeleteRequest extends HttpEntityEnclosingRequestBase  {
	
	public DeleteRequest(String url) {
		super();
		setURI(URI.create(url));
	}
	
	public DeleteRequest() {
		super();
	}
	
	@Override
	public String getMethod() {
		return "DELETE";
	}
}
