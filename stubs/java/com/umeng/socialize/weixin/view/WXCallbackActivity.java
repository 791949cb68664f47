/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng Social SDK 4.x, which
 * no registry serves. WeChat opens it with the result of a share or sign-in; this stand-in never
 * sends one to WeChat, so no result is awaited and the activity closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
