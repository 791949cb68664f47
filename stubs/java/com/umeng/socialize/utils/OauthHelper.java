/*
 * Stand-in for com.umeng.socialize.utils.OauthHelper of the Umeng Social SDK 4.x, which no registry
 * serves. This stand-in's sign-in never succeeds, so no platform token is ever stored.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
	public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
		return false;
	}
}
