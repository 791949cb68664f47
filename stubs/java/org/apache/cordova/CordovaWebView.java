/*
 * Stand-in for org.apache.cordova.CordovaWebView of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves (only Cordova 10+, where the web view is no longer a
 * WebView). A WebView that hosts plugins: the page calls
 * _cordovaNative.exec(service, action, callbackId, argsJson), the call runs on the main thread
 * through the PluginManager, and each result comes back to the page as
 * cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
 * The fork's top bar (displayTopBar) is a thin load-progress bar across the top of the page.
 */
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import java.util.List;

@SuppressWarnings("deprecation")
public class CordovaWebView extends WebView {
	private static final String TAG = "CordovaWebView";

	public PluginManager pluginManager;

	private CordovaInterface cordova;
	private Whitelist internalWhitelist;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Handler handler;
	private ProgressBar topBar;
	private boolean topBarShown = false;

	public CordovaWebView(Context context) {
		super(context);
	}

	public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient,
			List<PluginEntry> pluginEntries, Whitelist internalWhitelist, Whitelist externalWhitelist,
			CordovaPreferences preferences) {
		if (this.cordova != null) {
			throw new IllegalStateException();
		}
		this.cordova = cordova;
		this.internalWhitelist = internalWhitelist;
		pluginManager = new PluginManager(this, cordova, pluginEntries);
		setWebViewClient(webViewClient);
		setWebChromeClient(webChromeClient);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
		pluginManager.init();
	}

	public CordovaWebViewClient makeWebViewClient(CordovaInterface cordova) {
		return new CordovaWebViewClient(cordova, this);
	}

	public CordovaChromeClient makeWebChromeClient(CordovaInterface cordova) {
		return new CordovaChromeClient(cordova, this);
	}

	public Whitelist getWhitelist() {
		return internalWhitelist;
	}

	/**
	 * Loads the URL if the internal whitelist allows it; recreatePlugins drops the plugins made
	 * for the page before.
	 */
	public void loadUrlIntoView(String url, boolean recreatePlugins) {
		if (recreatePlugins && pluginManager != null) {
			pluginManager.init();
		}
		if (url == null) {
			LOG.e(TAG, "loadUrlIntoView: no URL");
			return;
		}
		if (!url.startsWith("javascript:") && internalWhitelist != null && !internalWhitelist.isUrlWhiteListed(url)) {
			LOG.w(TAG, "URL not on the whitelist (config.xml <access>), not loaded: " + url);
			return;
		}
		loadUrl(url);
	}

	/** The page gets Cordova's "pause" event; without keepRunning its timers stop too. */
	public void handlePause(boolean keepRunning) {
		sendJavascript("cordova.fireDocumentEvent('pause');");
		if (!keepRunning) {
			pauseTimers();
		}
	}

	public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
		resumeTimers();
		sendJavascript("cordova.fireDocumentEvent('resume');");
	}

	/** The fork's handler of the hosting screen; kept for the host, the stand-in posts nothing to it. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void displayTopBar(boolean show) {
		topBarShown = show;
		if (show && topBar == null) {
			topBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			topBar.setMax(100);
			int height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
			addView(topBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		}
		if (topBar != null) {
			topBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** Load progress from CordovaChromeClient; the top bar shows it while loading and hides at 100. */
	void showProgress(int progress) {
		if (topBar == null || !topBarShown) {
			return;
		}
		topBar.setProgress(progress);
		topBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
	}

	/** Sends a plugin's result to the page callback with this id. */
	public void sendPluginResult(PluginResult result, String callbackId) {
		int status = result.getStatus();
		boolean success = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
		sendJavascript("cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + "," + success + ","
				+ status + ",[" + result.getEncodedMessage() + "],false);");
	}

	/** Runs the statement in the page on the main thread; a page without cordova.js ignores it. */
	public void sendJavascript(String statement) {
		final String js = "try{" + statement + "}catch(e){console.log('cordova: '+e);}";
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}

	public final class ExposedJsApi {
		@JavascriptInterface
		public String exec(final String service, final String action, final String callbackId, final String arguments) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (pluginManager != null) {
						pluginManager.exec(service, action, callbackId, arguments);
					}
				}
			});
			return "";
		}
	}
}
