package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdentifyVertifyFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/**
	 * Phone change starts with the identity check (Settings → IdentifyVertifyFragment). An expired ticket (answered
	 * 900902) logs in again from the stored account, then the password is checked (CW0107) and the phone page opens.
	 */
	@Test
	public void expiredTicketLogsInAgainThenPasswordIsChecked() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new SettingFragment(null));
		assertEquals("138****000", ((TextView) AccountScreens.view(a, "tvTelephoneBind")).getText().toString());
		String oldTicket = PrefsUtil.getString(a, "current_access_ticket");
		// The platform forgets the ticket, and more than the app's minute of freshness has passed.
		PlatformServer.reset();
		PrefsUtil.put(a, "ticket_get_time", System.currentTimeMillis() - 120000L);

		AccountScreens.click(a, "llTelephoneBind");
		assertEquals("您当前绑定的手机号码是138****0000", ((TextView) AccountScreens.view(a, "tvMessage")).getText().toString());
		AccountScreens.type(a, "etPassword", "123456");
		AccountScreens.click(a, "btnNext");
		AccountScreens.waitFor(() -> a.getSupportFragmentManager().findFragmentById(
				a.getResources().getIdentifier("fragment_container", "id", a.getPackageName())) instanceof UpdatePhoneNumFragment);
		List<String> log = PlatformServer.getRequestLog();
		assertEquals("sso/CW6031", log.get(0));
		assertTrue(log.indexOf("sso/CW6030") > 0 && log.indexOf("userservice/CW0107") > log.indexOf("sso/CW6030"));
		assertNotEquals(oldTicket, PrefsUtil.getString(a, "current_access_ticket"));
	}
}
