/*
 * Robolectric tests that run the real-name flow from a web page to the Guiyang form and back.
 * setUp logs in, opens PluginActivity on a service URL, finds its CordovaWebView and fires
 * DFHPlugin REAL_NAME under callback id rn1. It then builds the RealnameActivity the plugin
 * started and keeps the page, web view and form in fields. The helpers fill the two text fields,
 * feed a portrait back from the liveness screen, press submit and read the newest dialog. The
 * tests assert on toasts, dialogs, the stored profile level and the JavaScript sent back to the
 * page.
 */
package com.zalneno.smw.ui.fragment.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.PayTestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.activity.LivenessMainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.stub.PlatformServer;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;

/** A service page asks DFHPlugin for REAL_NAME; the Guiyang form checks the identity and submits it. */
@RunWith(RobolectricTestRunner.class)
public class GuiYangRealNameFragmentTest {
	/** A small PNG as Base64: the portrait the liveness screen hands back when a camera sees a face. */
	static final String PORTRAIT = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/**
	 * Rebuilt by setUp for every test; web receives the plugin's JavaScript answers, which the
	 * first test reads back.
	 */
	private PluginActivity page;
	private CordovaWebView web;
	private RealnameActivity form;

	@Before
	public void setUp() {
		// Server start, reset and login all run before any activity is built.
		PlatformServer.start();
		PlatformServer.reset();
		PayTestSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class);
		intent.putExtra("url", "http://h5.platform.example/service/shebao.html");
		page = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		web = find(page.getWindow().getDecorView());
		// The callback id rn1 is what the first test later finds in the JavaScript answer; the
		// arguments are an empty JSON array.
		web.pluginManager.exec("DFHPlugin", "REAL_NAME", "rn1", "[]");
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it; the wait ends once the plugin has started any activity.
		PayTestSupport.waitFor(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(RealnameActivity.class.getName(), next.getComponent().getClassName());
		// Building the form from the plugin's own intent keeps whatever extras the plugin put on
		// it.
		form = Robolectric.buildActivity(RealnameActivity.class, next).setup().get();
	}

	/**
	 * Depth-first search of the view tree that returns the first CordovaWebView met, or null if
	 * there is none; a null here makes setUp fail at the exec call.
	 */
	static CordovaWebView find(View v) {
		if (v instanceof CordovaWebView)
			return (CordovaWebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CordovaWebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	private void fill(String name, String idcard) {
		((TextView) form.findViewById(R.id.guiyang_real_name_nametv)).setText(name);
		((TextView) form.findViewById(R.id.guiyang_real_name_shenfezhengtv)).setText(idcard);
		PayTestSupport.waitFor(() -> true);
	}

	/** The portrait taken on the liveness screen comes back to the form. */
	private void takePortrait() {
		// The click must start LivenessMainActivity. Robolectric matches the result to that
		// started intent, so 1001 reaches the form as the result code, with PORTRAIT under
		// imageBitmap.
		form.findViewById(R.id.real_head).performClick();
		Intent liveness = Shadows.shadowOf(form).getNextStartedActivity();
		assertEquals(LivenessMainActivity.class.getName(), liveness.getComponent().getClassName());
		Shadows.shadowOf(form).receiveResult(liveness, 1001, new Intent().putExtra("imageBitmap", PORTRAIT));
		PayTestSupport.waitFor(() -> true);
	}

	private void submit() {
		PayTestSupport.waitFor(() -> true); // butterknife's click debounce
		form.findViewById(R.id.guiyang_real_name_btn).performClick();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returning an empty string when no dialog exists yet lets the waitFor conditions call
		// contains without a null check.
		return d == null ? "" : PayTestSupport.text(d.getWindow().getDecorView());
	}

	@Test
	public void verifiedIdentityIsSubmittedAndThePageTold() {
		assertEquals("13800000000", ((TextView) form.findViewById(R.id.guiyang_real_name_teltv)).getText().toString());
		fill("张三", "520102199003071236");
		takePortrait();
		// The form shows real_after once it holds the portrait.
		assertEquals(View.VISIBLE, form.findViewById(R.id.real_after).getVisibility());
		submit();
		PayTestSupport.waitFor(() -> dialogText().contains("提交成功"));
		// A successful submit raises the profile level to 0201; the mismatch case in
		// identityChecks leaves it at 01.
		assertEquals("0201", AccountsDbAdapter.getInstance(form).getActiveProfile().getmLevel());

		// Confirming the dialog finishes the form, and only after that is the page's rn1 answer
		// awaited.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_bt).performClick();
		assertTrue(form.isFinishing());
		PayTestSupport.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("rn1"));
		String js = String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript());
		// The answer must carry the callback id followed by true, plus the code 000000.
		assertTrue(js, js.contains("\"rn1\",true") && js.contains("\"000000\""));

		// verified now: the plugin answers at once
		web.pluginManager.exec("DFHPlugin", "REAL_NAME", "rn2", "[]");
		// The page needs no new form here: the wait ends once an answer holding 666666 reaches the
		// web view.
		PayTestSupport.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("\"666666\""));
	}

	@Test
	public void identityChecks() {
		// For the first 17 digits, the weighted sum is 215 and 215 mod 11 = 6, which maps to check
		// character 6, so a number ending in 5 is refused with the format toast.
		fill("张三", "520102199003071235"); // wrong check digit
		submit();
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());

		fill("张三", "520102199003071236");
		submit();
		// The number check now passes, so the next check reached is the missing portrait.
		assertEquals("请您进行人像采集", ShadowToast.getTextOfLatestToast());

		fill("王五", "520102199003071236"); // the register holds this number under another name
		takePortrait();
		submit();
		// The number and portrait are valid but the name does not match, so the dialog reports a
		// mismatch and the level stays 01.
		PayTestSupport.waitFor(() -> dialogText().contains("不匹配"));
		assertEquals("01", AccountsDbAdapter.getInstance(form).getActiveProfile().getmLevel());
	}

	@Test
	public void livenessCameraSeesNoFace() {
		Intent intent = new Intent(form, LivenessMainActivity.class);
		LivenessMainActivity liveness = Robolectric.buildActivity(LivenessMainActivity.class, intent).setup().get();
		// Camera and storage permissions are granted before the start click.
		Shadows.shadowOf(liveness.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		liveness.findViewById(R.id.id_tv_main_start_detect).performClick();
		Intent detect = Shadows.shadowOf(liveness).getNextStartedActivity();
		assertNotNull(detect);
		// The camera screen built from the detect intent shows the no-face toast. Its own result
		// code and intent are then passed back unchanged to the liveness screen.
		Activity camera = Robolectric.buildActivity(cn.welvarex.liveness.ui.LivenessActivity.class, detect).setup().get();
		assertEquals("未检测到人脸", ShadowToast.getTextOfLatestToast());
		Shadows.shadowOf(liveness).receiveResult(detect, Shadows.shadowOf(camera).getResultCode(), Shadows.shadowOf(camera).getResultIntent());
		// nothing captured: the screen stays for another try and hands nothing back
		assertTrue(!liveness.isFinishing());
	}
}
