/*
 * Tests payment started from a web page. setUp logs in and opens PluginActivity, then finds its
 * CordovaWebView. openPay sends PAY to DFHPlugin with the callback id "pay1", takes the
 * PayActivity intent that the plugin started, and builds that screen. Each test waits for the pay
 * ways to load, taps through the screen, and checks toasts, saved preferences and the JavaScript
 * last evaluated in the web view, which carries the result back to the page.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.PayTestSupport;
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
import org.robolectric.shadows.ShadowToast;

/** A web page asks DFHPlugin to PAY; PayActivity lists the merchant's pay ways and hands the order to a wallet. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	/**
	 * Sent as the exec argument string: a JSON array holding one order;
	 * unknownMerchantClosesThePage swaps only mer_no.
	 */
	public static final String ORDER = "[{\"mer_no\":\"M0001\",\"in_source\":\"H5\",\"order_no\":\"W20240001\",\"subject_name\":\"水费\","
			+ "\"order_amt\":\"36.50\",\"order_ccy\":\"CNY\",\"order_time\":\"20240101120000\",\"order_content\":\"2023年12月水费\","
			+ "\"notify_url\":\"http://h5.platform.example/pay/notify\",\"return_url\":\"\",\"user_id\":\"10001\",\"sign_type\":\"MD5\",\"signature\":\"x\"}]";

	private PluginActivity page;
	private CordovaWebView web;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		// Login runs before the page is built, so the order's user and the session already exist
		// when the plugin runs.
		PayTestSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class);
		intent.putExtra("url", "http://h5.platform.example/service/water.html");
		page = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		web = find(page.getWindow().getDecorView());
	}

	/**
	 * Depth-first search over the view tree that returns the first CordovaWebView found, or null
	 * when there is none.
	 */
	public static CordovaWebView find(View v) {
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

	private PayActivity openPay(String order) {
		// "pay1" is the callback id that the final JavaScript must name with true.
		web.pluginManager.exec("DFHPlugin", "PAY", "pay1", order);
		// The plugin has to start PayActivity synchronously within exec, otherwise there is no
		// next started activity to read here.
		Intent next = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent passes the order extras on to PayActivity.
		return Robolectric.buildActivity(PayActivity.class, next).setup().get();
	}

	@Test
	public void alipayOrderStaysUnpaid() {
		final PayActivity pay = openPay(ORDER);
		final LinearLayout ways = pay.findViewById(R.id.pay_style);
		// The pay ways load asynchronously; two rows means both are shown.
		PayTestSupport.waitFor(() -> ways.getChildCount() == 2);
		String shown = PayTestSupport.text(pay);
		assertTrue(shown, shown.contains("订单号：W20240001") && shown.contains("36.50") && shown.contains("支付宝支付") && shown.contains("微信支付"));

		pay.findViewById(R.id.tv_to_pay).performClick(); // the first pay way (Alipay) is selected
		// A failed payment shows this toast and then finishes the screen, which is waited for on
		// the next line.
		PayTestSupport.waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		PayTestSupport.waitFor(pay::isFinishing);
		String js = String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript());
		// The callback reports "pay1" as handled with true and carries UNPAID, so the page learns
		// that the order was not paid.
		assertTrue(js, js.contains("\"pay1\",true") && js.contains("UNPAID"));
	}

	@Test
	public void weChatWithoutClientAndNoSelection() {
		final PayActivity pay = openPay(ORDER);
		final LinearLayout ways = pay.findViewById(R.id.pay_style);
		PayTestSupport.waitFor(() -> ways.getChildCount() == 2);

		ContentTestSupport.touch(ways.getChildAt(0)); // a tap on the row unticks the preselected Alipay
		pay.findViewById(R.id.tv_to_pay).performClick();
		// With nothing selected, pay is refused on the screen.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		ways.getChildAt(1).performClick(); // WeChat
		pay.findViewById(R.id.tv_to_pay).performClick();
		// A non-empty __ind_no shows that the request was prepared and handed off.
		PayTestSupport.waitFor(() -> PrefsUtil.getString(pay, "__ind_no").length() > 0);
		// the request went to WeChat, whose client is not installed: nothing answers, the order page stays
		assertEquals("wx-stand-in", PrefsUtil.getString(pay, "__WX_APP_ID"));
		// With no answer coming back, the pay screen stays open.
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void unknownMerchantClosesThePage() {
		// An unknown merchant number makes the pay way list fail to load.
		final PayActivity pay = openPay(ORDER.replace("M0001", "M9999"));
		PayTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("获取支付列表失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The pay button stays unclickable because there are no ways to pay with.
		assertTrue(!pay.findViewById(R.id.tv_to_pay).isClickable());
		PayTestSupport.waitFor(pay::isFinishing);
		// The page still receives its "pay1" callback when the screen closes.
		assertTrue(String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("\"pay1\",true"));
	}
}
