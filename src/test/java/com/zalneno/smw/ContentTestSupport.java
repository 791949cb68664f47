package com.zalneno.smw;

import android.content.Context;
import android.os.Looper;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.Sha1;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the content tests: the chosen city, a logged-in user, waiting on the stand-in. */
public final class ContentTestSupport {

	private ContentTestSupport() {
	}

	/** What the splash sets up before any screen: the statistics proxy (SplashActivity.initStatistical), and the city. */
	public static void started(Context c) {
		// PrefsUtil keeps the SharedPreferences of the first test's application in a static; each test has a new one.
		try {
			java.lang.reflect.Field f = PrefsUtil.class.getDeclaredField("prefs");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		com.dc.statistic.bean.InitParameter p = new com.dc.statistic.bean.InitParameter();
		p.setAppid("YOUR_APP_ID");
		p.setAppkey("YOUR_APP_KEY");
		p.setVersion("2.0");
		p.setUrl(com.zalneno.smw.config.ServerConfig.analyticsUploadUrl);
		p.setDl(com.zalneno.smw.utils.DeviceUtils.getAppKey(c));
		p.setLogDirPath(c.getCacheDir().getAbsolutePath() + "/dcStatistic");
		p.setMfv(com.zalneno.smw.utils.DeviceUtils.getAppVersionName(c));
		p.setStaAppkey(com.zalneno.smw.config.AppConfig.noticeCode);
		com.dc.statistic.StatisticProxy.init(c.getApplicationContext(), p);
		chooseCity(c);
	}

	public static void chooseCity(Context c) {
		PrefsUtil.put(c, "selected_city_code", "520100");
		PrefsUtil.put(c, "selected_city_name", "贵阳市");
	}

	/** Logs the seed user in through UserProxy.loginByAccount (sso CW6030) and stores the profile as the login does. */
	public static void login(Context c) {
		final AtomicReference<String> ticket = new AtomicReference<String>();
		UserProxy.getInstance(c).loginByAccount("13800000000", Sha1.hexDigest("123456".getBytes()), "", new UserProxy.StringCallback() {
			public void onSuccess(String t) {
				ticket.set(t);
			}

			public void onFailed(String e) {
				ticket.set("");
			}
		});
		waitFor(() -> ticket.get() != null);
		if (ticket.get().isEmpty())
			throw new AssertionError("login failed");
		UserModel u = new UserModel();
		u.setmUserid("10001");
		u.setmLogin("13800000000");
		u.setmNickname("演示用户");
		u.setmMobileNum("13800000000");
		AccountsDbAdapter.getInstance(c).insertOrUpdateProfile(c, u);
	}

	/** Runs the main looper until the condition holds (up to 10 s). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts a list shows: every TextView of every row its adapter builds. */
	public static String rows(android.widget.AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		android.widget.Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(texts(a.getView(i, null, list instanceof android.widget.ListView ? list : null))).append('\n');
		return sb.toString();
	}

	/** The texts of the visible TextViews under v. */
	public static String texts(android.view.View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView && v.getVisibility() == android.view.View.VISIBLE)
			sb.append(((android.widget.TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** A private field of a screen (a view it keeps outside its window, e.g. in a popup). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger's tap: a touch down and up at the view's centre, sent through its window as a touch arrives. */
	public static void touch(android.view.View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
		settle();
	}

	public static void settle() {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
