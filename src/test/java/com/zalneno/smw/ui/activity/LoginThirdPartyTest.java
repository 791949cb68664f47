/*
 * Tests that tapping either third-party login icon on the login screen opens a dialog offering to
 * install the missing client, and that this leaves the login screen open. Dialogs are taken from
 * ShadowDialog and their message is read by resource name.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zalneno.smw.ui.AccountScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginThirdPartyTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/**
	 * Looks the message id up by name in the dialog's own context and package; a missing view
	 * would throw NullPointerException here.
	 */
	private static String message(Dialog d) {
		return ((TextView) d.findViewById(d.getContext().getResources().getIdentifier("dialog_message", "id",
				d.getContext().getPackageName()))).getText().toString();
	}

	/** QQ and WeChat login: the umeng stand-in has no client, so the login screen offers to install it. */
	@Test
	public void qqAndWechatLoginOfferTheClientInstall() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.click(a, "iv_qq");
		Dialog qq = ShadowDialog.getLatestDialog();
		assertTrue(qq.isShowing());
		assertEquals("您没有安装QQ，是否需要安装?", message(qq));
		// Declining must close the first dialog before the second icon is tried.
		qq.findViewById(a.getResources().getIdentifier("negative_bt", "id", a.getPackageName())).performClick();
		assertFalse(qq.isShowing());

		AccountScreens.click(a, "iv_weixin");
		Dialog wx = ShadowDialog.getLatestDialog();
		assertTrue(wx.isShowing());
		assertEquals("您没有安装微信，是否需要安装?", message(wx));
		// Being offered the install does not finish the login screen.
		assertFalse(a.isFinishing());
	}
}
