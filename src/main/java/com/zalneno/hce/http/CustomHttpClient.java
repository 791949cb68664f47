package com.zalneno.hce.http;

import android.content.Context;

import com.loopj.android.http.a_2;
import com.loopj.android.http.b;
import com.loopj.android.http.n;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * http收发器
 */
public class CustomHttpClient extends a_2{

	private static CustomHttpClient sInstance = new CustomHttpClient();
	
	public static CustomHttpClient getInstance(){
		return sInstance;
	}

	@Override
	protected b a(DefaultHttpClient client, HttpContext context, HttpUriRequest request, String contentType, n responseHandler, Context androidContext) {
		return new ContentPostRequest(client, context, request, responseHandler);
	}

}
