/*
 * Exercises the settings page and the flows it opens, with each test starting from
 * AccountScreens.start and talking to the stub PlatformServer. Views are reached by id name, and
 * navigation is checked by the type of whatever fragment fills fragment_container, read through
 * shown. Some tests host SettingFragment alone, others place it on a real MainActivity's back
 * stack or launch the whole app through AppStart. The server's request log and stored SMS codes
 * let the tests see what was sent and type the real code.
 */
package com.zalneno.smw.ui.fragment;

import static com.zalneno.smw.ui.activity.SplashActivityTest.id;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.ui.activity.MainActivityTest;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/** Settings: push messages switched off is stored; the cache is cleared after asking; About shows the agreement. */
	@Test
	public void pushSwitchCacheClearAndTheAgreementUnderAbout() throws Exception {
		FragmentActivity a = AccountScreens.host(new SettingFragment(null));
		// The switch starts checked; unchecking it must write false under is_accept_message, and
		// the default true passed to getBoolean makes a missing key fail the assertion.
		CompoundButton sw = (CompoundButton) AccountScreens.view(a, "swNotice");
		assertTrue(sw.isChecked());
		sw.setChecked(false);
		assertFalse(PrefsUtil.getBoolean(a, "is_accept_message", true));
		File cached = new File(a.getCacheDir(), "page.bin");
		// A 2048-byte file in the cache directory gives the clear something to delete; the clear
		// only runs once the confirmation dialog's positive button is pressed, after which the
		// file must be gone and the size label read 0K.
		Files.write(cached.toPath(), new byte[2048]);
		AccountScreens.click(a, "llClear");
		ShadowDialog.getLatestDialog().findViewById(id(a, "positive_bt")).performClick();
		assertFalse(cached.exists());
		assertEquals("0K", ((TextView) AccountScreens.view(a, "tvClearSize")).getText().toString());
		AccountScreens.click(a, "llAbout");
		assertTrue(shown(a) instanceof AboutFragment);
		assertNull(MainActivityTest.find(shown(a).getView(), "返回")); // no button shown that nothing wires
		AccountScreens.click(a, "tv_privacy");
		AccountScreens.waitFor(() -> shown(a) instanceof AgreementFragment
				&& shown(a).getView().findViewById(id(a, "tv_content")) != null);
		TextView agreement = (TextView) shown(a).getView().findViewById(id(a, "tv_content"));
		// The agreement text loads after the fragment appears, so the test waits on the text
		// itself and not only on the fragment type.
		AccountScreens.waitFor(() -> agreement.getText().toString().startsWith("用户注册协议与隐私政策"));
		assertTrue(agreement.getText().toString().startsWith("用户注册协议与隐私政策"));
	}

	/** A verified user (level 0201, as the real-name success stores it) opens settings; the status text is grey. */
	@Test
	public void verifiedUserOpensSettings() throws Exception {
		AccountScreens.login("13800000000", "123456");
		AccountsDbAdapter db = AccountsDbAdapter.getInstance(RuntimeEnvironment.getApplication());
		// The profile level is changed and written back before the fragment is hosted, so it is
		// already stored when the page first renders.
		UserModel u = db.getActiveProfile();
		u.setmLevel("0201");
		db.insertOrUpdateProfile(RuntimeEnvironment.getApplication(), u);
		FragmentActivity a = AccountScreens.host(new SettingFragment(null));
		assertEquals(0xFF999999, ((TextView) AccountScreens.view(a, "tvRealName")).getCurrentTextColor());
	}

	/**
	 * Resolves the container id by resource name at run time and returns the fragment filling it,
	 * or null when there is none; tests compare its type to follow navigation.
	 */
	private static Fragment shown(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(
				a.getResources().getIdentifier("fragment_container", "id", a.getPackageName()));
	}

	/**
	 * A third-party user without a phone: settings → phone binding asks for a number and its SMS code (a wrong code is
	 * refused), then a login password, set with the code (CW0135); the number and that password then log in, the
	 * account's former password no longer does.
	 */
	@Test
	public void thirdPartyUserBindsPhoneAndSetsPassword() throws Exception {
		AccountScreens.login("20000000003", "123456");
		PrefsUtil.put(RuntimeEnvironment.getApplication(), "user_info03", 2); // as LoginFragment's QQ/WeChat login leaves it
		// A real MainActivity holds SettingFragment on its back stack, so the test can see the
		// binding flow end back on SettingFragment.
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(a.getResources().getIdentifier("fragment_container", "id", a.getPackageName()), new SettingFragment(null))
				.commitAllowingStateLoss();
		// commitAllowingStateLoss only schedules the transaction; idling the main looper runs it,
		// so the settings views exist before the first click.
		shadowOf(Looper.getMainLooper()).idle();
		AccountScreens.click(a, "llTelephoneBind");
		assertTrue(shown(a) instanceof BindPhoneNumCaptchaFragment);
		AccountScreens.type(a, "etPhoneNum", "13900000003");
		AccountScreens.click(a, "btnGetCaptcha");
		AccountScreens.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String code = PlatformServer.getLastSmsCode("13900000003");
		// Picks a code sure to differ from the one sent: if the server sent 000000 the wrong code
		// is 111111, otherwise it is 000000.
		AccountScreens.type(a, "etCaptcha", code.equals("000000") ? "111111" : "000000");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		AccountScreens.type(a, "etCaptcha", code);
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> shown(a) instanceof SettingpasswordFragment);
		assertTrue(shown(a) instanceof SettingpasswordFragment);
		AccountScreens.type(a, "etPassword", "abc12345");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> shown(a) instanceof SettingFragment);
		assertTrue(shown(a) instanceof SettingFragment);

		// Logging in with the new number and password, then reading the active profile's mobile
		// number, shows that both were stored by the binding.
		AccountScreens.login("13900000003", "abc12345");
		assertEquals("13900000003", AccountsDbAdapter.getInstance(a).getActiveProfile().getmMobileNum());
		// A fresh LoginActivity is filled in by hand with the account's former credentials,
		// because the refusal can only be seen through its toast.
		Activity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.type(old, "et_username", "20000000003");
		AccountScreens.type(old, "et_password", "123456");
		AccountScreens.click(old, "btn_login");
		AccountScreens.waitFor(() -> "手机号或密码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("手机号或密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
	}

	/** Me tab, settings, city row: the city tapped in the list is stored and shown there, and the channels reload for it. */
	@Test
	public void choosingTheCityInSettingsStoresAndShowsItAndReloadsTheChannels() throws Exception {
		AppStart.resetStatics();
		AppStart user = new AppStart();
		MainActivity main = (MainActivity) user.launchMain();
		user.run(2000);
		((ViewGroup) AccountScreens.view(main, "main_tab_bar")).getChildAt(4).performClick();
		user.run(2000);
		// Index 4 of the tab bar was clicked above; the top-right button of MainActivity's
		// activeFragment then opens settings, whose rows are checked as reachable next.
		main.activeFragment.getView().findViewById(id(main, "btn_topright")).performClick();
		user.run(1000);
		assertTrue(AccountScreens.reachable(AccountScreens.view(main, "llRealName")));
		assertTrue(AccountScreens.reachable(AccountScreens.view(main, "llResetPassword")));
		// The CW0505 requests made so far are counted first, so a larger count later shows that
		// the channels were loaded again for the new city.
		int channelLoads = frequency(PlatformServer.getRequestLog(), "cspservice/CW0505");
		AccountScreens.click(main, "llchangecity");
		user.run(1000);
		MainActivityTest.click(MainActivityTest.find(AccountScreens.view(main, "friends_list"), "贵阳"));
		// the interest tags page opens for a city chosen the first time
		AccountScreens.waitFor(() -> AccountScreens.view(main, "skipSet") != null
				&& !PrefsUtil.getString(main, "sp_channel_name_new").isEmpty()
				&& frequency(PlatformServer.getRequestLog(), "cspservice/CW0505") > channelLoads);
		// Tapping the city in the list stores both its code (520100 here) and its name.
		assertEquals("520100", PrefsUtil.getString(main, "selected_city_code"));
		assertEquals("贵阳", PrefsUtil.getString(main, "selected_city_name"));
		assertTrue(frequency(PlatformServer.getRequestLog(), "cspservice/CW0505") > channelLoads);
		assertEquals(5, ((ViewGroup) AccountScreens.view(main, "main_tab_bar")).getChildCount());
		// skipping the tags page, once it has loaded, goes back to the settings
		user.run(1500);
		AccountScreens.click(main, "skipSet");
		user.run(500);
		assertEquals("贵阳", ((TextView) AccountScreens.view(main, "current_city")).getText().toString());
	}

	/** A phone-binding code answered after the screen closed is still counted, and the closed screen is left alone. */
	@Test
	public void bindingCodeAnsweredAfterScreenClosedIsCounted() throws Exception {
		AccountScreens.login("20000000003", "123456");
		PrefsUtil.put(RuntimeEnvironment.getApplication(), "user_info03", 2);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentActivity a = c.get();
		a.getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(a.getResources().getIdentifier("fragment_container", "id", a.getPackageName()), new SettingFragment(null))
				.commitAllowingStateLoss();
		shadowOf(Looper.getMainLooper()).idle();
		AccountScreens.click(a, "llTelephoneBind");
		AccountScreens.type(a, "etPhoneNum", "13900000003");
		AccountScreens.click(a, "btnGetCaptcha");
		// The activity is paused, stopped and destroyed right after the code request leaves, so
		// the answer arrives with no screen to update.
		c.pause().stop().destroy();
		AccountScreens.waitFor(() -> PlatformServer.getLastSmsCode("13900000003") != null);
		AccountScreens.settle(500);
		// The destroyed activity still serves as the Context for reading the send counter; 1 means
		// the late answer still counted the single send.
		assertEquals(1, PrefsUtil.getIntOrDefault(a, "login_verify_send_count_01", 0));
	}
}
