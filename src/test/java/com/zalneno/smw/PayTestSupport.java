package com.zalneno.smw;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.Sha1;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Shared steps of the payment, points and real-name tests: the seed user logged in through the app's own UserProxy, and polling. */
public final class PayTestSupport {
	public static final String MOBILE = "13800000000";

	private PayTestSupport() {
	}

	/** Logs the seed user in (sso CW6030) and loads the profile (userService CW0134), as LoginFragment does. */
	public static void login() {
		final Context ctx = RuntimeEnvironment.getApplication();
		PrefsUtil.put(ctx, "selected_city_code", "520100");
		final boolean[] done = new boolean[2];
		UserProxy.getInstance(ctx).loginByAccount(MOBILE, Sha1.hexDigest("123456".getBytes(StandardCharsets.UTF_8)), "520100",
				new UserProxy.StringCallback() {
					@Override
					public void onSuccess(String ticket) {
						UserProxy.getInstance(ctx).loadUserInfo(ticket, new UserProxy.SimpleCallback() {
							@Override
							public void onSuccess() {
								done[0] = true;
							}

							@Override
							public void onErrorCode(int code) {
								done[0] = true;
							}
						});
					}

					@Override
					public void onFailed(String code) {
						done[1] = true;
					}
				});
		waitFor(() -> done[0] || done[1]);
		if (!done[0])
			throw new AssertionError("login failed");
	}

	/** Runs the main looper until the condition holds (up to 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		ContentTestSupport.waitFor(condition);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** All text shown in the view tree. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	/** The text of every row of the list's adapter, as the list shows it. */
	public static String rows(android.widget.ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	public static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
