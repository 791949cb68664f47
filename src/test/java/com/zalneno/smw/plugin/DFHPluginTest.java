/*
 * Drives DFHPlugin the way a hosted web page does: each test opens PluginActivity on a service
 * page, finds its CordovaWebView and calls pluginManager.exec with an action, a callback id and
 * JSON arguments. Answers come back as the JavaScript the web view last evaluated, which names the
 * callback id, a success flag, the PluginResult status ordinal and the message, so assertions
 * search that statement. Actions that open screens are checked through the activity's queue of
 * started intents instead. Several tests log in midway to compare anonymous and logged-in answers.
 */
package com.zalneno.smw.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.PayTestSupport;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.db.contracts.NoteColumns;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.stub.PlatformServer;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A web service's page calling DFHPlugin through the Cordova stand-in, as cordova.exec would. */
@RunWith(RobolectricTestRunner.class)
public class DFHPluginTest {
	private PluginActivity activity;
	/**
	 * Set in setUp to the first CordovaWebView found in the activity's view tree; every plugin
	 * call goes through its plugin manager.
	 */
	private CordovaWebView web;

	@Before
	public void setUp() {
		// The local platform server is started and its state reset before each test, so
		// favourites, grants and stored uploads from one test do not leak into the next.
		PlatformServer.start();
		PlatformServer.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class);
		intent.putExtra("url", "http://h5.platform.example/service/shebao.html");
		intent.putExtra("title", "社保查询");
		intent.putExtra("serviceid", "s1001");
		// setup() takes the activity through create, start and resume, so its web view exists
		// before the tree is searched.
		activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		web = find(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first CordovaWebView met, or null when the tree has
	 * none.
	 */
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

	/** Calls the plugin as the page does and returns the page's callback statement once it arrives. */
	private String exec(String action, String callbackId, String args) {
		// Answers may arrive after network calls, so the wait polls the main looper until the
		// evaluated script mentions this callback id. Each call therefore needs an id not used
		// earlier in the test, since a repeated id would match the previous answer at once.
		// String.valueOf turns a missing script into the text null so the check never throws.
		web.pluginManager.exec("DFHPlugin", action, callbackId, args);
		PayTestSupport.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains(callbackId));
		return Shadows.shadowOf(web).getLastEvaluatedJavascript();
	}

	@Test
	public void headersUserInfoAndFavourites() {
		// The header answer carries the app's sign key and version 2.0.
		String head = exec("GET_HTTP_HEAD", "head1", "[]");
		assertTrue(head, head.contains("\"appkey\":\"" + AppConfig.signKey + "\"") && head.contains("\"version\":\"2.0\""));

		String anonymous = exec("USERINFO", "user1", "[]");
		// Before login the user info holds the site id but no user id.
		assertTrue(anonymous, anonymous.contains("\"siteid\"") && !anonymous.contains("userid"));

		PayTestSupport.login();
		String user = exec("USERINFO", "user2", "[]");
		assertTrue(user, user.contains("\"userid\":\"10001\"") && user.contains("\"mobilenum\":\"13800000000\""));

		String fav = "[{\"serviceid\":\"s1001\"}]";
		// IS_FAVORITE answers 0 or 1 in its result field, while add and remove answer 000000 on
		// success; the sequence off, add, on, remove, off checks both directions.
		assertTrue(exec("IS_FAVORITE", "fav1", fav).contains("\"result\":\"0\""));
		assertTrue(exec("ADD_FAVORITE", "fav2", fav).contains("\"000000\""));
		assertTrue(exec("IS_FAVORITE", "fav3", fav).contains("\"result\":\"1\""));
		assertTrue(exec("REMOVE_FAVORITE", "fav4", fav).contains("\"000000\""));
		assertTrue(exec("IS_FAVORITE", "fav5", fav).contains("\"result\":\"0\""));
		// nothing to remove any more: the platform refuses and the page gets 999999
		assertTrue(exec("REMOVE_FAVORITE", "fav6", fav).contains("\"999999\""));
	}

	@Test
	public void closeWindowHandsTheUrlBack() {
		// CLOSE_WINDOW finishes the activity within the exec call, so no wait is needed before
		// checking that the result intent carries the page's url.
		web.pluginManager.exec("DFHPlugin", "CLOSE_WINDOW", "close1", "[{\"url\":\"http://h5.platform.example/done.html\"}]");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		assertEquals("http://h5.platform.example/done.html", Shadows.shadowOf(activity).getResultIntent().getStringExtra("url"));
	}

	@Test
	public void unknownActionIsRefused() {
		String js = exec("NO_SUCH_ACTION", "bad1", "[]");
		assertTrue(js, js.contains("\"bad1\",false," + PluginResult.Status.INVALID_ACTION.ordinal()));
	}

	@Test
	public void showPointToast() {
		web.pluginManager.exec("DFHPlugin", "SHOW_POINT", "pt1", "[{\"point\":\"+10\",\"msg\":\"分享成功\"}]");
		// The point toast shows a custom view, so its texts are collected from that view.
		String toast = PayTestSupport.text(org.robolectric.shadows.ShadowToast.getLatestToast().getView());
		assertTrue(toast, toast.contains("分享成功") && toast.contains("+10"));
	}

	@Test
	public void noticesAreKeptPerUser() {
		PayTestSupport.login();
		// Inserted values pair with fieldlist by position: id 7, title 停水通知, content 明日停水.
		assertTrue(exec("INSERT_NOTICE", "n1", "[{\"fieldlist\":\"id,title,content\",\"values\":\"7,停水通知,明日停水\"}]").contains("\"true\""));
		String query = "[{\"projection\":\"id,title,read\",\"where\":\"\",\"selectionArgs\":\"\",\"sortOrder\":\"\"}]";
		String found = exec("QUERY_NOTICE", "n2", query);
		// The query result embeds the rows as a JSON string, so their inner quotes arrive escaped
		// and the read flag is matched as read\":0.
		assertTrue(found, found.contains("停水通知") && found.contains("read\\\":0"));
		assertTrue(exec("UPDATE_NOTICE", "n3", "[{\"where\":\"id=?\",\"selectionArgs\":\"7\",\"fieldlist\":\"read\",\"values\":\"1\"}]").contains("\"true\""));
		assertTrue(exec("QUERY_NOTICE", "n4", query).contains("read\\\":1"));
		assertTrue(exec("DELETE_NOTICE", "n5", "[{\"where\":\"id=?\",\"selectionArgs\":\"7\"}]").contains("\"true\""));
		// A second delete finds no row with id 7 and answers false.
		assertTrue(exec("DELETE_NOTICE", "n6", "[{\"where\":\"id=?\",\"selectionArgs\":\"7\"}]").contains("\"false\""));
	}

	/** A notice another user keeps on the device: this user's page can neither mark nor delete it. */
	@Test
	public void anotherUsersNoticeIsLeftAlone() {
		ContentValues other = new ContentValues();
		other.put("id", 8);
		other.put("title", "停电通知");
		other.put("userId", "10002");
		// Written straight through the content resolver with userId 10002, bypassing the plugin,
		// before user 10001 logs in.
		RuntimeEnvironment.getApplication().getContentResolver().insert(NoteColumns.CONTENT_URI, other);
		PayTestSupport.login();
		// Both actions answer false although the where clause names id 8, because that row carries
		// user 10002.
		assertTrue(exec("UPDATE_NOTICE", "o1", "[{\"where\":\"id=?\",\"selectionArgs\":\"8\",\"fieldlist\":\"read\",\"values\":\"1\"}]").contains("\"false\""));
		assertTrue(exec("DELETE_NOTICE", "o2", "[{\"where\":\"id=?\",\"selectionArgs\":\"8\"}]").contains("\"false\""));
	}

	@Test
	public void currentUserGatedByAppKeyAndGrant() {
		PayTestSupport.login();
		String unknown = exec("GET_CURRENT_USER", "cu1", "[{\"appkey\":\"ak-nobody\",\"level\":\"1\"}]");
		// An appkey the platform does not know fails with code 404.
		assertTrue(unknown, unknown.contains("\"cu1\",false") && unknown.contains("\"404\""));

		String wrongLevel = exec("GET_CURRENT_USER", "cu2", "[{\"appkey\":\"ak-gy-park\",\"level\":\"1\"}]");
		// ak-gy-park at level 1 fails with code 700 instead.
		assertTrue(wrongLevel, wrongLevel.contains("\"cu2\",false") && wrongLevel.contains("[700]"));

		// not granted yet: the user is asked, and accepting grants it (appMgmt answers 201)
		web.pluginManager.exec("DFHPlugin", "GET_CURRENT_USER", "cu3", "[{\"appkey\":\"ak-gy-bus\",\"level\":\"1\"}]");
		// The grant prompt is a new activity, so the test waits for it to be queued, then builds
		// AuthorizationActivity from that same intent to act as the user.
		PayTestSupport.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		Intent ask = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(com.zalneno.smw.ui.activity.AuthorizationActivity.class.getName(), ask.getComponent().getClassName());
		Activity auth = Robolectric.buildActivity(com.zalneno.smw.ui.activity.AuthorizationActivity.class, ask).setup().get();
		assertTrue(PayTestSupport.text(auth), PayTestSupport.text(auth).contains("本服务将由gybus提供"));
		auth.findViewById(com.zalneno.guiyang.R.id.accept_btn).performClick();
		PayTestSupport.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("cu3"));
		String granted = Shadows.shadowOf(web).getLastEvaluatedJavascript();
		// The expected payload is CryptoUtil.encrypt applied to the user JSON, and the granted
		// answer must contain exactly that text.
		String user = com.zalneno.smw.utils.CryptoUtil.encrypt("{\"userid\":\"10001\",\"nickname\":\"演示用户\"}");
		assertTrue(granted, granted.contains("\"cu3\",true") && granted.contains(user));

		// granted now: answered without asking
		assertTrue(exec("GET_CURRENT_USER", "cu4", "[{\"appkey\":\"ak-gy-bus\",\"level\":\"1\"}]").contains(user));
		// No prompt was queued this time; getNextStartedActivity above already removed the earlier
		// one.
		assertEquals(null, Shadows.shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void ticketActions() {
		// Without a login there is no ticket, so the token request fails.
		assertTrue(exec("ACCESSTOKEN", "t1", "[]").contains("\"t1\",false"));
		PayTestSupport.login();
		// The ticket the login stored in preferences is what ACCESSTOKEN must hand back.
		String ticket = com.zalneno.smw.utils.PrefsUtil.getString(activity, "current_access_ticket");
		String token = exec("ACCESSTOKEN", "t2", "[]");
		assertTrue(token, token.contains("\"t2\",true") && token.contains(ticket));

		String bad = exec("LOGIN_BY_ACCESSTICKET", "t3", "[{\"accessTicket\":\"not-a-ticket\"}]");
		// A ticket the platform rejects yields a failure message carrying code 900902.
		assertTrue(bad, bad.contains("\"t3\",false") && bad.contains("登录失败：900902"));
		String good = exec("LOGIN_BY_ACCESSTICKET", "t4", "[{\"accessTicket\":\"" + ticket + "\"}]");
		assertTrue(good, good.contains("\"t4\",true") && good.contains("登录成功"));
		// Logging in with the current ticket leaves the stored ticket unchanged.
		assertEquals(ticket, com.zalneno.smw.utils.PrefsUtil.getString(activity, "current_access_ticket"));
	}

	/**
	 * Runs an action whose answer is an opened screen: waits until an intent is queued, then
	 * removes it with getNextStartedActivity so consecutive calls each see their own intent. The
	 * callback id is s- followed by the action name.
	 */
	private Intent started(String action, String args) {
		web.pluginManager.exec("DFHPlugin", action, "s-" + action, args);
		PayTestSupport.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void actionsThatOpenScreens() {
		String all = exec("ALL_INFO", "a1", "[]");
		assertTrue(all, all.contains("\"logined\":false"));
		Intent login = started("LOGIN", "[]");
		assertEquals(com.zalneno.smw.ui.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getStringExtra("CallbackContext") != null);
		// PAY before login opens the login screen rather than a payment screen.
		assertEquals(com.zalneno.smw.ui.activity.LoginActivity.class.getName(), started("PAY", com.zalneno.smw.ui.activity.PayActivityTest.ORDER).getComponent().getClassName());

		PayTestSupport.login();
		assertTrue(exec("ALL_INFO", "a2", "[]").contains("\"logined\":true"));
		Intent comment = started("TO_COMMENT", "[{\"articleid\":\"a1\"}]");
		assertEquals("a1", comment.getStringExtra("articleId"));
		// Built from the plugin's intent, the comment screen loads the comments of article a1.
		Activity comments = Robolectric.buildActivity(com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity.class, comment).setup().get();
		Intent share = started("SHARED_CONTENT", "[{\"title\":\"社保\",\"url\":\"http://h5.platform.example/s\",\"content\":\"c\",\"image\":\"\"}]");
		assertEquals(com.zalneno.smw.ui.activity.ShareActivity.class.getName(), share.getComponent().getClassName());
		Activity shareScreen = Robolectric.buildActivity(com.zalneno.smw.ui.activity.ShareActivity.class, share).setup().get();
		// the screens opened: the article's comments, the share board whose WeChat answers it is not installed
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) comments.findViewById(
				com.zalneno.guiyang.R.id.pull_refresh_list)).getRefreshableView();
		// Comments arrive from the server after setup, so the list is polled until the expected
		// comment shows.
		PayTestSupport.waitFor(() -> PayTestSupport.rows(list).contains("终于开通了"));
		// The share board's visible texts in layout order, each ended by a newline from
		// PayTestSupport.text.
		assertEquals("微信好友\n微信朋友圈\nQQ\n新浪微博\n取消\n", PayTestSupport.text(shareScreen.findViewById(android.R.id.content)));
		shareScreen.findViewById(com.zalneno.guiyang.R.id.wechat).performClick();
		assertEquals("您的设备尚未安装微信", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		Intent liveness = started("START_LIVENESS", "[]");
		assertEquals(com.zalneno.smw.ui.activity.LivenessMainActivity.class.getName(), liveness.getComponent().getClassName());

		// LOGIN_OUT finishes the hosting activity within the same call.
		web.pluginManager.exec("DFHPlugin", "LOGIN_OUT", "out1", "[]");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wifiActions() {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With Wi-Fi off the list request fails with code 700.
		assertTrue(exec("GET_WIFI_LIST", "w1", "[]").contains("[700]"));

		wifi.setWifiEnabled(true);
		// One scan result, SSID GY-Free on 2412 MHz, is what the next list must report.
		Shadows.shadowOf(wifi).setScanResults(java.util.Collections.singletonList(
				org.robolectric.shadows.ShadowScanResult.newInstance("GY-Free", "00:11:22:33:44:55", "[ESS]", -50, 2412)));
		String list = exec("GET_WIFI_LIST", "w2", "[]");
		assertTrue(list, list.contains("GY-Free") && list.contains("2412"));

		// An empty pass is sent for the open network and the answer reports success.
		String connect = exec("CONNECT_WIFI", "w3", "[{\"ssid\":\"GY-Free\",\"pass\":\"\"}]");
		assertTrue(connect, connect.contains("\"w3\",true") && connect.contains("\"success\""));
		assertTrue(exec("DIS_CONNECT", "w4", "[]").contains("\"w4\",true"));
	}

	@Test
	public void actionsHandedToOtherApps() {
		// an app that opens by its scheme; one not installed is downloaded instead
		Intent open = started("openordownloadapp", "[{\"openUrl\":\"gybus://home\",\"downloadUrl\":\"http://h5.platform.example/app/gybus.apk\"}]");
		// A URL with a scheme is opened with ACTION_VIEW on that URL itself.
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("gybus://home", open.getDataString());
		// com.gy.bus has no scheme, and the answer is a view of the download URL instead.
		Intent download = started("openordownloadapp", "[{\"openUrl\":\"com.gy.bus\",\"downloadUrl\":\"http://h5.platform.example/app/gybus.apk\"}]");
		assertEquals("http://h5.platform.example/app/gybus.apk", download.getDataString());

		// navigation: AMap is not installed, so AMap's navigation page opens
		assertTrue(exec("START_MAP", "map1", "[{\"lat\":\"26.57\",\"lng\":\"106.71\"}]").contains("\"map1\",true,1,[\"000000\"]"));
		// exec already waited for the callback, so the navigation intent is queued by now.
		Intent navi = Shadows.shadowOf(activity).getNextStartedActivity();
		// The destination lists longitude first: lat 26.57 and lng 106.71 become to=106.71,26.57.
		assertTrue(navi.getDataString(), navi.getDataString().startsWith("https://uri.amap.com/navigation?to=106.71,26.57"));
		// Without lng the call still reports status OK, with 999999 as its message.
		assertTrue(exec("START_MAP", "map2", "[{\"lat\":\"26.57\"}]").contains("\"map2\",true,1,[\"999999\"]"));
	}

	@Test
	public void devicesAndWalletsThatCannotAnswerHere() {
		// the camera pay reader has no camera: not paid
		assertTrue(exec("readQRWithPay", "qr1", "[\"gy-pay-qr\"]").contains("\"qr1\",false," + PluginResult.Status.ERROR.ordinal()));
		// the recogniser cannot record: an empty text
		assertTrue(exec("START_IFKY", "ifky1", "[]").contains("\"ifky1\",true,1,[\"\"]"));
		// Alipay's sign-in is not granted: an empty result
		String auth = exec("ALIPAY_AUTH", "ali1", "[{\"pid\":\"2088000000000001\",\"appid\":\"2021000000000001\",\"targetid\":\"t1\",\"sign\":\"sign=x\"}]");
		assertTrue(auth, auth.contains("\"ali1\",true,1,[\"\"]"));
		// real-name verification needs a logged-in user
		assertTrue(exec("REAL_NAME", "rn1", "[]").contains("\"555555\""));
		assertTrue(exec("REAL_NAME_QY", "qy1", "[]").contains("\"555555\""));
	}

	@Test
	public void statisticsActionsReachTheAnalyticsUpload() throws Exception {
		new com.zalneno.smw.AppStart().launch(); // the start initialises the statistics
		PayTestSupport.login();
		web.pluginManager.exec("DFHPlugin", "ON_EVENT", "ev1", "[{\"eventid\":\"clk_pay\",\"eventlabel\":\"水费\",\"catalogueid\":\"m0401\",\"appversion\":\"1.0\",\"serviceid\":\"s3001\"}]");
		web.pluginManager.exec("DFHPlugin", "ON_PAGEVIEWS", "pv1", "[{\"catalogueid\":\"m0401\",\"appversion\":\"1.0\",\"serviceid\":\"s3001\",\"tt\":\"水费缴纳\",\"pageid\":\"p_water\",\"entryTime\":2300}]");
		web.pluginManager.exec("DFHPlugin", "DFH_LOG", "log1", "[{\"appid\":\"gy-water\",\"appversion\":\"1.0\",\"content\":\"page ready\"}]");
		// The three actions are sent without waiting for callbacks; the upload happens later, so
		// the test polls what CardRoutes stored under analytics until both the page id and the
		// event id appear.
		PayTestSupport.waitFor(() -> com.zalneno.stub.CardRoutes.stored("analytics").toString().contains("p_water")
				&& com.zalneno.stub.CardRoutes.stored("analytics").toString().contains("clk_pay"));
		String sent = com.zalneno.stub.CardRoutes.stored("analytics").toString();
		// The stored upload carries the logged-in user id 10001, the page's entryTime 2300 and
		// service s3001.
		assertTrue(sent, sent.contains("10001") && sent.contains("2300") && sent.contains("s3001"));
		boolean logged = false;
		// DFH_LOG writes the page's content to the Android log under tag DFHPlugin, prefixed with
		// content = .
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("DFHPlugin"))
			logged |= item.msg.equals("content = page ready");
		assertTrue(logged);
	}
}
