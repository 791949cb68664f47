/*
 * Robolectric tests of the password change screen, run through AccountScreens helpers with the
 * seeded account 13800000000 and its password 123456. One test starts logged out and follows the
 * intent the screen starts into LoginActivity. After logging in there, both screens finish and the
 * success toast shows. The other test logs in first and destroys the screen before the change is
 * answered. Both end by logging in with the new password on a fresh login screen.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalneno.smw.ui.AccountScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/** Change password while logged out: the login screen opens, and after logging in the change goes on. */
	@Test
	public void changePasswordGoesOnAfterLogin() throws Exception {
		Activity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		AccountScreens.type(reset, "et_old_password", "123456");
		AccountScreens.type(reset, "et_new_password", "abcdef12");
		AccountScreens.click(reset, "btn_login");
		// While logged out, the submit starts another screen instead of changing the password; the
		// started intent shows which.
		Intent next = shadowOf(reset).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// The login screen is built from the very intent the reset screen started, so any extras
		// the reset screen set reach it.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		AccountScreens.type(login, "et_username", "13800000000");
		AccountScreens.type(login, "et_password", "123456");
		AccountScreens.click(login, "btn_login");
		// The wait is on the reset screen, because it finishes only once the change has gone on
		// after login.
		AccountScreens.waitFor(reset::isFinishing);
		assertTrue(login.isFinishing());
		assertTrue(reset.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		assertNewPasswordLogsIn();
	}

	/** Leaving the screen before the change is answered: the change still holds, and the closed screen is left alone. */
	@Test
	public void changeAnsweredAfterLeavingStillHolds() throws Exception {
		AccountScreens.login("13800000000", "123456");
		ActivityController<ResetPwdActivity> c = Robolectric.buildActivity(ResetPwdActivity.class).setup();
		AccountScreens.type(c.get(), "et_old_password", "123456");
		AccountScreens.type(c.get(), "et_new_password", "abcdef12");
		AccountScreens.click(c.get(), "btn_login");
		// The screen is destroyed before its request is answered; settle then waits 2000 ms for
		// the reply.
		c.pause().stop().destroy();
		AccountScreens.settle(2000);

		assertNewPasswordLogsIn();
	}

	/** The new password logs in on a fresh login screen. */
	private static void assertNewPasswordLogsIn() throws Exception {
		// Built without an intent, this login stands on its own; finishing shows that abcdef12 was
		// accepted.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.type(again, "et_username", "13800000000");
		AccountScreens.type(again, "et_password", "abcdef12");
		AccountScreens.click(again, "btn_login");
		AccountScreens.waitFor(again::isFinishing);
		assertTrue(again.isFinishing());
	}
}
