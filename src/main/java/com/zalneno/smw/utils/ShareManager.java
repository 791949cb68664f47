/*
 * Keeps one share helper per activity. On creation it registers the QQ, WeChat and WeChat Moments
 * handlers with the social SDK. On request it shows a ShareMenuPopup at the bottom of that
 * activity's window.
 */
package com.zalneno.smw.utils;

import android.app.Activity;
import android.view.Gravity;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ShareManager {
	private static ShareManager instance;
	/**
	 * Held through the static instance until getInstance replaces it.
	 */
	private Activity activity;
	private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
	private UMQQSsoHandler qqHandler;
	private UMWXHandler wxHandler;
	
	private ShareManager(Activity activity) {
		this.activity = activity;
		initPlatforms(activity);
	}
	
	public static ShareManager getInstance(Activity activity) {
	    // An instance whose activity is finishing is dropped. An instance bound to a different
	    // activity is replaced, so the popup always belongs to the activity passed in.
	    if (instance != null && (instance.activity != activity || instance.activity.isFinishing())) {
	        instance = null;
	    }

	    if (instance == null) {
	        instance = new ShareManager(activity);
	    }

	    return instance;
	}
	
	public ShareMenuPopup showShareDialog() {
		// Each call builds a new popup from the stored service and handlers.
		ShareMenuPopup menu = new ShareMenuPopup(activity, socialService, qqHandler, wxHandler);
		// Anchored to the decor view, so the popup sits at the bottom of the whole window.
		menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		return menu;
	}
	
	private void initPlatforms(Activity activity) {
		// qq平台
		qqHandler = new UMQQSsoHandler(activity, AppConfig.tencentAppId, AppConfig.appKey);
		qqHandler.addToSocialSDK();
		
		// 微信平台
		wxHandler = new UMWXHandler(activity, AppConfig.wechatAppId, AppConfig.secondaryHash);
		wxHandler.addToSocialSDK();
		// 微信朋友圈平台
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, AppConfig.wechatAppId, AppConfig.secondaryHash);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
}
