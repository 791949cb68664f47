/*
 * Tests the channel subscription screen in its non-news mode: a channel tapped in the other grid
 * must move into the user's grid, and leaving by the top-left button must send an event request
 * and save the choice under a key built from the selected city code. AccountScreens and the static
 * helpers of MainActivityTest and SplashActivityTest handle finding, tapping and waiting.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 频道订阅：城市的问政频道，选中后保存。 */
@RunWith(RobolectricTestRunner.class)
public class ContentCustomizedActivtyTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	@Test
	public void aChosenChannelIsSavedAndSent() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentCustomizedActivty.class);
		// false puts the screen on the question channels, which matches the __QUESTION__ key
		// checked at the end.
		intent.putExtra(ContentCustomizedActivty.NEWS, false);
		Activity a = Robolectric.buildActivity(ContentCustomizedActivty.class, intent).setup().get();
		View other = AccountScreens.view(a, "otherGridView");
		AccountScreens.waitFor(() -> MainActivityTest.find(other, "交通出行") != null);
		MainActivityTest.click(MainActivityTest.find(other, "交通出行"));
		// A fixed wait before checking that the tapped channel now appears in the user's grid.
		AccountScreens.settle(1500);
		assertTrue(SplashActivityTest.hasText(AccountScreens.view(a, "userGridView"), "交通出行"));

		AccountScreens.click(a, "btn_topleft");
		AccountScreens.waitFor(() -> PlatformServer.getRequestLog().contains("event/CW0040"));
		assertTrue(PlatformServer.getRequestLog().contains("event/CW0040"));
		String city = PrefsUtil.getString(a, "selected_city_code");
		// The key is per city, so the saved list of the current city must include channelId "2".
		assertTrue(PrefsUtil.getString(a, "__QUESTION__" + city + "_CHOOSEN_").contains("\"channelId\":\"2\""));
	}
}
