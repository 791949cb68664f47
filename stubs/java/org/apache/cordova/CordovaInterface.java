/*
 * Stand-in for org.apache.cordova.CordovaInterface of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves: what a plugin and the web view ask of their host (an
 * activity or a fragment).
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
	/** Starts an activity whose result goes to the plugin's onActivityResult. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	/** A message from the web view (for example "onReceivedError"); the return value is unused here. */
	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}
