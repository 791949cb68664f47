package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/** A user without a nickname is asked for one at login; it is saved (CW0111) and kept in the profile. */
	@Test
	public void nicknameIsSetAtFirstLogin() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AccountScreens.type(a, "et_username", "13800000002");
		AccountScreens.type(a, "et_password", "123456");
		AccountScreens.click(a, "btn_login");
		AccountScreens.waitFor(() -> AccountScreens.view(a, "etNickName") != null);
		assertEquals("设置昵称", ((TextView) AccountScreens.view(a, "tv_toptitle")).getText().toString());
		AccountScreens.type(a, "etNickName", "小明");
		AccountScreens.click(a, "btnSave");
		AccountScreens.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals("小明", AccountsDbAdapter.getInstance(a).getActiveProfile().getmNickname());
	}

	/** The personal info page shows the profile; its logout button ends the session on the platform and here. */
	@Test
	public void personalInfoShowsProfileAndLogsOut() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new PersonalInfoFragment());
		assertEquals("演示用户", ((TextView) AccountScreens.view(a, "tvNickName")).getText().toString());
		assertEquals("男", ((TextView) AccountScreens.view(a, "tvSex")).getText().toString());
		AccountScreens.click(a, "logout_button");
		AccountScreens.waitFor(() -> PlatformServer.getRequestLog().contains("sso/CW6032")
				&& PlatformServer.getRequestLog().contains("pushserver/CW0104"));
		assertNull(AccountsDbAdapter.getInstance(a).getActiveProfile());
		assertEquals("", PrefsUtil.getString(a, "current_access_ticket"));
		assertTrue(PlatformServer.getRequestLog().contains("pushserver/CW0104"));
		assertTrue(PlatformServer.getRequestLog().contains("sso/CW6032"));
	}
}
