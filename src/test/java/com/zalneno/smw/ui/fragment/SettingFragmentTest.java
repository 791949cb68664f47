package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(a.getResources().getIdentifier("fragment_container", "id", a.getPackageName()), new SettingFragment(null))
				.commitAllowingStateLoss();
		shadowOf(Looper.getMainLooper()).idle();
		AccountScreens.click(a, "llTelephoneBind");
		assertTrue(shown(a) instanceof BindPhoneNumCaptchaFragment);
		AccountScreens.type(a, "etPhoneNum", "13900000003");
		AccountScreens.click(a, "btnGetCaptcha");
		AccountScreens.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String code = PlatformServer.getLastSmsCode("13900000003");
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

		AccountScreens.login("13900000003", "abc12345");
		assertEquals("13900000003", AccountsDbAdapter.getInstance(a).getActiveProfile().getmMobileNum());
		Activity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.type(old, "et_username", "20000000003");
		AccountScreens.type(old, "et_password", "123456");
		AccountScreens.click(old, "btn_login");
		AccountScreens.waitFor(() -> "手机号或密码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("手机号或密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
	}
}
