/*
 * Stand-in for com.umeng.socialize.weixin.controller.UMWXHandler of the Umeng Social SDK 4.x, which
 * no registry serves. One handler serves WeChat chats, or Moments after setToCircle(true). The
 * WeChat client is never reachable here (see UMSsoHandler).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private static final int REQUEST_CODE = 10086;

	private boolean toCircle = false;
	private boolean refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, appId, appSecret);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setRefreshTokenAvailable(boolean available) {
		this.refreshTokenAvailable = available;
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
