/*
 * Stand-in for org.apache.cordova.CordovaWebViewClient of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. It tells the host (CordovaInterface.onMessage) when a page
 * starts, finishes or fails ("onReceivedError" with a JSONObject of errorCode, description, url),
 * keeps whitelisted links in the web view and hands other links (tel:, other sites) to Android.
 */
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CordovaWebViewClient extends WebViewClient {
	private static final String TAG = "CordovaWebViewClient";

	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (appView.getWhitelist() != null && appView.getWhitelist().isUrlWhiteListed(url)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			cordova.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.e(TAG, "Error loading url " + url, e);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		cordova.onMessage("onPageStarted", url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		cordova.onMessage("onPageFinished", url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		LOG.d(TAG, "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
		JSONObject data = new JSONObject();
		try {
			data.put("errorCode", errorCode);
			data.put("description", description);
			data.put("url", failingUrl);
		} catch (JSONException e) {
			LOG.e(TAG, "onReceivedError", e);
		}
		cordova.onMessage("onReceivedError", data);
	}
}
