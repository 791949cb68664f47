package com.zalneno.smw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.utils.LocationHelper;

import org.json.JSONObject;

/**
 * For an active profile whose provider is "1", starts a LocationHelper whose listener sends every
 * location fix it receives to the server.
 */
public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		UserModel user = AccountsDbAdapter.getInstance(context).getActiveProfile();
		// If there is no active profile, or its provider is anything other than "1", no location
		// is requested.
		if (user != null && user.getProvider().equals("1")) {
            LocationListener listener = new LocationListener(user, context);
            // The helper gets the application context because the receiver's own context is only
            // valid while onReceive runs.
            new LocationHelper(context.getApplicationContext(), listener);
		}
	}

	class LocationListener implements BDLocationListener {
		private UserModel user;
		private Context context;

		public LocationListener(UserModel user, Context context) {
			this.user = user;
			this.context = context;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
            // Null fixes are dropped without reporting.
            if (location != null) {
                reportLocation(location.getLocType(), location, user);
            }
		}

		private void reportLocation(int locType, BDLocation location, UserModel user) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// Coordinates are sent as default double-to-string text, longitude before latitude;
			// both callback results are ignored.
			UserProxy.getInstance(context).sendLocation(user.getmMobileNum(), longitude + "", latitude + "",
					user.getmName(), new UserProxy.JsonCallback() {
				@Override
				public void onErrorMessage(String strInfo) {
				}

				@Override
				public void onJsonResult(JSONObject json) {
				}
			});
		}
	}
}
