package com.zalneno.smw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneno.smw.utils.PrefsUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * On every broadcast, registers the app with the WeChat API using the app id stored in preferences
 * under "__WX_APP_ID".
 */
public class WXPayReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(PrefsUtil.getString(context, "__WX_APP_ID"));
	}
}
