package com.zalneno.smw.ui.fragment;

import static com.zalneno.smw.ui.activity.SplashActivityTest.id;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalneno.smw.AppStart;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.MainActivityTest;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/** Settings: push messages switched off is stored; About opens the about page. */
	@Test
	public void pushSwitchIsStoredAndAboutOpens() throws Exception {
		FragmentActivity a = AccountScreens.host(new SettingFragment(null));
		CompoundButton sw = (CompoundButton) AccountScreens.view(a, "swNotice");
		assertTrue(sw.isChecked());
		sw.setChecked(false);
		assertFalse(PrefsUtil.getBoolean(a, "is_accept_message", true));
		AccountScreens.click(a, "llAbout");
		assertTrue(a.getSupportFragmentManager().findFragmentById(
				a.getResources().getIdentifier("fragment_container", "id", a.getPackageName())) instanceof AboutFragment);
	}

	/** Me tab, settings, city row: the city tapped in the list is stored and shown there, and the channels reload for it. */
	@Test
	public void choosingTheCityInSettingsStoresAndShowsItAndReloadsTheChannels() throws Exception {
		AppStart.resetStatics();
		PrefsUtil.put(RuntimeEnvironment.getApplication(), SplashActivity.GUIDE_IS_FINISH, true);
		AppStart user = new AppStart();
		user.launch();
		MainActivity main = (MainActivity) user.runUntil(MainActivity.class, 15000);
		user.run(2000);
		((ViewGroup) AccountScreens.view(main, "main_tab_bar")).getChildAt(4).performClick();
		user.run(2000);
		main.activeFragment.getView().findViewById(id(main, "btn_topright")).performClick();
		user.run(1000);
		int channelLoads = frequency(PlatformServer.getRequestLog(), "cspservice/CW0505");
		AccountScreens.click(main, "llchangecity");
		user.run(1000);
		MainActivityTest.click(MainActivityTest.find(AccountScreens.view(main, "friends_list"), "贵阳"));
		// the interest tags page opens for a city chosen the first time
		AccountScreens.waitFor(() -> AccountScreens.view(main, "skipSet") != null
				&& !PrefsUtil.getString(main, "sp_channel_name_new").isEmpty());
		assertEquals("520100", PrefsUtil.getString(main, "selected_city_code"));
		assertEquals("贵阳", PrefsUtil.getString(main, "selected_city_name"));
		assertTrue(frequency(PlatformServer.getRequestLog(), "cspservice/CW0505") > channelLoads);
		assertEquals(5, ((ViewGroup) AccountScreens.view(main, "main_tab_bar")).getChildCount());
		// skipping the tags page goes back to the settings
		AccountScreens.click(main, "skipSet");
		user.run(500);
		assertEquals("贵阳", ((TextView) AccountScreens.view(main, "current_city")).getText().toString());
	}
}
