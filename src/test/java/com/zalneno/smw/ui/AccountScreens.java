package com.zalneno.smw.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.dc.statistic.bean.InitParameter;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the account tests: the process state after the splash, waiting, views by id name. */
public final class AccountScreens {

	private AccountScreens() {
	}

	/**
	 * Starts the stand-in fresh and sets up what SplashActivity sets up for every later screen: statistics, and
	 * (this build's branch of SplashActivity.loadView) its own city stored and selected.
	 */
	public static void start() {
		// Each test has a new application; the app's singletons still hold the last test's one (a process holds one).
		forget(PrefsUtil.class, "prefs");
		forget(AccountsDbAdapter.class, "instance");
		forget(UserProxy.class, "instance");
		forget(AccessTicketProxy.class, "instance");
		forget(AccessTicketProxy.class, "accessTicket");
		forget(AccessTicketProxy.class, "ticketGetTime");
		forget(PointProxy.class, "instance");
		PlatformServer.start();
		PlatformServer.reset();
		InitParameter p = new InitParameter();
		p.setAppid("YOUR_APP_ID");
		p.setVersion("2.0");
		p.setLogDirPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcStatistic").getAbsolutePath());
		StatisticProxy.init(RuntimeEnvironment.getApplication(), p);
		Context app = RuntimeEnvironment.getApplication();
		UserProxy.getInstance(app).saveCityList();
		PrefsUtil.put(app, "selected_city_code", AppConfig.cityAdminCode);
		PrefsUtil.put(app, "selected_city_name", AppConfig.cityName);
	}

	/** Runs the main looper until done holds (the app's HTTP answers arrive on other threads), at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for about ms milliseconds (requests that end without a visible change). */
	public static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	public static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/** Focuses the field, as a user's tap does, and types the text. */
	public static void type(Activity a, String id, String text) {
		view(a, id).requestFocus();
		((TextView) view(a, id)).setText(text);
	}

	/** As a finger meets the view: brought on screen where its page scrolls, it shows whole, with a size. */
	public static boolean reachable(View v) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		Rect shown = new Rect();
		return v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(shown)
				&& shown.width() == v.getWidth() && shown.height() == v.getHeight();
	}

	/** The list shows its row at child index row (after any header views): the row is laid out and the list is at least as high. */
	public static boolean showsRow(AbsListView list, int row) {
		return list.getChildCount() > row && list.getHeight() >= list.getChildAt(row).getHeight();
	}

	public static void click(Activity a, String id) {
		view(a, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen as a user does and waits until it closes. */
	public static void login(String mobile, String password) throws InterruptedException {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, "et_username", mobile);
		type(a, "et_password", password);
		click(a, "btn_login");
		waitFor(a::isFinishing);
	}

	/** Opens a screen's fragment in a LoginActivity's fragment_container, as BaseFragment.pushFragment does. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(a.getResources().getIdentifier("fragment_container", "id", a.getPackageName()), fragment)
				.commitAllowingStateLoss();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void forget(Class<?> cls, String staticField) {
		try {
			Field f = cls.getDeclaredField(staticField);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
