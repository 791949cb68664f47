/*
 * Checks location reporting from end to end: logging in a user schedules a repeating alarm, firing
 * that alarm sends the current location fix to the server, and stopping the clock removes the
 * alarm. The fix comes from a static slot on LocationClient that the test fills before login and
 * clears afterwards. The server's stored "locations" array is read to check what arrived.
 */
package com.zalneno.smw.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.AlarmUtil;
import com.zalneno.stub.CardRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

/**
 * Location reporting: the clock LoginFragment starts when a provider "1" user logs in (AlarmUtil) fires, Android delivers it to
 * LocationReceiver as the manifest declares, and the fix goes to COM0010.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		// Resets the app's cached singletons and restarts the HTTP server, so nothing from an
		// earlier test reaches this one.
		AccountScreens.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The fix is static, so it outlives the test unless it is cleared here.
		LocationClient.setFix(null);
	}

	static void waitFor(BooleanSupplier cond) {
		com.zalneno.smw.ContentTestSupport.waitFor(cond);
	}

	@Test
	public void clockSendsTheFix() throws Exception {
		// The test later expects x to take the third argument (106.63) and y the second (26.647).
		LocationClient.setFix(new BDLocation(BDLocation.TypeGpsLocation, 26.647, 106.63, "贵阳市观山湖区"));
		AccountScreens.login("13800000004", "123456");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The repeat interval is 15000 ms, that is 15 s.
		assertEquals(15000, alarm.getIntervalMs());
		// Sending the alarm's PendingIntent stands in for the alarm going off and delivers its
		// broadcast.
		alarm.operation.send();
		// The upload runs on another thread, so the test polls until exactly one location has been
		// stored.
		waitFor(() -> CardRoutes.stored("locations").getAsJsonArray().size() == 1);
		JsonObject sent = CardRoutes.stored("locations").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("13800000004", sent.get("tel").getAsString());
		assertEquals("106.63", sent.get("x").getAsString());
		assertEquals("26.647", sent.get("y").getAsString());

		// PersonalInfoFragment's logout stops the clock.
		new AlarmUtil().stopClock(app);
		// Once the clock is stopped, no alarm is left scheduled.
		assertNull(alarms.getNextScheduledAlarm());
	}
}
