package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	@Test
	public void loginWithPasswordStoresTicketAndProfile() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AccountScreens.view(a, "btnGetCaptcha").isShown()); // no code to send in password mode
		((TextView) AccountScreens.view(a, "et_username")).setText("13800000000");
		((TextView) AccountScreens.view(a, "et_password")).setText("123456");
		AccountScreens.view(a, "btn_login").performClick();
		AccountScreens.waitFor(() -> a.isFinishing());
		assertTrue(a.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		UserModel u = AccountsDbAdapter.getInstance(a).getActiveProfile();
		assertNotNull(u);
		assertEquals("10001", u.getmUserid());
		assertTrue(!PrefsUtil.getString(a, "current_access_ticket").isEmpty());
	}

	/** The login screen closed while the password login is under way: the answer finds no screen, the login is kept. */
	@Test
	public void loginScreenClosedBeforeTheAnswerKeepsTheLogin() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		AccountScreens.type(c.get(), "et_username", "13800000000");
		AccountScreens.type(c.get(), "et_password", "123456");
		AccountScreens.click(c.get(), "btn_login");
		c.pause().stop().destroy();
		AccountScreens.waitFor(() -> AccountsDbAdapter.getInstance(c.get()).getActiveProfile() != null);
		assertNotNull(AccountsDbAdapter.getInstance(c.get()).getActiveProfile());
	}

	/** Forgotten password: code sent to the number, new password set and logged in with; the old one fails. */
	@Test
	public void forgottenPasswordSetsNewPassword() throws Exception {
		Activity a = forgottenPasswordCodeSent();
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		AccountScreens.type(a, "etCaptcha", PlatformServer.getLastSmsCode("13800000000"));
		AccountScreens.type(a, "etNewPassword", "newpass99");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("10001", AccountsDbAdapter.getInstance(a).getActiveProfile().getmUserid());

		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.type(again, "et_username", "13800000000");
		AccountScreens.type(again, "et_password", "123456");
		AccountScreens.click(again, "btn_login");
		AccountScreens.waitFor(() -> "手机号或密码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("手机号或密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(!again.isFinishing());
	}

	/** A too short new password is refused; the code can be sent again, not only after the countdown that Next stopped. */
	@Test
	public void forgottenPasswordTooShortKeepsTheResend() throws Exception {
		Activity a = forgottenPasswordCodeSent();
		AccountScreens.type(a, "etCaptcha", PlatformServer.getLastSmsCode("13800000000"));
		AccountScreens.type(a, "etNewPassword", "12345");
		AccountScreens.click(a, "btnNext");
		assertEquals("密码应为6-20位字符", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
		assertTrue(AccountScreens.view(a, "btnGetCaptcha").isEnabled());
	}

	/** The forgotten-password screens from the login screen, up to the code sent to 13800000000. */
	private static Activity forgottenPasswordCodeSent() throws InterruptedException {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.click(a, "tvForgetPassword");
		AccountScreens.type(a, "etPhoneNum", "13800000000");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	/** Forgotten password left by the system back key after the code is sent: its 100 s resend countdown ends without the form. */
	@Test
	public void forgottenPasswordLeftByBackKeyAfterTheCodeIsSent() throws Exception {
		Activity a = forgottenPasswordCodeSent();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
		assertTrue(AccountScreens.view(a, "etPhoneNum").isShown());
	}

	/** SMS-code login of a registered number: a wrong code shows the code's message, the right one logs in. */
	@Test
	public void smsLoginRejectsWrongCodeThenLogsIn() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.click(a, "tvChange");
		View field = AccountScreens.view(a, "et_password"), send = AccountScreens.view(a, "btnGetCaptcha");
		int[] f = new int[2], s = new int[2];
		field.getLocationOnScreen(f);
		send.getLocationOnScreen(s);
		// 获取验证码 stands beside the code field, on its row
		assertTrue(AccountScreens.reachable(send) && s[0] >= f[0] + field.getWidth() && Math.abs(s[1] - f[1]) < field.getHeight());
		AccountScreens.type(a, "et_username", "13800000000");
		AccountScreens.click(a, "btnGetCaptcha");
		AccountScreens.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		String code = PlatformServer.getLastSmsCode("13800000000");
		AccountScreens.type(a, "et_password", code.equals("000000") ? "111111" : "000000");
		AccountScreens.click(a, "btn_login");
		AccountScreens.waitFor(() -> "验证码不正确哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码不正确哦", ShadowToast.getTextOfLatestToast());
		AccountScreens.type(a, "et_password", code);
		AccountScreens.click(a, "btn_login");
		AccountScreens.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("10001", AccountsDbAdapter.getInstance(a).getActiveProfile().getmUserid());
	}

	/** SMS-code login while the platform can't be reached: the wait ends with a message. */
	@Test
	public void smsLoginWithoutThePlatformSaysSo() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.click(a, "tvChange");
		AccountScreens.type(a, "et_username", "13800000000");
		AccountScreens.type(a, "et_password", "123456");
		PlatformServer.stop();
		AccountScreens.click(a, "btn_login");
		AccountScreens.waitFor(() -> "登录失败，请稍后重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录失败，请稍后重新登录", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * SMS login: a sent code locks the send button for its 100 s countdown, then it sends again; the tenth code of the
	 * day is the last, the next request is refused on the screen without reaching the platform.
	 */
	@Test
	public void smsCodeResendWaitsForCountdownAndStopsAtTheDailyLimit() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.click(a, "tvChange");
		AccountScreens.type(a, "et_username", "13800000000");
		TextView send = (TextView) AccountScreens.view(a, "btnGetCaptcha");
		for (int sent = 1; sent <= 10; sent++) {
			assertTrue(send.isEnabled());
			AccountScreens.click(a, "btnGetCaptcha");
			final int n = sent;
			AccountScreens.waitFor(() -> !send.isEnabled() && sends() == n);
			assertFalse(send.isEnabled());
			assertTrue(send.getText().toString().startsWith("已发送("));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
			assertEquals("获取验证码", send.getText().toString());
		}
		AccountScreens.click(a, "btnGetCaptcha");
		assertEquals("您已超出尝试次数，请明天再试或用密码登录", ShadowToast.getTextOfLatestToast());
		AccountScreens.settle(500);
		assertEquals(10, sends());
	}

	private static long sends() {
		return PlatformServer.getRequestLog().stream().filter("verifyserver/CW0301"::equals).count();
	}

	/** An empty password is caught on the screen, before any request. */
	@Test
	public void emptyPasswordIsAskedFor() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.type(a, "et_username", "13800000000");
		AccountScreens.type(a, "et_password", " ");
		AccountScreens.click(a, "btn_login");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertTrue(PlatformServer.getRequestLog().isEmpty());
	}

	/** A forgotten-password code resent and answered after the screen closed is still counted, and the closed screen is left alone. */
	@Test
	public void forgottenPasswordCodeAnsweredAfterScreenClosedIsCounted() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		AccountScreens.click(c.get(), "tvForgetPassword");
		AccountScreens.type(c.get(), "etPhoneNum", "13800000000");
		AccountScreens.click(c.get(), "btnNext");
		AccountScreens.waitFor(() -> sends() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
		AccountScreens.click(c.get(), "btnGetCaptcha");
		c.pause().stop().destroy();
		AccountScreens.waitFor(() -> sends() == 2);
		AccountScreens.settle(500);
		assertEquals(2, PrefsUtil.getIntOrDefault(c.get(), "login_verify_send_count_04", 0));
	}
}
