/*
 * Single callback through which a RequestSender reports a ProtocolResponse, including the one made
 * up for a missing network.
 */
package com.zalneno.hce.http.request;

/**
 * 回调接口声明
 */
public interface ResponseCallback {

	public void reportBackContent(ProtocolResponse responseContent);

}
