/*
 * Fills a POST request with headers and a body just before it is sent, taking both from the
 * RequestContent that a ResponseHandler carries. The constructor takes that content only from a
 * ResponseHandler. Other handlers, and requests that are not POSTs, go out unchanged.
 */
package com.zalneno.hce.http;

import com.zalneno.hce.http.request.RequestContent;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 请求内容修改对象
 */
public class ContentPostRequest extends AsyncHttpRequest{

	/**
	 * Kept so it can be cast to HttpPost during pre-processing.
	 */
	private final HttpUriRequest request;
	private RequestContent content = null;


	/**
	 * 构建，并从响应处理器中取出请求内容
	 */
	public ContentPostRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest req, ResponseHandlerInterface responseHandler) {
		super(client, context, req, responseHandler);
		request = req;
		if (responseHandler != null && responseHandler instanceof ResponseHandler) {
			content = ((ResponseHandler) responseHandler).getRequestContent();
		}
	}

	@Override
	public void onPreProcessRequest(AsyncHttpRequest handler) {
		if (content != null && request instanceof HttpPost) {
			HttpPost hpost = (HttpPost) request;
			StringEntity se = null;
			// 设置头信息
			Map<String, String> headers = content.getHeaders();
			if (headers != null && headers.entrySet() != null) {
				for (Map.Entry<String, String> item : headers.entrySet()) {
					if (item != null) {
						// Added on top of any headers already on the request, so duplicate names
						// can go out twice.
						hpost.addHeader(item.getKey(), item.getValue());
					}
				}
			}
			// 设置主体内容
			String realBody = content.getBody();
			System.out.println("htpp:url="+content.getUrl());
			System.out.println("http:request="+realBody);
			try {
				// On an unsupported charset the entity stays null and null is set, so the POST
				// goes without a body.
				se = new StringEntity(realBody, content.getRequestCharset());
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			hpost.setEntity(se);
		}
	}

}
