/*
 * Robolectric tests of the gender page reached from personal info: each test signs in, hosts
 * PersonalInfoFragment and taps llSex to open the page, where male is ticked at first. One test
 * taps female and checks that the choice is ticked, stored as "2" in the active profile and as
 * "02" in the platform's users table. The other makes the ticket stale and stops the platform so
 * that the change cannot go through, then checks the toast and that the saved male choice stays in
 * place.
 */
package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.StoredRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeGenderFragmentTest {

	@Before
	public void setUp() {
		// Each test begins from the same account screen state, so a profile or stored record from
		// an earlier test cannot change the outcome.
		AccountScreens.start();
	}

	/** Personal info → gender: choosing female is saved on the platform (CW0111) and in the profile. */
	@Test
	public void genderIsChangedFromPersonalInfo() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new PersonalInfoFragment());
		AccountScreens.click(a, "llSex");
		assertEquals("性别", ((TextView) AccountScreens.view(a, "tv_toptitle")).getText().toString());
		assertEquals(View.VISIBLE, AccountScreens.view(a, "male_icon").getVisibility());
		AccountScreens.click(a, "female_panel");
		assertEquals(View.VISIBLE, AccountScreens.view(a, "female_icon").getVisibility());
		// The profile is saved only after the platform answers, so the test waits for "2" before
		// asserting and before reading the platform's table.
		AccountScreens.waitFor(() -> "2".equals(AccountsDbAdapter.getInstance(a).getActiveProfile().getmSex()));
		assertEquals("2", AccountsDbAdapter.getInstance(a).getActiveProfile().getmSex());
		JsonObject u = StoredRecords.table("users").get(0).getAsJsonObject();
		assertEquals("10001", u.get("userid").getAsString());
		// The same choice has two forms: "2" in the local profile and the two-digit "02" in the
		// platform's record for user 10001.
		assertEquals("02", u.get("sex").getAsString());
	}

	/** The ticket is stale and the refresh cannot reach the platform (no network): the saved gender stays ticked and the user is told. */
	@Test
	public void aFailedRefreshKeepsTheSavedGenderAndSaysSo() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new PersonalInfoFragment());
		AccountScreens.click(a, "llSex");
		// Setting the ticket's time 120000 ms back (two minutes) makes it older than the minute of
		// freshness, so tapping female must first refresh the ticket.
		PrefsUtil.put(a, "ticket_get_time", System.currentTimeMillis() - 120000L); // past the app's minute of freshness
		// The platform stops only after login and after the gender page is open, so only the
		// refresh that the tap starts fails.
		PlatformServer.stop();
		AccountScreens.click(a, "female_panel");
		AccountScreens.waitFor(() -> "修改性别失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改性别失败", ShadowToast.getTextOfLatestToast());
		// Both ticks are checked: female goes back to INVISIBLE rather than GONE, and the profile
		// keeps its earlier "1".
		assertEquals(View.VISIBLE, AccountScreens.view(a, "male_icon").getVisibility());
		assertEquals(View.INVISIBLE, AccountScreens.view(a, "female_icon").getVisibility());
		assertEquals("1", AccountsDbAdapter.getInstance(a).getActiveProfile().getmSex());
	}
}
