/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng Social SDK 4.x, which no registry
 * serves. Only the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
