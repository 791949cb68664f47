/*
 * Checks how a push message is handled: it is fetched, stored as unread and shown as a
 * notification that opens the main screen. If messages are turned off, it is still stored but no
 * notification is shown. Each test starts from a freshly reset server with a started, logged-in
 * app, then hands a payload straight to MyReceiver.
 */
package com.zalneno.smw.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Getui message payload (action 10001) delivered to MyReceiver, as the push SDK delivers it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private Application app;

	@Before
	public void setUp() {
		// The server is reset after it starts, so no messages or state carry over from earlier
		// tests.
		PlatformServer.start();
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		ContentTestSupport.started(app);
		ContentTestSupport.login(app);
	}

	private void push(String id) {
		push(app, id);
	}

	/** Delivers the Getui payload of message id to MyReceiver, as the push SDK does. */
	public static void push(Context app, String id) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Action 10001 is the payload-message action that MyReceiver handles.
		b.putInt("action", 10001);
		b.putString("taskid", "t1");
		b.putString("messageid", "g1");
		// The payload is JSON in UTF-8 and carries only the message id, its type and a title; the
		// receiver then fetches the full message by that id.
		b.putByteArray("payload", ("{\"id\":\"" + id + "\",\"msgType\":\"1\",\"title\":\"系统通知\"}").getBytes(StandardCharsets.UTF_8));
		intent.putExtras(b);
		// Calls onReceive directly on the test thread instead of sending a broadcast.
		new MyReceiver().onReceive(app, intent);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushIsFetchedStoredAndNotified() {
		push("m1");
		// An unread count of one shows that the message was fetched and saved locally.
		ContentTestSupport.waitFor(() -> AccountsDbAdapter.getInstance(app).getAllUnreadCount() == 1);
		ContentTestSupport.waitFor(() -> shadowOf(notifications()).size() == 1);
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// The notification's tap intent must open MainActivity and carry the message in
		// "msg_data".
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.zalneno.smw.ui.activity.MainActivity", open.getComponent().getClassName());
		assertTrue(open.hasExtra("msg_data"));
	}

	@Test
	public void messagesOffStoresWithoutNotifying() {
		// This preference is the user's switch for receiving messages.
		PrefsUtil.put(app, "is_accept_message", false);
		push("m1");
		ContentTestSupport.waitFor(() -> AccountsDbAdapter.getInstance(app).getAllUnreadCount() == 1);
		// Lets any late notification work finish, so the zero count below is not just an early
		// read.
		ContentTestSupport.settle();
		assertEquals(0, shadowOf(notifications()).size());
	}
}
