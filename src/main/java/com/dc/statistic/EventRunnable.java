/*
 * Delivers one statistics record. run() logs it through StatisticProxy and posts it at once when
 * real-time upload is on; when upload is off or the post fails, it appends the record to the log
 * file through StaLogFileRunnable.save. The static upload() is also what StaLogFileRunnable uses
 * to replay saved records, so both paths share the same success rule.
 */
package com.dc.statistic;

import android.content.Context;
import android.util.Log;

import com.dc.statistic.common.HttpRequestEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one statistics record. With real-time upload on it is posted at once; when that is off or
 * the post fails, the record is kept in the log file for StaLogFileRunnable to send later.
 */
public class EventRunnable implements Runnable {

	private static final String TAG = "EventRunnable";
	/**
	 * Ten seconds, applied to both connecting and reading in upload().
	 */
	private static final int TIMEOUT = 10 * 1000;

	private HttpRequestEntity reqEntity;

	/**
	 * The context is not kept; only the record is stored.
	 */
	public EventRunnable(Context context, HttpRequestEntity reqEntity) {
		this.reqEntity = reqEntity;
	}

	@Override
	public void run() {
		StatisticProxy proxy = StatisticProxy.getInstance();
		proxy.log("EventRunnable.run", reqEntity.getRequestCode());
		// The order of this check matters: with real-time upload off, upload() is never called and
		// the record goes straight to the file.
		if (proxy.isRealTimeUpload() && upload(reqEntity)) {
			return;
		}
		StaLogFileRunnable.save(reqEntity);
	}

	/**
	 * Posts the parameters as a UTF-8 form. True when the server answers 200 with the body
	 * StatisticProxy.HTTP_RESPONSE_OK.
	 */
	static boolean upload(HttpRequestEntity entity) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// The params map is a LinkedHashMap, so the form lists parameters in the order they
			// were added. A null value gives the key with nothing after it, e.g. {a=1, b=null}
			// becomes "a=1&b=".
			for (Map.Entry<String, String> param : entity.getParams().entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				if (param.getValue() != null) {
					form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			byte[] data = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			// Any status other than 200 counts as failure and the body is not read, so the caller
			// keeps the record.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			StatisticProxy.getInstance().log("EventRunnable.upload", entity.getRequestCode() + " -> " + body);
			// readLine drops line breaks, so a multi-line body is joined into one string before
			// the trimmed comparison.
			return StatisticProxy.HTTP_RESPONSE_OK.equals(body.toString().trim());
		} catch (Exception e) {
			Log.w(TAG, "upload " + entity.getRequestCode() + " failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
