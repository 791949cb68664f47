/*
 * Robolectric tests of app start: splash, guide and main screen. AppStart drives them; it keeps a
 * stack of the started activities and runs the looper for a given number of milliseconds. setUp
 * clears AppStart's statics and resets PlatformServer so each start begins from the same state.
 * The tests cover the first-run path and its requests, a later start with the stored city,
 * skipping the ad countdown, and refusing permissions. id and hasText are public so other test
 * classes can import them.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

/** 启动：闪屏、引导页、频道，进入主界面。 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
	}

	@Test
	public void firstStartGoesThroughTheGuideToTheMainScreenWithItsTabsFilled() throws Exception {
		AppStart user = new AppStart();
		user.launchFirstRun();
		assertTrue(user.privacyText.toString().startsWith("用户注册协议与隐私政策"));
		// After the first launch the FirstRun preference's First flag must be stored as false; the
		// default of true would show it was never written.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", 0).getBoolean("First", true));
		// runUntil gives the guide up to 10000 ms to reach the top of the stack.
		user.runUntil(DynamicGuideActivity.class, 10000);
		assertNotNull(MainActivityTest.find(user.stack.peek().getWindow().getDecorView(), "立即体验")); // the enter button's word
		user.stack.peek().findViewById(R.id.btnEnterNow).performClick();
		Activity main = user.runUntil(MainActivity.class, 15000);
		user.run(3000);
		// Both the CW0505 and CW0101 paths must appear in the request log, and the tab bar must
		// hold five children.
		assertTrue(PlatformServer.getRequestLog().contains("cspservice/CW0505"));
		assertEquals(5, ((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildCount());
		assertTrue(PlatformServer.getRequestLog().contains("mservicemodel/CW0101"));
		assertTrue("first tab's services shown", hasText(main.findViewById(id(main, "main_content")), "社保查询"));
	}

	@Test
	public void laterStartSkipsTheGuideWithTheStoredCity() throws Exception {
		AppStart user = new AppStart();
		user.launchMain();
		assertEquals("520100", PrefsUtil.getString(RuntimeEnvironment.getApplication(), "selected_city_code"));
		user.run(3000); // the main screen's requests answered here, not in the next test
	}

	/** 跳过广告 during the ad's countdown opens the main screen, and the countdown stops with the splash: one main screen. */
	@Test
	public void skippingTheAdOpensOneMainScreen() throws Exception {
		// The guide is marked finished and an ad picture URL is stored before launch, so the
		// splash goes to the ad with its skip text.
		PrefsUtil.put(RuntimeEnvironment.getApplication(), SplashActivity.GUIDE_IS_FINISH, true);
		PrefsUtil.put(RuntimeEnvironment.getApplication(), "home_ad_pic_url", "/ad/home.png");
		AppStart user = new AppStart();
		Activity splash = user.launch();
		View skip = splash.findViewById(id(splash, "home_ad_tv"));
		// Polls up to 50 times at 200 ms each, about 10 seconds, for the skip text to show.
		for (int i = 0; i < 50 && !skip.isShown(); i++)
			user.run(200);
		assertTrue(skip.isShown());
		skip.performClick();
		user.run(8000);
		// After 8000 ms more, the countdown would have ended had it kept going; exactly one
		// MainActivity on the stack means the skip and the countdown did not each open one.
		assertEquals(1, user.stack.stream().filter(a -> a instanceof MainActivity).count());
	}

	@Test
	public void refusingThePermissionsEndsTheStart() throws Exception {
		// The flag is written before the splash is built, so this start is not a first run.
		RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(splash).getLastRequestedPermission();
		// One denial per requested permission name, all of them PERMISSION_DENIED.
		int[] refused = new int[asked.requestedPermissions.length];
		Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
		assertEquals("请先开启手机IMEI、IMSI访问授权", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	public static int id(Activity activity, String name) {
		// getIdentifier returns 0 when no id has that name, so findViewById with the result finds
		// nothing.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * Depth-first search that stops at the first match. A TextView matches on exact text, a
	 * ViewGroup matches if any child does, and other views never match.
	 */
	public static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
