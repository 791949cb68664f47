/*
 * Stand-in for org.apache.cordova.CordovaChromeClient of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. It passes the page's load progress to the web view's top
 * bar.
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CordovaChromeClient extends WebChromeClient {
	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		appView.showProgress(newProgress);
	}
}
