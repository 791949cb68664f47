/*
 * Counter starting at 60 for one RequestSender; each decrement lowers it by one, returns the new
 * value, and goes below zero if it keeps being called.
 */
package com.zalneno.hce.http.request;

/**
 * 超时计数器
 */
public class TimeoutCounter {
	
	private int timeout = 60;
	private RequestSender owner = null;

	public TimeoutCounter(RequestSender sender) {
		owner = sender;
	}
	
	public RequestSender getOwner() {
		return owner;
	}

	/**
	 * 计数自减，并返回
	 */
	public int decrementTimeout(){
		timeout--;
		System.out.println("timeout="+timeout);
		return timeout;
	}

}
