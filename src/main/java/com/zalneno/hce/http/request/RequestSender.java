/*
 * Sends one RequestContent through the shared HTTP client and reports results to a
 * ResponseCallback. The network is checked first; when it is down, the callback gets a made-up
 * ProtocolResponse with a message on the calling thread and nothing is sent. Otherwise the POST
 * goes out with a ResponseHandler that holds this sender, the content and the callback.
 */
package com.zalneno.hce.http.request;

import android.content.Context;

import com.zalneno.hce.http.CustomHttpClient;
import com.zalneno.hce.http.ResponseHandler;
import com.zalneno.hce.utils.NetworkUtils2;
import com.loopj.android.http.RequestHandle;

/**
 * 请求执行器
 */
public class RequestSender {

	private Context context = null;
	private ResponseCallback callback = null;
	private RequestHandle handle = null;
	private RequestContent request = null;
	private boolean cancelled = false;

	public RequestSender(Context context, ResponseCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public RequestContent getRequest() {
		return request;
	}

	public ResponseCallback getCallback() {
		return this.callback;
	}

	/**
	 * 发送请求
	 * @param content
	 */
	public void send(RequestContent content) {
		// 检测网络
		if (!NetworkUtils2.isNetworkAvailable(context)) {
			if (callback != null) {
				ProtocolResponse fakeResponse = new ProtocolResponse();
				if (content != null) {
					// Copying the tag lets the callback tell which request failed.
					fakeResponse.setTag(content.getTag());
				}
				fakeResponse.setMessage("网络不可用，请确认网络。");
				callback.reportBackContent(fakeResponse);
			}
			return;
		}
		// With the network up and null content, nothing is sent and the callback is not called.
		if (content != null) {
			this.request = content;
			// 发送请求
			handle = CustomHttpClient.getInstance().post(request.getUrl(), new ResponseHandler(this, content, callback));
		}
	}// end method

}
