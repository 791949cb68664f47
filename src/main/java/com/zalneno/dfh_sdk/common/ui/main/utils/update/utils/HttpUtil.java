/*
 * Sends signed POST requests through one shared Apache HttpClient and turns transport failures
 * into MyHttpException codes. getHttpClient builds the client on first use and counts callers.
 * postRequest pairs that call with releaseClient in a finally block; when the count returns to
 * zero, the connection manager is shut down and the client dropped, so the next request builds a
 * new one. Both counting methods synchronize on the class. A non-200 reply is not an exception:
 * postRequest returns a fixed failure text instead.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update.utils;

import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.Constants;
import com.zalneno.smw.utils.CryptoUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static HttpClient httpClient;
	private static Gson gson;
	static {
		gson = new Gson();
	}
	
    /**
     * Number of getHttpClient calls not yet matched by releaseClient.
     */
    private static int requestCount=0;
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			final HttpParams httpParams = new BasicHttpParams();

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			HttpProtocolParams
					.setUserAgent(
							httpParams,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
									+ "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// 设置 连接超时和 Socket 超时
			ConnManagerParams.setTimeout(httpParams, 10000);
			// Connect and read timeouts are 10000 ms, like the pool wait set just above.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			httpParams.setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler());
			httpClient = new DefaultHttpClient(conMgr, httpParams);
		}
		// Counts every call, not just the one that creates the client: two overlapping requests
		// raise it to 2, and only the second release shuts the pool down.
		requestCount++;
		return httpClient;
	}

	public static HttpPost buildPost(String buildURL, String xml) {
		final HttpPost post = new HttpPost(buildURL);
		try {
			if (xml != null)
				post.setEntity(new StringEntity(xml, "utf-8"));
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return post;
	}

	public static String postRequest(String url, String orderinfo, String appid, String sign) throws MyHttpException, Exception {
		Map<String, String> headMap = new HashMap<String, String>();
		// sign is sent twice: once passed to CryptoUtils.encrypt with the configured code and key
		// for the head, and once appended as is after the separator.
		final String bindCardSign = CryptoUtils.encrypt(AppConfig.ardCode, sign, AppConfig.signKey);
		headMap.put("appid", AppConfig.ardCode);
		headMap.put("sign", bindCardSign);
		headMap.put("version", "2.0");
		StringBuffer xmlStr = new StringBuffer();

		// Body layout is HEAD_PREFIX, then the head JSON with appid, sign and version 2.0, then
		// BODY_SEPARATOR, the plain sign, and CLOSING.
		xmlStr.append(Constants.HEAD_PREFIX).append(gson.toJson(headMap)).append(Constants.BODY_SEPARATOR).append(sign).append(Constants.CLOSING);
		Log.d("HttpUtil", "发送报文:" + xmlStr.toString() + "\nURL:" + url + orderinfo);
		// The target is url and orderinfo joined with no separator.
		final HttpPost post = buildPost(url + orderinfo, xmlStr.toString());

		final HttpClient httpClient = getHttpClient();
		try {
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			} else {
				// Other statuses abort the request and fall through to the fixed text below, which
				// HttpRequestTask then fails to parse as JSON.
				post.abort();
			}
		} catch (ClientProtocolException e) {
			throw new MyHttpException(MyHttpException.PROTOCOL_EXCEPTION);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			throw new MyHttpException(MyHttpException.NETWORK_ERROR);
		} catch (org.apache.commons.httpclient.ConnectTimeoutException e) {
			throw new MyHttpException(MyHttpException.TIME_OUT);
		} catch (SocketTimeoutException e) {
			throw new MyHttpException(MyHttpException.TIME_OUT);
		} catch (IOException e) {
			// The timeout types are caught first because they are IOException subclasses; any
			// other I/O error maps to 10006, and anything left over maps to TIME_OUT.
			throw new MyHttpException(MyHttpException.IO_EXCEPTION);
		} catch (Exception e) {
			throw new MyHttpException(MyHttpException.TIME_OUT);
		}finally{
			// Runs on every path, including the 200 return, after the body has been read into a
			// string.
			releaseClient();
		}
		return "响应失败,请求终止.";
	}
    /**
     * Must be called once per getHttpClient; at zero the pool is shut down, so a client fetched
     * earlier cannot be used past its matching release.
     */
    public static synchronized void releaseClient(){
        requestCount--;
        if(requestCount==0){
            httpClient.getConnectionManager().shutdown();
            httpClient=null;
        }
        
    }
}
