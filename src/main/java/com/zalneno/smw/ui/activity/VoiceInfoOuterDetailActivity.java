/*
 * Shows a web page whose address comes from the "url" intent extra, in a WebView with JavaScript,
 * zoom and file access enabled, and file-URL access to other file or universal origins disabled.
 * With no url, the activity finishes at once. Links clicked on the page are loaded through
 * MyWebViewClient.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VoiceInfoOuterDetailActivity extends Activity {

	private WebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageLoader.getInstance().stop();
		setContentView(ResourceHelper.getInstance(this).getLayout("voice_infor_outer_detail_layout"));
		String url = getUrlExtra();
		if (url != null){
			setupWebView(url);
		}
		else {
			//关闭当前Activity,当前页面无任何功能使用价值.
			finish();
		}
	}

	/**
	 * Returns null when there is no intent or no "url" extra, and onCreate then finishes.
	 */
	private String getUrlExtra(){
		Intent intent = getIntent();
		String url = null;
		if (intent != null){
			url = intent.getStringExtra("url");
		}
		return url;
	}
	
	private void setupWebView(String url){
		webView = (WebView) findViewById(ResourceHelper.getInstance(this).getId("content_webview"));
		WebSettings mWebSettings = webView.getSettings();
		
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Plain file access stays on, while pages loaded from file URLs cannot reach other files
		// or origins.
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAllowFileAccessFromFileURLs(false);
		mWebSettings.setAllowUniversalAccessFromFileURLs(false);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setSavePassword(false);
		mWebSettings.setBuiltInZoomControls(true);
		
		webView.setWebViewClient(new MyWebViewClient());
		
		webView.loadUrl(url);
	}
	
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A non-empty URL with no "/" (for example "about:blank") returns false so the WebView
			// handles it itself; any other URL, including null or empty, is loaded in this same
			// view and reported as handled.
			if (url != null && !"".equals(url) && url.indexOf("/") < 0) {
				return false;
			}
			try {
				view.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}
