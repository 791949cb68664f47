package com.dc.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.stub.CardRoutes;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Statistics: the start (SplashActivity, once Android grants the permissions) inits StatisticProxy and uploads the first launch; events follow. */
@RunWith(RobolectricTestRunner.class)
public class StatisticProxyTest {

	static final String[] PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE" };

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
	}

	static void waitFor(BooleanSupplier cond) {
		com.zalneno.smw.ContentTestSupport.waitFor(cond);
	}

	/** The first record received that carries this key (devices, visits, events, pageviews), as its one-element array. */
	static JsonObject received(String key) {
		for (JsonElement e : CardRoutes.stored("analytics").getAsJsonArray())
			if (e.getAsJsonObject().has(key))
				return JsonParser.parseString(e.getAsJsonObject().get(key).getAsString()).getAsJsonArray().get(0).getAsJsonObject();
		return null;
	}

	@Test
	public void startUploadsFirstLaunchThenEvents() {
		RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		int[] granted = new int[PERMISSIONS.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		splash.onRequestPermissionsResult(1, PERMISSIONS, granted);

		waitFor(() -> received("devices") != null);
		assertEquals("first-categoryId", received("devices").get("cat").getAsString());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dc_smart_city_statistical", 0)
				.getBoolean("dc_smart_city_statistical_first", true) == false);

		StatisticProxy.getInstance().onEvent(splash, "m0101", "520100", "1.0", "clk_ser", "社保查询", "", "10001");
		StatisticProxy.getInstance().onPageViews(splash, "m0101", "520100", "1.0", "", "10001", "社保查询", "p1", 1500);
		waitFor(() -> received("events") != null && received("pageviews") != null);
		assertEquals("clk_ser", received("events").get("et").getAsString());
		assertEquals("1500", received("pageviews").get("lt").getAsString());
	}
}
