/*
 * Runs LoadActivity under Robolectric against the platform server that setUp starts and resets,
 * logged in through loggedIn, and follows a top-up from end to end: the signed order handed to
 * PayActivity, the charge that a local broadcast on Contants.appCode starts, and the balance shown
 * on HintActivity and kept in CardRoutes. The helpers order, view and waitFor do the typing, the
 * lookups and the waiting for answers that arrive on other threads. The other tests check
 * refusals: an unpaid order, a second order from one screen, a broadcast from outside, and a zero
 * or empty amount.
 */
package com.zalneno.hce.ui.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.hce.http.request.ProtocolResponse;
import com.zalneno.hce.session.AppSession;
import com.zalneno.hce.utils.ApiRequests;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.PreferenceHelper;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.PayTestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.PayModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.stub.CardRoutes;
import com.zalneno.stub.PayRoutes;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Card top-up of the phone (HCE) card: LoadActivity against the card service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	static final String MOBILE = "13800000000";
	/**
	 * The phone card number the card page shows once its lookup answers; tests wait for it before
	 * tapping load.
	 */
	static final String PHONE_CARD = "88800000000000000001";

	@Before
	public void setUp() throws Exception {
		// Runs first, so the new Application does not inherit preferences, channels or broadcast
		// receivers from an earlier test.
		AppStart.resetStatics();
		PlatformServer.start();
		// Clears stored orders and cards, so index 0 of hceOrders is this test's order and
		// balances start fresh.
		PlatformServer.reset();
		loggedIn(MOBILE);
	}

	/** The state login leaves (LoginFragment: active profile, then the card service's fast login). */
	static void loggedIn(String mobile) {
		UserModel user = new UserModel();
		user.setmUserid("10001");
		user.setmMobileNum(mobile);
		user.setProvider("1");
		AccountsDbAdapter.getInstance(RuntimeEnvironment.getApplication()).insertOrUpdateProfile(RuntimeEnvironment.getApplication(), user);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name(), mobile);
		final ProtocolResponse[] got = new ProtocolResponse[1];
		// The fast login answers asynchronously through the callback; the one-element array lets
		// the lambda hand the response out, and waitFor blocks until it is set.
		ApiRequests.requestFastLogin(RuntimeEnvironment.getApplication(), "tag_login", r -> got[0] = r, params);
		waitFor(() -> got[0] != null);
		// Token and usn come from the server's response, so they match what the server issued for
		// this login.
		AppSession.getInstance().setToken((String) got[0].getToken());
		PreferenceHelper.getInstance().putString(RuntimeEnvironment.getApplication(), Contants.appCode,
				Contants.PREFERENCES_KEY.usn.name(), (String) got[0].getUsn());
	}

	static void waitFor(BooleanSupplier cond) {
		com.zalneno.smw.ContentTestSupport.waitFor(cond);
	}

	static <T extends View> T view(android.app.Activity a, String id) {
		// Ids are looked up by resource name at run time; the generic return lets callers assign
		// to the view type they expect.
		return a.findViewById(ResourceHelper.getInstance(a).getId(id));
	}

	/** Enters 10.00 on the phone card page and taps load: the signed order goes to the payment screen. */
	static Intent order(LoadActivity activity) {
		TextView cardNo = view(activity, "load_phone_card_cardno_txt");
		// Typing before the card number arrives would act on a card page that is not filled in
		// yet.
		waitFor(() -> PHONE_CARD.equals(cardNo.getText().toString()));
		((RadioButton) view(activity, "load_phonecard_btn")).performClick();
		EditText money = view(activity, "load_phone_card_load_money_edittxt");
		// Digits are typed one at a time and the field formats them as an amount: 1, 0, 0, 0 reads
		// 10.00, and a single 0 reads 0.00.
		for (char c : "1000".toCharArray())
			money.append(String.valueOf(c));
		assertEquals("10.00", money.getText().toString());
		((Button) view(activity, "load_phone_card_load_btn")).performClick();
		// peek leaves the intent in place while polling; get then takes it, so a later wait sees
		// only intents started after this one.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void topUpPhoneCard() {
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertTrue(AccountScreens.reachable(view(activity, "load_back_btn")));
		Intent pay = order(activity);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		PayModel order = (PayModel) pay.getSerializableExtra("model");
		JsonObject kept = CardRoutes.stored("hceOrders").getAsJsonArray().get(0).getAsJsonObject();
		// The signature passed to PayActivity must be the one the server stored with the order.
		assertEquals(kept.get("sign").getAsString(), order.signature);
		assertEquals("10.00", order.order_amt);
		// loadtype 1 is the phone card flow; the city card flow passes 2.
		assertEquals(1, pay.getIntExtra("loadtype", 0));

		// Paid (only a test can pay here): PayActivity's broadcast on Contants.appCode charges the card.
		PayRoutes.markPaid(order.mer_no, order.order_no, order.order_amt, order.user_id);
		// The broadcast carries the same loadtype and amt extras the pay intent was given, as the
		// payment screen would send them back.
		Intent paid = new Intent(Contants.appCode);
		paid.putExtra("loadtype", pay.getIntExtra("loadtype", 3));
		paid.putExtra("amt", pay.getStringExtra("amt"));
		// Sent through LocalBroadcastManager; the same action sent globally starts no charge, as
		// broadcastFromOutsideStartsNoLoad checks.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(paid);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent hint = shadowOf(activity).getNextStartedActivity();
		assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());

		HintActivity shown = Robolectric.buildActivity(HintActivity.class, hint).setup().get();
		LinearLayout rows = view(shown, "acceptance_hint_ly");
		// Name, card and balance rows; the third holds the balance label and value.
		assertEquals(3, rows.getChildCount());
		assertEquals("余额", ((TextView) ((LinearLayout) rows.getChildAt(2)).getChildAt(0)).getText().toString());
		// 15.00 before the top-up plus the 10.00 paid gives 25.00, the same value the server's
		// card record holds.
		assertEquals("25.00", ((TextView) ((LinearLayout) rows.getChildAt(2)).getChildAt(1)).getText().toString());
		assertEquals("25.00", CardRoutes.stored("hceCards").getAsJsonArray().get(0).getAsJsonObject().get("balance").getAsString());
	}

	/** The wallet answers that the payment did not happen: the card service refuses to charge the card for the unpaid order. */
	@Test
	public void unpaidOrderIsNotCharged() {
		PayTestSupport.login();
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, order(activity)).setup().get();
		LinearLayout ways = view(pay, "pay_style");
		waitFor(() -> ways.getChildCount() == 2); // the top-up merchant's pay ways (ZF0001)
		view(pay, "tv_to_pay").performClick(); // Alipay
		// No markPaid was recorded for this order, so the card service refuses the charge and the
		// toast carries its message.
		waitFor(() -> "订单未支付，不能充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("15.00", CardRoutes.stored("hceCards").getAsJsonArray().get(0).getAsJsonObject().get("balance").getAsString());
		// The refusal starts no HintActivity and leaves the balance at 15.00.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** Two top-ups in the same screen, the second paid: the card is charged once. */
	@Test
	public void secondTopUpChargesOnce() throws Exception {
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(() -> PHONE_CARD.equals(((TextView) view(activity, "load_phone_card_cardno_txt")).getText().toString()));
		((EditText) view(activity, "load_phone_card_load_money_edittxt")).append("5");
		// Two orders from one screen; each pass takes the started intent, so the second wait needs
		// a new one.
		for (int i = 1; i <= 2; i++) {
			view(activity, "load_phone_card_load_btn").performClick();
			waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
		}
		// One paid broadcast, with the amount that typing 5 gives.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Contants.appCode).putExtra("loadtype", 1).putExtra("amt", "0.05"));
		waitFor(() -> PlatformServer.getRequestLog().contains("hcecard/remote/txn/charge"));
		// Leaves time for a second charge request to reach the server before the count.
		Thread.sleep(500);
		// Exactly one charge request in the log, however many orders were made.
		assertEquals(1, PlatformServer.getRequestLog().stream().filter("hcecard/remote/txn/charge"::equals).count());
	}

	/** Another app's broadcast with the action, a load type and an amount while an order waits: no load is started. */
	@Test
	public void broadcastFromOutsideStartsNoLoad() {
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		order(activity);
		// Sent on the application context, not through LocalBroadcastManager, as a broadcast from
		// another app would arrive.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Contants.appCode).putExtra("loadtype", 1).putExtra("amt", "10.00"));
		// Drains pending work, so a charge request, if one were made, would already be in the log.
		com.zalneno.smw.ContentTestSupport.settle();
		assertFalse(PlatformServer.getRequestLog().contains("hcecard/remote/txn/charge"));
	}

	@Test
	public void zeroAmountIsRefused() {
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The city card field, found through the decor view; a single 0 is formatted as 0.00.
		EditText money = activity.getWindow().getDecorView().findViewById(ResourceHelper.getInstance(activity).getId("load_normal_card_money_edittxt"));
		money.append("0");
		assertEquals("0.00", money.getText().toString());
		((Button) activity.getWindow().getDecorView().findViewById(ResourceHelper.getInstance(activity).getId("load_normal_card_load_btn"))).performClick();
		assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
		// The refusal comes before any order reaches the server.
		assertTrue(CardRoutes.stored("hceOrders").getAsJsonArray().size() == 0);
	}

	/** Load tapped before any amount is entered (city card, then phone card): the same message, no crash. */
	@Test
	public void emptyAmountIsRefused() {
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		view(activity, "load_normal_card_load_btn").performClick();
		assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assert sees the phone card page's own toast and not the city card's.
		ShadowToast.reset();
		waitFor(() -> PHONE_CARD.equals(((TextView) view(activity, "load_phone_card_cardno_txt")).getText().toString()));
		view(activity, "load_phone_card_load_btn").performClick();
		assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
		// Neither tap sent an order to the server.
		assertEquals(0, CardRoutes.stored("hceOrders").getAsJsonArray().size());
	}
}
