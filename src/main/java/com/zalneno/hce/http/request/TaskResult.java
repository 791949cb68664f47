/*
 * Pairs the RequestSender that issued a request with the ProtocolResponse it got, both set once in
 * the constructor.
 */
package com.zalneno.hce.http.request;

/**
 * 任务执行结果
 */
public class TaskResult {

	private RequestSender sender = null;
	private ProtocolResponse response = null;

	public TaskResult(RequestSender sender,ProtocolResponse response) {
		this.sender = sender;
		this.response = response;
	}

	public RequestSender getSender() {
		return sender;
	}

	public ProtocolResponse getResponse() {
		return response;
	}

}
