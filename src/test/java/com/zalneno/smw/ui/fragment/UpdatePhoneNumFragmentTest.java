/*
 * Walks the phone-number change from the settings page against the stub PlatformServer: password
 * check, then number check, then SMS code. Each step asserts either the toast or the fragment now
 * in fragment_container. The final asserts compare the local active profile with the server's
 * stored users record, so both sides must hold the new number.
 */
package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.StoredRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneNumFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/**
	 * Returns the fragment filling fragment_container, found by resource name, or null when there
	 * is none.
	 */
	private static Fragment shown(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(
				a.getResources().getIdentifier("fragment_container", "id", a.getPackageName()));
	}

	/**
	 * Settings → phone binding: a wrong password is refused (CW0107); after the right one a taken number is refused (CW0103), a free one gets an SMS
	 * code; a wrong code is refused and the right one binds the number (CW0104), which then is the login.
	 */
	@Test
	public void phoneNumberIsChangedWithSmsCode() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new SettingFragment(null));
		AccountScreens.click(a, "llTelephoneBind");
		// 654321 differs from the 123456 the account logged in with, so the password step must
		// refuse it.
		AccountScreens.type(a, "etPassword", "654321");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> "您输入的登录密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您输入的登录密码不正确", ShadowToast.getTextOfLatestToast());
		AccountScreens.type(a, "etPassword", "123456");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> shown(a) instanceof UpdatePhoneNumFragment);

		// 13800000002 is expected to be bound already in the stub's data, so the page must stay on
		// UpdatePhoneNumFragment.
		AccountScreens.type(a, "etPhoneNum", "13800000002");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> "该手机号已经被绑定，请选择其他手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("该手机号已经被绑定，请选择其他手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a) instanceof UpdatePhoneNumFragment);

		AccountScreens.type(a, "etPhoneNum", "13900000001");
		AccountScreens.click(a, "btnNext");
		// Waits for both the stored SMS code and the switch to the code fragment, so the code read
		// next is already there.
		AccountScreens.waitFor(() -> PlatformServer.getLastSmsCode("13900000001") != null && shown(a) instanceof UpdatePhoneCaptchaFragment);
		assertTrue(shown(a) instanceof UpdatePhoneCaptchaFragment);
		assertEquals("绑定手机号码", ((TextView) AccountScreens.view(a, "tv_toptitle")).getText().toString());
		String code = PlatformServer.getLastSmsCode("13900000001");

		// The wrong code is chosen to differ from the real one: 111111 if the server sent 000000,
		// otherwise 000000.
		AccountScreens.type(a, "etCaptcha", code.equals("000000") ? "111111" : "000000");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		AccountScreens.type(a, "etCaptcha", code);
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> "13900000001".equals(AccountsDbAdapter.getInstance(a).getActiveProfile().getmMobileNum()));
		assertEquals("13900000001", AccountsDbAdapter.getInstance(a).getActiveProfile().getmMobileNum());
		// Reads the first record of the stub's users table, which this test expects to be the
		// logged-in account.
		JsonObject u = StoredRecords.table("users").get(0).getAsJsonObject();
		assertEquals("13900000001", u.get("mobilenum").getAsString());
		AccountScreens.waitFor(() -> shown(a) instanceof SettingFragment);
		assertTrue(shown(a) instanceof SettingFragment);
	}
}
