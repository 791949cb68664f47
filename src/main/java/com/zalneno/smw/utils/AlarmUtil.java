/*
 * Starts and stops one repeating broadcast alarm.
 */
package com.zalneno.smw.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtil {
	
	public void startClock(Context ct) {
		Intent intent = new Intent("GUIYANG_LOCATION_ELITOR_CLOCK");
		PendingIntent pi = PendingIntent.getBroadcast(ct.getApplicationContext(), 110, intent, 0);
		AlarmManager alarm = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
		// Fires first right away, then every 15000 ms, waking the device.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 15, pi);
	}

	public void stopClock(Context ct) {
		AlarmManager alarm = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("GUIYANG_LOCATION_ELITOR_CLOCK");
		// Same action and request code 110 as startClock, so this PendingIntent matches the one
		// the alarm holds and cancel removes that alarm.
		PendingIntent pi = PendingIntent.getBroadcast(ct.getApplicationContext(), 110, intent, 0);
		if (pi != null) {
			alarm.cancel(pi);
		}
	}
	
}
