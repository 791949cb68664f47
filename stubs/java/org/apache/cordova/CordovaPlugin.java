/*
 * Stand-in for org.apache.cordova.CordovaPlugin of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. A plugin is made by PluginManager from its class name,
 * given its host (cordova) and web view, and handed the page's calls through execute.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/**
	 * Runs one action the page asked for. Returns false for an action the plugin does not know,
	 * which the page gets back as INVALID_ACTION.
	 */
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** The result of an activity started with CordovaInterface.startActivityForResult; a plugin that starts none keeps this. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
