/*
 * On construction, starts a single Baidu location request: GPS on, bd09ll coordinates and a
 * location description.
 */
package com.zalneno.smw.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位一次: 创建即开始定位，第一个结果交给 listener 后停止。Results carry the coordinates in
 * bd09ll and a location description.
 */
public class LocationHelper {

	public LocationHelper(Context context, final BDLocationListener listener) {
		final LocationClient client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// 小于1000毫秒: 只定位一次
		option.setScanSpan(0);
		option.setIsNeedLocationDescribe(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stops the client and removes this listener before forwarding, so only the first
				// result reaches the caller.
				client.stop();
				client.unRegisterLocationListener(this);
				listener.onReceiveLocation(location);
			}
		});
		client.start();
	}
}
