package com.zalneno.smw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start: runs the launcher activity under Robolectric against the platform's stand-in, as a user who accepts the
 * privacy agreement and grants the permissions asked, and prints the screen it reaches. Run it with:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** The activities started and not yet finished, the one on screen first. */
	public final Deque<Activity> stack = new ArrayDeque<Activity>();

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		AppStart user = new AppStart();
		user.launchFirstRun();
		System.out.println("privacy agreement accepted: " + user.privacyText.length() + " characters");
		user.run(8000);
		Activity activity = user.stack.peek();
		System.out.println("screen: " + (activity == null ? "none (the app finished)" : activity.getClass().getName()));
		if (activity != null) {
			print(activity.getWindow().getDecorView(), "");
		}
	}

	/** The privacy agreement's text that the first run showed. */
	public CharSequence privacyText;

	/** Starts the launcher activity as Android does, as a user who accepted the privacy agreement before. */
	public Activity launch() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit();
		return startLauncher();
	}

	/** The main screen, as the launcher reaches it once the guide was seen. */
	public Activity launchMain() throws Exception {
		com.zalneno.smw.utils.PrefsUtil.put(RuntimeEnvironment.getApplication(), com.zalneno.smw.ui.activity.SplashActivity.GUIDE_IS_FINISH, true);
		launch();
		return runUntil(com.zalneno.smw.ui.activity.MainActivity.class, 15000);
	}

	/**
	 * The first run: the privacy dialog waits in a nested Looper.loop() that its OK button ends by an exception.
	 * Robolectric's main looper catches that exception and waits for its test thread's control, so a second thread
	 * taps OK as a user does once the text shows, then lets the main looper go on.
	 */
	public Activity launchFirstRun() throws Exception {
		ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
		Object control = field(ShadowPausedLooper.class, "looperControlService").get(Shadow.extract(Looper.getMainLooper()));
		Field state = field(control.getClass(), "state");
		Constructor<?> wake = Class.forName(control.getClass().getName() + "$EmptyCancelableFuture").getDeclaredConstructor();
		wake.setAccessible(true);
		AtomicBoolean tapped = new AtomicBoolean();
		Thread user = new Thread(() -> {
			try {
				Handler main = new Handler(Looper.getMainLooper());
				long end = System.currentTimeMillis() + 30000;
				while (!tapped.get() && System.currentTimeMillis() < end) {
					Thread.sleep(100);
					main.post(() -> {
						Dialog dialog = ShadowDialog.getLatestDialog();
						if (!tapped.get() && dialog != null && dialog.isShowing()
								&& ((TextView) dialog.findViewById(R.id.tv_content)).length() > 0) {
							tapped.set(true);
							privacyText = ((TextView) dialog.findViewById(R.id.tv_content)).getText();
							dialog.findViewById(R.id.Layout_CornerDialog_btnBesure).performClick();
						}
					});
				}
				while (tapped.get() && !"CRASHED".equals(String.valueOf(state.get(control)))) {
					Thread.sleep(20);
				}
				if (tapped.get()) {
					// back to the paused state, its queue kept, and the waiting main thread woken
					state.set(control, Enum.valueOf((Class) state.getType(), "PAUSED"));
					((BlockingQueue<Object>) field(control.getClass(), "controlQueue").get(control)).add(wake.newInstance());
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		user.start();
		try {
			return startLauncher();
		} finally {
			user.join();
			ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
		}
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private Activity startLauncher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		stack.push(activity);
		grantPermissions(activity);
		return activity;
	}

	/**
	 * Each test has a new Application, but PrefsUtil keeps the preferences of the first one it saw,
	 * ChannelManager the channels it loaded and LocalBroadcastManager the receivers of earlier tests'
	 * screens: a new process starts without them.
	 */
	public static void resetStatics() throws Exception {
		for (String[] field : new String[][] { { "com.zalneno.smw.utils.PrefsUtil", "prefs" },
				{ "com.zalneno.smw.ui.activity.ChannelManager", "instance" },
				{ "android.support.v4.content.LocalBroadcastManager", "mInstance" } }) {
			java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Answers a pending permission request as a user who grants every permission asked. */
	public static void grantPermissions(Activity activity) {
		ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
		if (request == null) {
			return;
		}
		Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
	}

	/**
	 * Runs the main looper for about the given time (HTTP answers come on real threads), starting each activity
	 * that the one on screen starts, and handing a finished activity's result back to the one below it.
	 */
	public void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !stack.isEmpty()) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Activity top = stack.peek();
			ShadowActivity.IntentForResult next = Shadows.shadowOf(top).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				Activity started = Robolectric.buildActivity(
						Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class),
						next.intent).setup().get();
				stack.push(started);
				continue;
			}
			if (top.isFinishing()) {
				stack.pop();
				Activity below = stack.peek();
				if (below != null) {
					ShadowActivity shadow = Shadows.shadowOf(top);
					Shadows.shadowOf(below).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
				}
			}
		}
	}

	/** Runs as {@link #run} until an activity of the given class is on screen, and returns it. */
	public Activity runUntil(Class<? extends Activity> cls, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !stack.isEmpty() && !cls.isInstance(stack.peek())) {
			run(200);
		}
		if (stack.isEmpty() || !cls.isInstance(stack.peek())) {
			throw new AssertionError(cls.getSimpleName() + " not reached; on screen: " + stack.peek());
		}
		return stack.peek();
	}

	public static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(" (hidden)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
