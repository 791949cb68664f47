/*
 * Copies launch options from the starting Intent into fields inherited from the Cordova activity,
 * then initialises Cordova and loads launchUrl. The extras set the page URL and title, which
 * toolbar items are hidden (share, collect, title bar, comments, telephone) and the service and
 * "super" sharing data. All copying happens before super.init() and loadUrl(), so launchUrl is
 * fixed by the time it is loaded.
 */
package com.zalneno.smw.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalneno.smw.config.AppConfig;

import org.apache.cordova.CordovaActivity;

public final class PluginActivity extends CordovaActivity {
	public static final String SOURCETYPE = "SOURCE_TYPE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("url");
			if (url != null) {
				// When the extra is absent, launchUrl and activityTitle keep their inherited
				// values.
				launchUrl = url;
			}
			String title = intent.getStringExtra("title");
			if (title != null) {
				activityTitle = title;
			}
			isHideShare = intent.getBooleanExtra("is_hide_right", false);
			isHideCollect = intent.getBooleanExtra("is_hide_collect", false);
			isHideTitleBar = intent.getBooleanExtra("is_hide_titlebar", false);
			// Comments default to hidden, while every other flag here defaults to shown.
			isHideComment = intent.getBooleanExtra("is_hide_comment", true);
			isMicroTopic = intent.getBooleanExtra("is_micro_topic", false);
			fromSelf = intent.getBooleanExtra("from_self_view", false);
			isDisplayTopBar = intent.getBooleanExtra("display_top_bar", false);
			isRecommendService = intent.getBooleanExtra("is_recommend_service",
					false);
			String serviceId = intent.getStringExtra("serviceid");
			publishData = intent.getStringExtra("publish_data");
			titleName = intent.getStringExtra("title_name");
			pageIndex = intent.getStringExtra("page_index");
			if (pageIndex == null) {
				pageIndex = "";
			}
			// The service id is only taken when a title extra was also sent; otherwise mServiceId
			// keeps its inherited value.
			if (title != null) {
				mServiceId = serviceId;
			}

			// Telephone and provider are read, and the telephone item un-hidden, only for a
			// non-empty service id.
			if (mServiceId != null && !mServiceId.isEmpty()) {
				mServiceTel = intent.getStringExtra("service_tel");
				serviceProvider = intent.getStringExtra("service_provider");
				isHideTelphone = false;
			}
			superState = intent.getBooleanExtra( "superState", false);
			serviceSuperUrl = intent.getStringExtra( "serviceSuperUrl");
			serviceSuperImage = intent.getStringExtra( "serviceSuperImage");
			serviceSuperNav = intent.getStringExtra( "serviceSuperNav");
			serviceSuperShareDes = intent.getStringExtra("serviceSuperShareDes");
			// This check runs after all extras are read, so in the GUIZHOU build comments and
			// telephone are hidden whatever the Intent asked for.
			if (AppConfig.city == AppConfig.CITYLIST.GUIZHOU) {
				isHideComment = true;
				isHideTelphone = true;
			}
		}

		System.out.println("cordovaurl=" + launchUrl);
		super.init();

		loadUrl(launchUrl);
	}

}
