package com.zalneno.hce.ui.load;

import static com.zalneno.hce.ui.load.LoadActivityTest.view;
import static com.zalneno.hce.ui.load.LoadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltania.nfc_test.CardIsoDep;
import com.zalneno.hce.utils.Contants;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.model.PayModel;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.stub.CardRoutes;
import com.zalneno.stub.PayRoutes;
import com.zalneno.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** Top-up of a physical card: LoadNormalCardActivity loads the tapped card through LoyaltyCardReader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardIsoDep.class)
public class LoadNormalCardActivityTest {

	static final String CARD = "52010000000000001234";

	/** The card's wallet in fen (3.50 yuan, as the card service keeps it) and the amount its load init holds. */
	volatile int balance = 350, pending;

	/** A city card: its applications, PIN, 0015 file and the load steps; a command starting with {@link #fail} gets {@link #failWith}. */
	volatile String fail, failWith;

	String card(String apdu) {
		if (fail != null && apdu.startsWith(fail))
			return failWith;
		if (apdu.equals("00A4040008A000000632010105") || apdu.equals("00A4040008D156000043302001") || apdu.equals("0020000003123456"))
			return "9000";
		if (apdu.equals("00B0950000"))
			return "000000000000000000000000" + CARD + "0000000000000000" + "9000";
		if (apdu.startsWith("805000020B01")) {
			pending = Integer.parseInt(apdu.substring(12, 20), 16);
			return String.format("%08X", balance) + "0005" + "01" + "00" + "A1B2C3D4" + "11223344" + "9000";
		}
		if (apdu.startsWith("805200000B") && pending > 0) {
			balance += pending;
			pending = 0;
			return "55667788" + "9000";
		}
		return "6D00";
	}

	@Before
	public void setUp() throws Exception {
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		LoadActivityTest.loggedIn(LoadActivityTest.MOBILE);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		CardIsoDep.commands.clear();
		CardIsoDep.card = this::card;
	}

	@After
	public void tearDown() {
		ShadowNfcAdapter.reset();
	}

	/** The user holds the card to the phone: the NFC service hands the tag to the reader-mode callback on its own thread. */
	static void tap() {
		new Thread(() -> {
			try {
				shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()))
						.dispatchTagDiscovered(CardIsoDep.tag(new byte[] { 0x12, 0x34, 0x56, 0x78 }));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}).start();
	}

	static String serverBalance() {
		return CardRoutes.stored("hceCards").getAsJsonArray().get(1).getAsJsonObject().get("balance").getAsString();
	}

	/** Enters 10.00 for the city card and pays the order: the card screen opens with the amount, waiting for the card. */
	static LoadNormalCardActivity paidCardScreen() {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		EditText money = load.getWindow().getDecorView().findViewById(ResourceHelper.getInstance(load).getId("load_normal_card_money_edittxt"));
		for (char c : "1000".toCharArray())
			money.append(String.valueOf(c));
		((Button) load.getWindow().getDecorView().findViewById(ResourceHelper.getInstance(load).getId("load_normal_card_load_btn"))).performClick();
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		Intent pay = shadowOf(load).getNextStartedActivity();
		assertEquals(2, pay.getIntExtra("loadtype", 0));

		// Paid (only a test can pay here): PayActivity's broadcast opens the card screen with the amount.
		PayModel order = (PayModel) pay.getSerializableExtra("model");
		PayRoutes.markPaid(order.mer_no, order.order_no, order.order_amt, order.user_id);
		LocalBroadcastManager.getInstance(load).sendBroadcast(new Intent(Contants.appCode).putExtra("loadtype", 2).putExtra("amt", pay.getStringExtra("amt")));
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		Intent touch = shadowOf(load).getNextStartedActivity();
		assertEquals(LoadNormalCardActivity.class.getName(), touch.getComponent().getClassName());
		return Robolectric.buildActivity(LoadNormalCardActivity.class, touch).setup().get();
	}

	@Test
	public void topUpTappedCard() {
		LoadNormalCardActivity screen = paidCardScreen();
		tap();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent hint = shadowOf(screen).getNextStartedActivity();
		assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals(1350, balance);
		assertEquals("13.50", serverBalance());
		LinearLayout rows = view(Robolectric.buildActivity(HintActivity.class, hint).setup().get(), "acceptance_hint_ly");
		assertEquals(CARD, ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getText().toString());
		assertEquals("13.50", ((TextView) ((LinearLayout) rows.getChildAt(2)).getChildAt(1)).getText().toString());
	}

	/** The card refuses the credit (load finish answered 9302): the load is not confirmed to the card service, the user may try again. */
	@Test
	public void rejectedCreditIsNotConfirmed() {
		LoadNormalCardActivity screen = paidCardScreen();
		fail = "805200000B";
		failWith = "9302";
		tap();
		waitFor(() -> "圈存失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(PlatformServer.getRequestLog().contains("hcecard/remote/temp/epload"));
		assertEquals("3.50", serverBalance());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void cardErrorStatusWordShowsTheMessage() {
		Intent touch = new Intent(RuntimeEnvironment.getApplication(), LoadNormalCardActivity.class).putExtra("cost", "10.00");
		LoadNormalCardActivity screen = Robolectric.buildActivity(LoadNormalCardActivity.class, touch).setup().get();

		// no such application on the card: nothing is sent to the card service
		fail = "00A4040008A000000632010105";
		failWith = "6A82";
		tap();
		waitFor(() -> "选择主应用失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, CardIsoDep.commands.size());
		assertFalse(CardRoutes.stored("hceCards").toString().contains("pendingLoad"));
		assertFalse(screen.isFinishing());
	}
}
