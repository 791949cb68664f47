/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng Social SDK 4.x, which no
 * registry serves. No WeChat, QQ or Weibo client can be reached here: a share reports that it did
 * not happen, a sign-in reports an error, and no authorisation is ever stored.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	/** The SDK's status code for a finished call. */
	private static final int ST_CODE_SUCCESSED = 200;
	/** The SDK's status code for a call that did not go through (cancelled or no client). */
	private static final int ST_CODE_ERROR_CANCEL = 40000;

	private final SocializeEntity entity;
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		this.entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** The content the next directShare sends. */
	public void setShareMedia(BaseShareContent content) {
		this.shareMedia = content;
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		android.util.Log.i("UMSocialService", "share to " + platform + " not sent, no client: " + shareMedia);
		if (listener != null) {
			listener.onComplete(platform, ST_CODE_ERROR_CANCEL, entity);
		}
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart(platform);
		UMSsoHandler handler = getConfig().getSsoHandler(platform);
		String reason = (handler == null) ? "no handler added for " + platform : platform + " client is not installed";
		listener.onError(new SocializeException(ST_CODE_ERROR_CANCEL, reason), platform);
	}

	/** Without an authorisation there is no user information: the status is not 200 and the map is null. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		listener.onComplete(ST_CODE_ERROR_CANCEL, null);
	}

	/** No authorisation is ever stored, so after this call none exists for the platform: 200. */
	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		listener.onComplete(ST_CODE_SUCCESSED, entity);
	}
}
