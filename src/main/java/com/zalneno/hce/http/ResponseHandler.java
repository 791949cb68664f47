/*
 * Adapts the async HTTP library's text callbacks to the app's ResponseCallback. Success bodies are
 * parsed with ProtocolResponse.parse. Failures become a bare response whose message is the
 * exception text or the status code. Both paths go through report(), which attaches the stored
 * request's tag and data.
 */
package com.zalneno.hce.http;

import com.zalneno.hce.http.request.ProtocolResponse;
import com.zalneno.hce.http.request.RequestContent;
import com.zalneno.hce.http.request.RequestSender;
import com.zalneno.hce.http.request.ResponseCallback;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 响应处理器：持有请求内容(供 ContentPostRequest 取出正文)，把响应正文解析成 ProtocolResponse，
 * 带上请求的标记和数据后交给回调。请求已取消时不再回调。
 */
public class ResponseHandler extends TextHttpResponseHandler {

	private RequestSender sender = null;
	private RequestContent content = null;
	private ResponseCallback callback = null;

	public ResponseHandler(RequestSender sender, RequestContent content, ResponseCallback callback) {
		// The body is decoded with the charset named by this request's content.
		super(content.getResponseCharset());
		this.sender = sender;
		this.content = content;
		this.callback = callback;
	}

	public RequestContent getRequestContent() {
		return content;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		System.out.println("http:response=" + responseString);
		report(ProtocolResponse.parse(responseString));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		ProtocolResponse response = new ProtocolResponse();
		// The exception text is preferred over the status code; head and body stay null in this
		// case.
		response.setMessage(throwable != null ? throwable.toString() : Integer.toString(statusCode));
		report(response);
	}

	private void report(ProtocolResponse response) {
		// When there is no callback or the sender has been cancelled, the response is dropped
		// without any call.
		if (callback == null || (sender != null && sender.isCancelled())) {
			return;
		}
		response.setTag(content.getTag());
		response.setData(content.getData());
		callback.reportBackContent(response);
	}
}
