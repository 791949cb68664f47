/*
 * Drives the statistics upload end to end: start() opens SplashActivity with every permission
 * granted, which initialises StatisticProxy and sends the first-launch record to PlatformServer,
 * where received() reads it back from the stored "analytics" records. The first test then sends an
 * event and a page view through the singleton and checks their fields. The second writes a backlog
 * log file before the start and checks that it is uploaded and the file removed. setUp resets the
 * server and clears StatisticProxy's static instance, so each test sees a first initialisation.
 */
package com.dc.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dc.statistic.common.HttpRequestEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.stub.CardRoutes;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Statistics: the start (SplashActivity, once Android grants the permissions) inits StatisticProxy and uploads the first launch; events follow. */
@RunWith(RobolectricTestRunner.class)
public class StatisticProxyTest {

	static final String[] PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE" };

	@Before
	public void setUp() throws Exception {
		PlatformServer.start();
		PlatformServer.reset();
		// each test is a fresh launch: no statistics instance (and log directory) left by an earlier test
		java.lang.reflect.Field instance = StatisticProxy.class.getDeclaredField("instance");
		// setAccessible lets the test write the static field whatever its access; the null
		// receiver is used because the field is static.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static void waitFor(BooleanSupplier cond) {
		com.zalneno.smw.ContentTestSupport.waitFor(cond);
	}

	/** The first record received that carries this key (devices, visits, events, pageviews), as its one-element array. */
	static JsonObject received(String key) {
		// Each stored record holds, under its key, a JSON string that contains an array; the first
		// matching record's first element is returned, or null while nothing with that key has
		// arrived.
		for (JsonElement e : CardRoutes.stored("analytics").getAsJsonArray())
			if (e.getAsJsonObject().has(key))
				return JsonParser.parseString(e.getAsJsonObject().get(key).getAsString()).getAsJsonArray().get(0).getAsJsonObject();
		return null;
	}

	/** Starts the app the user's way: the splash, with the permissions granted. */
	static Activity start() {
		// Marks the app as already run once under the "FirstRun" preferences before the splash is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		int[] granted = new int[PERMISSIONS.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// Request code 1 with an all-granted result array stands in for the system's answer to the
		// permission dialog, which is the point where the splash goes on to start statistics.
		splash.onRequestPermissionsResult(1, PERMISSIONS, granted);
		return splash;
	}

	@Test
	public void startUploadsFirstLaunchThenEvents() {
		Activity splash = start();

		waitFor(() -> received("devices") != null);
		// The first-launch flag must be false afterwards, so a later start would not upload the
		// device record again.
		assertEquals("first-categoryId", received("devices").get("cat").getAsString());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dc_smart_city_statistical", 0)
				.getBoolean("dc_smart_city_statistical_first", true) == false);

		// Arguments are passed positionally; the assertions below only check that "et" carries the
		// event id and that "lt" carries 1500 as a string.
		StatisticProxy.getInstance().onEvent(splash, "m0101", "520100", "1.0", "clk_ser", "社保查询", "", "10001");
		StatisticProxy.getInstance().onPageViews(splash, "m0101", "520100", "1.0", "", "10001", "社保查询", "p1", 1500);
		waitFor(() -> received("events") != null && received("pageviews") != null);
		assertEquals("clk_ser", received("events").get("et").getAsString());
		assertEquals("1500", received("pageviews").get("lt").getAsString());
	}

	@Test
	public void startUploadsTheBacklogPastATruncatedRecord() throws Exception {
		// the backlog kept by an earlier run that was killed while writing its first record
		File log = new File(Environment.getExternalStorageDirectory(), "dcStatistic/" + RuntimeEnvironment.getApplication().getPackageName() + "/statistic.log");
		HttpRequestEntity kept = new HttpRequestEntity(ServerConfig.analyticsUploadUrl);
		kept.addParam("events", "[{\"et\":\"clk_kept\"}]");
		String record = new Gson().toJson(kept);
		log.getParentFile().mkdirs();
		// The log gets two lines: the first half of a serialised record, which is not valid JSON,
		// then the full record; if the record is 100 characters long, line one holds its first 50.
		Files.write(log.toPath(), (record.substring(0, record.length() / 2) + "\n" + record + "\n").getBytes(StandardCharsets.UTF_8));

		start();
		// Both conditions are awaited, so the kept event must be uploaded and the log file deleted
		// despite the broken first line.
		waitFor(() -> received("events") != null && !log.exists());
		assertEquals("clk_kept", received("events").get("et").getAsString());
	}
}
