package com.jaltania.nfc_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sinpo.xnfc.NFCard;
import com.zalneno.smw.PayTestSupport;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.stub.PlatformServer;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

/** A page reading a card through DFHPlugin: GET_CARD_DATA (this reader) and GET_CARD_SN (NFCard, its serial number). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardIsoDep.class)
public class MainActivityTest {
	static final String CARD_NO = "03100000000000000001";

	private PluginActivity page;
	private CordovaWebView web;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		ShadowNfcAdapter.setNfcHardwareExists(true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		CardIsoDep.commands.clear();
		// the reader's scan animation repeats forever: frames only as the clock moves
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class);
		intent.putExtra("url", "http://h5.platform.example/service/card.html");
		intent.putExtra("title", "市民卡");
		intent.putExtra("serviceid", "s1001");
		page = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		web = find(page.getWindow().getDecorView());
	}

	@After
	public void tearDown() {
		ShadowNfcAdapter.reset();
	}

	private static CordovaWebView find(View v) {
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

	/** The page calls the action; the screen the plugin opens is built from the intent it started. */
	private ActivityController<? extends Activity> open(String action, String callbackId, Class<? extends Activity> screen) {
		web.pluginManager.exec("DFHPlugin", action, callbackId, "[]");
		Intent started = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// created and resumed but not drawn: the reader's endless scan animation would keep the frame clock busy
		return Robolectric.buildActivity(screen, started).create().start().postCreate(null).resume();
	}

	private String answer(String callbackId) {
		PayTestSupport.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains(callbackId));
		return Shadows.shadowOf(web).getLastEvaluatedJavascript();
	}

	/** A city card: its application, number, wallet balance (10.00 yuan), two records and the load commands. */
	static String card(String apdu) {
		if (apdu.equals("00A4040008A000000632010105"))
			return "9000";
		if (apdu.equals("00B0950A0A"))
			return CARD_NO + "9000";
		if (apdu.equals("805C000204"))
			return "000003E8" + "9000";
		if (apdu.startsWith("00B2") && apdu.endsWith("C400"))
			return Integer.parseInt(apdu.substring(4, 6), 16) <= 2 ? "00010000006400000002" + apdu.substring(4, 6) + "9000" : "6A83";
		if (apdu.startsWith("805000020B01") && apdu.endsWith("10"))
			return "000003E8" + "0005" + "01" + "00" + "A1B2C3D4" + "11223344" + "9000";
		if (apdu.startsWith("805200000B") && apdu.endsWith("1234567804"))
			return "55667788" + "9000";
		return "6D00";
	}

	@Test
	public void getCardDataReadsTheTappedCard() throws Exception {
		ActivityController<? extends Activity> reader = open("GET_CARD_DATA", "card1", MainActivity.class);
		CardIsoDep.card = MainActivityTest::card;

		// the user taps the card: the NFC service delivers the tag to the foreground reader
		reader.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.tag(new byte[] { 0x12, 0x34, 0x56, 0x78 })));
		String js = answer("card1");
		assertTrue(js, js.contains("卡片ID：12345678"));
		assertTrue(js, js.contains("市民卡号：3100000000000000001"));
		assertTrue(js, js.contains("电子钱包余额:1000分"));
		assertTrue(js, js.contains("电子钱包交易记录第2条:0001000000640000000202"));
		assertTrue(js, js.contains("电子钱包交易记录第3条:6A83"));
		assertTrue(js, js.contains("返回000003E8000501" + "00A1B2C3D411223344"));
		assertTrue(js, js.contains("返回55667788"));
		assertTrue(CardIsoDep.commands.contains("805000020B0100000064310000000001" + "10"));
		assertTrue(reader.get().isFinishing());
	}

	@Test
	public void aRejectedLoadFinishIsReportedAsFailure() throws Exception {
		ActivityController<? extends Activity> reader = open("GET_CARD_DATA", "card3", MainActivity.class);
		// the card refuses the load's MAC2: 805200000B gets an error status instead of the TAC
		CardIsoDep.card = apdu -> apdu.startsWith("805200000B") ? "9302" : card(apdu);

		reader.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.tag(new byte[] { 0x12, 0x34, 0x56, 0x78 })));
		String js = answer("card3");
		assertTrue(js, js.contains("\"card3\",false") && js.contains("圈存失败"));
		assertTrue(reader.get().isFinishing());
	}

	@Test
	public void getCardSnAnswersTheTappedCardsSerialNumber() throws Exception {
		ActivityController<? extends Activity> sn = open("GET_CARD_SN", "sn2", NFCard.class);
		assertTrue(!sn.get().isFinishing());
		// the user taps the card: the NFC service hands the tag to the reader-mode callback
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()))
				.dispatchTagDiscovered(CardIsoDep.tag(new byte[] { 0x12, 0x34, (byte) 0xAB, 0x78 }));
		String js = answer("sn2");
		assertTrue(js, js.contains("\"1234AB78\""));
		assertTrue(sn.get().isFinishing());
	}

	@Test
	public void nfcOffIsReportedToThePage() {
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
		ActivityController<? extends Activity> off = open("GET_CARD_DATA", "card2", MainActivity.class);
		String js = answer("card2");
		assertTrue(js, js.contains("nfc_disabled"));
		assertTrue(off.get().isFinishing());

		// GET_CARD_SN with NFC off: NFCard answers the page its error
		ActivityController<? extends Activity> sn = open("GET_CARD_SN", "sn1", NFCard.class);
		assertTrue(answer("sn1").contains("nfc_notfound"));
		assertTrue(sn.get().isFinishing());
	}
}
