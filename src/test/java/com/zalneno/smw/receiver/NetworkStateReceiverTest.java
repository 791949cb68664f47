/*
 * Checks that the application's network-available flag follows a connectivity broadcast. The test
 * removes the shadow's active network, broadcasts the change and runs the main looper, then reads
 * the flag again.
 */
package com.zalneno.smw.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalneno.smw.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Network state: a connectivity change as Android broadcasts it; the app's network check follows it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

	@Test
	public void connectivityChangeIsFollowed() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// By default the shadow reports an active network, so the flag starts out true.
		assertTrue(app.getNetworkAvailable());
		// A null active network means no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast only reaches its receiver once the main looper runs; without this the flag
		// would still read true.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getNetworkAvailable());
	}
}
