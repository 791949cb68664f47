/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler of the Umeng Social SDK 4.x, which no registry
 * serves. A platform handler: added to the SDK's table, asked whether its client app is usable.
 * This stand-in has no bridge to any client app, so none is.
 */
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	protected final Context context;
	protected final String appId;
	protected final String appKey;

	protected UMSsoHandler(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	public abstract SHARE_MEDIA getTargetPlatform();

	/** The request code of the authorisation activity this handler would start. */
	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public boolean isClientInstalled() {
		return false;
	}

	/**
	 * Result of the client's authorisation activity. This stand-in never starts one, so no
	 * authorisation waits for a result and there is nothing to hand on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		android.util.Log.i("UMSsoHandler", getTargetPlatform() + ": no authorisation pending for request " + requestCode);
	}
}
