package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
