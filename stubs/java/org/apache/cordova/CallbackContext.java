/*
 * Stand-in for org.apache.cordova.CallbackContext of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. It answers one exec call of the page: the result goes back
 * to the page's callback through the web view (cordova.callbackFromNative). A context answers once;
 * later results are dropped. disable() stops it answering and enable() lets it answer again, so a
 * plugin can keep a context for a result that comes later.
 */
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
	private static final String LOG_TAG = "CordovaCallbackContext";

	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished = false;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void enable() {
		finished = false;
	}

	public void disable() {
		finished = true;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (finished) {
				LOG.w(LOG_TAG, "Result dropped, callback " + callbackId + " is finished or disabled");
				return;
			}
			finished = true;
		}
		if (webView != null) {
			webView.sendPluginResult(pluginResult, callbackId);
		}
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

	public void error(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

	public void error(int message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
