/*
 * Round-trips string, long, boolean and int values through PrefsUtil, then reads the underlying
 * preferences file directly to see that the key and ticket text are not stored in clear. It ends
 * by checking that remove drops only the named keys.
 */
package com.zalneno.smw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Preferences as the app keeps them: keys and string values stored encrypted, read back in clear,
 * removed under the same name.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

	@Test
	public void storesReadsAndRemovesEncrypted() {
		Context context = RuntimeEnvironment.getApplication();
		PrefsUtil.put(context, "current_access_ticket", "T-贵阳-42");
		PrefsUtil.put(context, "ticket_get_time", 1234567890123L);
		PrefsUtil.put(context, "get_dymanic_channel_name_ok", true);
		PrefsUtil.put(context, "login_count", 3);

		assertEquals("T-贵阳-42", PrefsUtil.getString(context, "current_access_ticket"));
		assertEquals(1234567890123L, PrefsUtil.getLong(context, "ticket_get_time"));
		assertTrue(PrefsUtil.getBoolean(context, "get_dymanic_channel_name_ok", false));
		assertEquals(3, PrefsUtil.getInt(context, "login_count"));
		// A key never stored reads back as an empty string, not null.
		assertEquals("", PrefsUtil.getString(context, "never_stored"));

		// neither the key nor the value is kept in clear
		SharedPreferences raw = context.getSharedPreferences("goutong", Context.MODE_MULTI_PROCESS);
		assertFalse(raw.contains("current_access_ticket"));
		for (Object v : raw.getAll().values())
			assertFalse(String.valueOf(v).contains("T-"));

		PrefsUtil.remove(context, "current_access_ticket");
		PrefsUtil.remove(context, "login_count");
		assertEquals("", PrefsUtil.getString(context, "current_access_ticket"));
		// A removed int reads back as 0, while the long that was not removed keeps its value.
		assertEquals(0, PrefsUtil.getInt(context, "login_count"));
		assertEquals(1234567890123L, PrefsUtil.getLong(context, "ticket_get_time"));
	}
}
