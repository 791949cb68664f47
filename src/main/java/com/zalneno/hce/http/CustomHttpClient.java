/*
 * A single shared async client whose only change is that every request it creates is a
 * ContentPostRequest, so POSTs get their headers and body from the handler's RequestContent.
 */
package com.zalneno.hce.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * http收发器
 */
public class CustomHttpClient extends AsyncHttpClient{

	/**
	 * Created eagerly when the class loads; callers share one client and its settings.
	 */
	private static CustomHttpClient sInstance = new CustomHttpClient();
	
	public static CustomHttpClient getInstance(){
		return sInstance;
	}

	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext context, HttpUriRequest request, String contentType, ResponseHandlerInterface responseHandler, Context androidContext) {
		return new ContentPostRequest(client, context, request, responseHandler);
	}

}
