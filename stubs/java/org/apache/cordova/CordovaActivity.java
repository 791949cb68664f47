/*
 * Stand-in for org.apache.cordova.CordovaActivity of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. An activity showing one CordovaWebView under a title bar,
 * and the CordovaInterface of its plugins. onCreate reads res/xml/config.xml (launchUrl, plugins,
 * whitelists, preferences); a subclass then sets the fork's fields, calls init() and loadUrl(url).
 * Of the fork's page options this stand-in applies the title (activityTitle, hidden with
 * isHideTitleBar) and the web view's top bar (isDisplayTopBar); the others (share, collect,
 * comment and telephone buttons, service and publish data) are kept for the subclass but not
 * shown, the fork's title-bar buttons not being part of this stand-in.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {
	private static final String TAG = "CordovaActivity";
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	protected CordovaWebView appView;
	protected CordovaPreferences preferences;
	protected Whitelist internalWhitelist;
	protected Whitelist externalWhitelist;
	protected ArrayList<PluginEntry> pluginEntries;
	protected boolean keepRunning = true;
	protected CordovaPlugin activityResultCallback;

	// Page options of the fork, set by the subclass before init().
	protected String launchUrl;
	protected String activityTitle = "";
	protected boolean isHideTitleBar = false;
	protected boolean isDisplayTopBar = false;
	protected boolean isHideShare = false;
	protected boolean isHideCollect = false;
	protected boolean isHideComment = false;
	protected boolean isHideTelphone = true;
	protected boolean isMicroTopic = false;
	protected boolean fromSelf = false;
	protected boolean isRecommendService = false;
	protected boolean superState = false;
	protected String publishData;
	protected String titleName;
	protected String pageIndex;
	protected String mServiceId;
	protected String mServiceTel;
	protected String serviceProvider;
	protected String serviceSuperUrl;
	protected String serviceSuperImage;
	protected String serviceSuperNav;
	protected String serviceSuperShareDes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfig();
	}

	protected void loadConfig() {
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(this);
		preferences = parser.getPreferences();
		preferences.setPreferencesBundle(getIntent().getExtras());
		internalWhitelist = parser.getInternalWhitelist();
		externalWhitelist = parser.getExternalWhitelist();
		launchUrl = parser.getLaunchUrl();
		pluginEntries = parser.getPluginEntries();
	}

	/** Makes the web view and the screen: the title bar (unless hidden) above the page. */
	protected void init() {
		appView = new CordovaWebView(this);
		appView.init(this, appView.makeWebViewClient(this), appView.makeWebChromeClient(this), pluginEntries,
				internalWhitelist, externalWhitelist, preferences);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (!isHideTitleBar) {
			TextView title = new TextView(this);
			title.setText(activityTitle);
			title.setGravity(Gravity.CENTER);
			title.setSingleLine(true);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			int height = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
			root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		setContentView(root);
		appView.displayTopBar(isDisplayTopBar);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		keepRunning = preferences.getBoolean("KeepRunning", true);
		appView.loadUrlIntoView(url, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (appView != null) {
			appView.handlePause(keepRunning);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (appView != null) {
			appView.handleResume(keepRunning, false);
		}
	}

	@Override
	protected void onDestroy() {
		if (appView != null) {
			appView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = activityResultCallback;
		activityResultCallback = null;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		} else {
			LOG.w(TAG, "Got an activity result, but no plugin was registered to receive it.");
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** "exit" from a plugin closes the activity; other messages need nothing here. */
	@Override
	public Object onMessage(String id, Object data) {
		if ("exit".equals(id)) {
			finish();
		}
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
