/*
 * Robolectric tests of the registration form, driven through AccountScreens helpers that find
 * views by id name, type into them and click them. They follow an SMS code from the request to
 * PlatformServer.getLastSmsCode and into the submit. They also check the per-day send counters
 * kept in preferences under the login_verify_send_time_ and login_verify_send_count_ keys. The key
 * suffix is the business type: 03 for plain registration, 04 when AppContext.isPhoneRegist is set.
 * Two tests close the form while work is still pending: the late answer or countdown must leave
 * the destroyed form alone, while the counter still changes.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	@Test
	public void registerWithSmsCodeThenLoggedIn() throws Exception {
		ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class).setup();
		Activity a = c.get();
		AccountScreens.type(a, "etUsername", "13911112222");
		AccountScreens.click(a, "btnGetCaptcha");
		// The wait on the toast confirms the server answered the code request before the code is
		// read back from PlatformServer below.
		AccountScreens.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		AccountScreens.type(a, "etPassword", "abc12345");
		TextView password = (TextView) AccountScreens.view(a, "etPassword");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod); // typed masked
		ContentTestSupport.touch(AccountScreens.view(a, "etPwdHideOrShow")); // 显示密码 shows it
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// The code typed is the one PlatformServer recorded for this number, so the submit passes
		// verification.
		AccountScreens.type(a, "etCode", PlatformServer.getLastSmsCode("13911112222"));
		AccountScreens.click(a, "btnRegist");
		// The test waits for the form to finish only after both btnRegist and btnPersonal have
		// been clicked.
		AccountScreens.click(a, "btnPersonal");
		AccountScreens.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		// The new account must be the active profile in the accounts database, and its mobile
		// number must be the one registered.
		UserModel u = AccountsDbAdapter.getInstance(a).getActiveProfile();
		assertNotNull(u);
		assertEquals("13911112222", u.getmMobileNum());
		// The form is gone; its 100 s resend countdown ends without touching it.
		c.pause().stop().destroy();
		// 101 seconds is one past the 100 s countdown, so every remaining tick runs against the
		// destroyed form; the test fails if any of them throws.
		ShadowLooper.idleMainLooper(101, TimeUnit.SECONDS);
	}

	/** A number already registered gets no SMS code. */
	@Test
	public void takenNumberIsRefused() throws Exception {
		Activity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		AccountScreens.type(a, "etUsername", "13800000000");
		AccountScreens.click(a, "btnGetCaptcha");
		AccountScreens.waitFor(() -> "该手机号码已被注册，请重新输入 ".equals(ShadowToast.getTextOfLatestToast()));
		// The expected text ends with a space, and equals compares it exactly.
		assertEquals("该手机号码已被注册，请重新输入 ", ShadowToast.getTextOfLatestToast());
		// A null last code for the number means the server never sent one.
		assertEquals(null, PlatformServer.getLastSmsCode("13800000000"));
	}

	/** A code sent on a later day than the stored send starts that day's count again, so the cap of 10 holds today. */
	@Test
	public void codeOnLaterDayRestartsDailyCount() throws Exception {
		// The stored send is on an earlier day and its count already stands at the cap of 10; the
		// send below must still go through.
		PrefsUtil.put(RuntimeEnvironment.getApplication(), "login_verify_send_time_03", "2024-05-04 08:00:00");
		PrefsUtil.put(RuntimeEnvironment.getApplication(), "login_verify_send_count_03", 10);
		Activity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		AccountScreens.type(a, "etUsername", "13911113333");
		AccountScreens.click(a, "btnGetCaptcha");
		AccountScreens.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// After the send, the stored time is today's and the count has restarted: 10 on the
		// earlier day becomes 1, not 11.
		assertTrue(DateUtils.isToday(PrefsUtil.getString(a, "login_verify_send_time_03")));
		assertEquals(1, PrefsUtil.getIntOrDefault(a, "login_verify_send_count_03", 0));
	}

	/** A code sent for phone registration (business type 04) is counted under the 04 keys that its cap of 10 reads. */
	@Test
	public void phoneRegistrationCodeCountsUnderItsOwnType() throws Exception {
		// isPhoneRegist is static, so the finally block sets it back to false and later tests stay
		// on the 03 keys.
		AppContext.isPhoneRegist = true;
		try {
			Activity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
			AccountScreens.type(a, "etUsername", "13911114444");
			AccountScreens.click(a, "btnGetCaptcha");
			AccountScreens.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(DateUtils.isToday(PrefsUtil.getString(a, "login_verify_send_time_04")));
			assertEquals(1, PrefsUtil.getIntOrDefault(a, "login_verify_send_count_04", 0));
		} finally {
			AppContext.isPhoneRegist = false;
		}
	}

	/** A code whose answer comes after the form was closed is still counted, and the closed form is left alone. */
	@Test
	public void codeAnsweredAfterFormClosedIsCounted() throws Exception {
		ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class).setup();
		AccountScreens.type(c.get(), "etUsername", "13911115555");
		AccountScreens.click(c.get(), "btnGetCaptcha");
		// The form is destroyed right after the click, before the code request can be answered.
		c.pause().stop().destroy();
		AccountScreens.waitFor(() -> PlatformServer.getLastSmsCode("13911115555") != null);
		// Once the server has recorded a code, settle gives the reply 500 ms to be handled before
		// the counter is read.
		AccountScreens.settle(500);
		// The count is read through the application rather than the destroyed activity; with no
		// earlier send in this test it must be 1.
		assertEquals(1, PrefsUtil.getIntOrDefault(RuntimeEnvironment.getApplication(), "login_verify_send_count_03", 0));
	}
}
