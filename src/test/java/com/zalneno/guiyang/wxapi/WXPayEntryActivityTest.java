/*
 * Pays a page's order through WeChat and checks how each answer is handled. setUp opens the page,
 * lets its PAY call start PayActivity, chooses WeChat and presses pay, then waits until the order
 * number is stored under "__ind_no". weChatAnswers sends a PayResp through the open SDK's
 * MMessageActV2 channel to WXPayEntryActivity and builds the activity from the intent that was
 * started. A success must be checked with the platform and answered to the page. A cancellation or
 * failure must reach neither.
 */
package com.zalneno.guiyang.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalneno.guiyang.R;
import com.zalneno.smw.PayTestSupport;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.PayActivityTest;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** A page's order paid with WeChat: WeChat answers WXPayEntryActivity, which asks the platform (ZF0003) and answers the page. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
	private PluginActivity page;
	private CordovaWebView web;
	private PayActivity pay;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		PayTestSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class);
		intent.putExtra("url", "http://h5.platform.example/pay/water.html");
		page = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		web = PayActivityTest.find(page.getWindow().getDecorView());
		web.pluginManager.exec("DFHPlugin", "PAY", "pay1", PayActivityTest.ORDER);
		// The intent the plugin started is used to build PayActivity, so it receives the order
		// that the PAY call passed.
		pay = Robolectric.buildActivity(PayActivity.class, Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
		final LinearLayout ways = pay.findViewById(R.id.pay_style);
		PayTestSupport.waitFor(() -> ways.getChildCount() == 2);
		ways.getChildAt(0).performClick(); // unticks Alipay
		ways.getChildAt(1).performClick(); // WeChat
		pay.findViewById(R.id.tv_to_pay).performClick();
		// A non-empty "__ind_no" marks the point where the pay press has produced an order number,
		// which weChatAnswers then copies into the prepay id.
		PayTestSupport.waitFor(() -> PrefsUtil.getString(pay, "__ind_no").length() > 0);
	}

	/** WeChat's answer to the pay request, sent to this app's WXPayEntryActivity as the open SDK's channel sends it. */
	private WXPayEntryActivity weChatAnswers(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// With the order number "W1", the prepay id becomes "prepay_W1", tying the answer to the
		// order placed in setUp.
		resp.prepayId = "prepay_" + PrefsUtil.getString(pay, "__ind_no");
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		Context app = RuntimeEnvironment.getApplication();
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.content = "weixin://sendresp?errcode=" + errCode;
		args.bundle = bundle;
		// send must return true, and the activity it started is captured from the application's
		// started-activity queue so it can be built and run.
		assertTrue(MMessageActV2.send(app, args));
		Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup().get();
	}

	private String js() {
		// String.valueOf turns a missing script into "null", so the contains checks never see a
		// null.
		return String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript());
	}

	@Test
	public void paidAnswerIsCheckedWithThePlatformAndHandedToThePage() {
		WXPayEntryActivity result = weChatAnswers(0);
		// errCode 0 is the open SDK's success code; only this answer leads to a callback for pay1.
		PayTestSupport.waitFor(() -> js().contains("pay1"));
		// the platform has no payment for the order: it stays unpaid, and the page hears so
		assertTrue(js(), js().contains("\"pay1\",true") && js().contains("UNPAID") && js().contains("W20240001"));
		assertTrue(result.isFinishing());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void cancelledOrFailedPaymentIsNotTakenToThePlatform() {
		WXPayEntryActivity cancelled = weChatAnswers(-2);
		// errCode -2 is the open SDK's user-cancel code: the entry activity closes at once without
		// answering the page.
		assertTrue(cancelled.isFinishing());
		assertFalse(pay.isFinishing()); // the order page stays for another try
		assertFalse(js().contains("pay1"));

		WXPayEntryActivity failed = weChatAnswers(-1);
		ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("支付失败！", String.valueOf(dialog.getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// The dialog's cancel is handled through the main looper, so it is idled before checking
		// that the failed entry activity finished.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(failed.isFinishing());
		assertFalse(js().contains("pay1"));
		// neither answer is taken to the platform
		assertFalse(PlatformServer.getRequestLog().toString(), PlatformServer.getRequestLog().contains("payplatform/ZF0003"));
	}
}
