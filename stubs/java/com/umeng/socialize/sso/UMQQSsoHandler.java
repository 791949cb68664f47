/*
 * Stand-in for com.umeng.socialize.sso.UMQQSsoHandler of the Umeng Social SDK 4.x, which no
 * registry serves. The QQ client is never reachable here (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	private static final int REQUEST_CODE = 5658;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(activity, appId, appKey);
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QQ;
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
