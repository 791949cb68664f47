package com.zalneno.smw.service.module;

import static com.zalneno.smw.ui.activity.SplashActivityTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalneno.guiyang.R;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.MainActivityTest;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.PayActivityTest;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.SearchRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

/**
 * The payment tab's bills (PayServiceView, cardSocial2 CW0710): a bill opens its service, and an order made there shows once back.
 * Also how the channel screens drive their modules.
 */
@RunWith(RobolectricTestRunner.class)
public class PayServiceViewTest {

	@Before
	public void setUp() throws Exception {
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		PrefsUtil.put(RuntimeEnvironment.getApplication(), SplashActivity.GUIDE_IS_FINISH, true);
	}

	@Test
	public void billsShowTheUsersOrdersPerService() throws Exception {
		AppStart user = new AppStart();
		user.launch();
		Activity main = user.runUntil(MainActivity.class, 15000);
		AccountScreens.login("13800000000", "123456");
		((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(3).performClick();
		View tab = main.findViewById(id(main, "main_content"));
		AccountScreens.waitFor(() -> MainActivityTest.find(tab, "已缴1笔，共30.00元") != null);
		assertNotNull(MainActivityTest.find(tab, "我的账单"));
		assertNotNull(MainActivityTest.find(tab, "暂无缴费记录")); // 电费缴纳: no orders
		View water = MainActivityTest.find(tab, "已缴1笔，共30.00元");

		// the bill opens its service's page, which asks to PAY; the order is left unpaid
		MainActivityTest.click(water);
		Activity page = user.runUntil(PluginActivity.class, 5000);
		assertEquals("http://h5.platform.example/pay/water.html", page.getIntent().getStringExtra("url"));
		PayActivityTest.find(page.getWindow().getDecorView()).pluginManager.exec("DFHPlugin", "PAY", "pay1", PayActivityTest.ORDER);
		Activity pay = user.runUntil(PayActivity.class, 5000);
		final LinearLayout ways = pay.findViewById(R.id.pay_style);
		AccountScreens.waitFor(() -> ways.getChildCount() == 2);
		ways.getChildAt(0).performClick(); // unticks Alipay
		ways.getChildAt(1).performClick(); // WeChat, which is not installed: nothing answers
		pay.findViewById(R.id.tv_to_pay).performClick();
		AccountScreens.waitFor(() -> PrefsUtil.getString(pay, "__ind_no").length() > 0);
		pay.finish();
		user.run(500);
		page.finish();
		user.runUntil(MainActivity.class, 5000);
		AccountScreens.waitFor(() -> MainActivityTest.find(main.findViewById(id(main, "main_content")), "已缴1笔，共30.00元；待缴1笔，共36.50元") != null);
		assertNotNull(MainActivityTest.find(main.findViewById(id(main, "main_content")), "已缴1笔，共30.00元；待缴1笔，共36.50元"));
		assertNull(MainActivityTest.find(main.findViewById(id(main, "main_content")), "已缴1笔，共30.00元"));
	}

	/** The tab was opened before login: after login, a pull-down of the tab reloads it and the user's bills show. */
	@Test
	public void aPullDownAfterLoginShowsTheBillsOfATabOpenedBefore() throws Exception {
		AppStart user = new AppStart();
		user.launch();
		Activity main = user.runUntil(MainActivity.class, 15000);
		((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(3).performClick();
		user.run(2000);
		View tab = main.findViewById(id(main, "main_content"));
		assertNull(MainActivityTest.find(tab, "已缴1笔，共30.00元"));
		AccountScreens.login("13800000000", "123456");
		// a finger pulls the tab's list down from its top
		int[] at = new int[2];
		((ViewGroup) tab).getChildAt(1).findViewById(id(main, "pull_refresh_question_list")).getLocationInWindow(at);
		float x = tab.getWidth() / 2f, y = at[1] + 30;
		long t = SystemClock.uptimeMillis();
		View root = tab.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 600, 0));
		AccountScreens.waitFor(() -> MainActivityTest.find(tab, "已缴1笔，共30.00元") != null);
		assertNotNull(MainActivityTest.find(tab, "已缴1笔，共30.00元"));
	}

	/** A tab's ad carousels (styles 41 and 15) turn their pages while the screen is resumed and stop while it is paused. */
	@Test
	public void aTabsCarouselsRunWhileTheScreenIsResumedAndStopWhilePaused() throws Exception {
		AppStart user = new AppStart();
		String layout = "[{\"contentId\":\"gc1\",\"contentName\":\"轮播\",\"slidetype\":41,\"isGroup\":\"02\",\"services\":[\"ad01\",\"ad02\"]},"
				+ "{\"contentId\":\"gc2\",\"contentName\":\"横幅\",\"slidetype\":15,\"isGroup\":\"02\",\"services\":[\"ad01\",\"ad02\"]}]";
		MainActivity main = openSecondTab(user, layout);
		ServiceView[] modules = ContentTestSupport.field(main.activeFragment.serviewManager, "services");
		VoiceInfoHeader ads = ((AdCarouselView) modules[0]).holder;
		ServiceGroupBanner banner = ((SimpleAdCarouselView) modules[1]).holder;
		Instrumentation screen = ShadowInstrumentation.getInstrumentation();
		screen.callActivityOnPause(main);
		assertTrue(ads.paused && banner.paused);
		screen.callActivityOnResume(main);
		user.run(200); // FragmentActivity resumes its fragments from a posted message
		assertFalse(ads.paused || banner.paused);
	}

	/** The home tab's layout comes back after the network dropped: its weather module fails at once and the tab finishes loading. */
	@Test
	public void aLayoutAnsweredAfterTheNetworkDroppedStillFinishesLoading() throws Exception {
		AppStart user = new AppStart();
		MainActivity main = (MainActivity) user.launchMain();
		user.run(2000);
		Shadows.shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.activeFragment.requestServiceLayout(); // as a pull-down sent just before the network dropped
		user.run(3000);
		assertTrue(main.activeFragment.serviewManager.isLoaded());
	}

	/** The page of a web module (style 33) asks through its bridge to reload: the reload runs on the UI thread, not the bridge's. */
	@Test
	public void aWebModulesPageReloadsItselfOnTheUiThread() throws Exception {
		AppStart user = new AppStart();
		String layout = "[{\"contentId\":\"gw\",\"contentName\":\"网页\",\"slidetype\":33,\"isGroup\":\"02\",\"services\":[\"s1004\"]}]";
		MainActivity main = openSecondTab(user, layout);
		ServiceView[] modules = ContentTestSupport.field(main.activeFragment.serviewManager, "services");
		ShadowWebView page = Shadows.shadowOf(((WebServicePanelModule) modules[0]).webView);
		Thread bridge = new Thread(() -> ((WebServicePanelModule.JsBridge) page.getJavascriptInterface("NativeApi")).refreshWebView(""));
		bridge.start();
		bridge.join();
		assertEquals(0, page.getReloadInvocations());
		user.run(200);
		assertEquals(1, page.getReloadInvocations());
	}

	/** A channel service block (style 46) shows its first entry large and the rest in a grid, and the page keeps (and caches) the group whole. */
	@Test
	public void aChannelServiceBlockLeavesItsGroupWhole() throws Exception {
		AppStart user = new AppStart();
		String layout = "[{\"contentId\":\"gs\",\"contentName\":\"频道服务\",\"slidetype\":46,\"isGroup\":\"02\",\"services\":[\"s1001\",\"s1002\",\"s1003\"]}]";
		MainActivity main = openSecondTab(user, layout);
		assertNotNull(MainActivityTest.find(main.findViewById(id(main, "main_content")), "公积金查询"));
		assertEquals(3, ((QueryServiceGroupResponse.GroupResponse) main.activeFragment.serviewManager.getCurrentItems().get(0)).contents.size());
	}

	/** The tab's channel info changes after its title bar was made: the title's search bar shows the new hint. */
	@Test
	public void channelInfoUpdatedAfterTheTitleWasMadeShowsItsSearchHint() throws Exception {
		AppStart user = new AppStart();
		MainActivity main = openSecondTab(user, "[{\"contentId\":\"g201\",\"contentName\":\"政务服务\",\"slidetype\":6,\"isGroup\":\"02\",\"services\":[\"s1001\"]}]");
		com.zalneno.smw.model.ChannelInformation info = new com.zalneno.smw.model.ChannelInformation();
		info.tabTitle = "政府办事";
		info.showSearch = true;
		info.search = 1;
		info.searchDes = "搜索新服务";
		main.activeFragment.update(info);
		user.run(200);
		assertNotNull(MainActivityTest.find(main.findViewById(id(main, "main_content")), "搜索新服务"));
	}

	/** A voice channel group (style 11) whose channel list comes back empty (a city with no news channels): the tab finishes loading. */
	@Test
	public void aVoiceChannelGroupWithNoChannelsStillFinishesLoading() throws Exception {
		AppStart user = new AppStart();
		SearchRoutes.putLayout("2", "[{\"contentId\":\"gv\",\"contentName\":\"我的频道\",\"slidetype\":11,\"isGroup\":\"02\",\"services\":[]}]");
		MainActivity main = (MainActivity) user.launchMain();
		PrefsUtil.put(main, "selected_city_code", "520300"); // a city the stand-in has no news channels for
		((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(1).performClick();
		user.run(3000);
		assertTrue(main.activeFragment.serviewManager.isLoaded());
	}

	/** The groups are set again before the first load's weather answers came: the new weather and traffic group gets its answers and the tab finishes loading. */
	@Test
	public void groupsSetAgainBeforeTheFirstAnswersCameStillFinishLoading() throws Exception {
		AppStart user = new AppStart();
		MainActivity main = openSecondTab(user, "[{\"contentId\":\"g201\",\"contentName\":\"政务服务\",\"slidetype\":6,\"isGroup\":\"02\",\"services\":[\"s1001\"]}]");
		java.lang.reflect.Type groups = new com.google.gson.reflect.TypeToken<java.util.List<QueryServiceGroupResponse.GroupResponse>>() { }.getType();
		ServiceGroupPicker picker = main.activeFragment.serviewManager;
		picker.setGroups(new com.google.gson.Gson().fromJson("[{\"contentId\":\"gh\",\"contentName\":\"天气头部\",\"slidetype\":43,\"contents\":[]}]", groups));
		picker.setGroups(new com.google.gson.Gson().fromJson("[{\"contentId\":\"gw\",\"contentName\":\"天气限行\",\"slidetype\":42,\"contents\":[]}]", groups));
		user.run(3000);
		assertTrue(picker.isLoaded());
	}

	/** A bill group (style 3) with no contents list, for a logged-in user whose pay details come back: the tab shows it and finishes loading. */
	@Test
	public void aBillGroupWithoutContentsShowsWhenThePayDetailsArrive() throws Exception {
		AppStart user = new AppStart();
		SearchRoutes.putLayout("2", "[{\"contentId\":\"s3001\",\"contentName\":\"水费账单\",\"slidetype\":3,\"isGroup\":\"02\"}]");
		MainActivity main = (MainActivity) user.launchMain();
		AccountScreens.login("13800000000", "123456");
		((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(1).performClick();
		user.run(3000);
		assertTrue(main.activeFragment.serviewManager.isLoaded());
		assertNotNull(MainActivityTest.find(main.findViewById(id(main, "main_content")), "水费账单"));
	}

	/** A theme block (style 28) one of whose themes has no contents: the themes show, that one with an empty grid. */
	@Test
	public void aThemeWithoutContentsShowsWithAnEmptyGrid() throws Exception {
		AppStart user = new AppStart();
		MainActivity main = openSecondTab(user, "[{\"contentId\":\"gt\",\"contentName\":\"专题\",\"slidetype\":28,\"isGroup\":\"02\",\"contents\":["
				+ "{\"contentId\":\"t1\",\"contentName\":\"主题一\",\"contentImage\":\"\",\"contents\":[{\"contentId\":\"s1001\",\"contentName\":\"社保查询\"}]},"
				+ "{\"contentId\":\"t2\",\"contentName\":\"主题二\",\"contentImage\":\"\"}]}]");
		View content = main.findViewById(id(main, "main_content"));
		assertNotNull(MainActivityTest.find(content, "社保查询"));
		assertNotNull(MainActivityTest.find(content, "主题二"));
	}

	/** Opens the second tab (政府办事) of the main screen, with this layout as the stand-in's answer for it. */
	private static MainActivity openSecondTab(AppStart user, String layout) throws Exception {
		SearchRoutes.putLayout("2", layout);
		MainActivity main = (MainActivity) user.launchMain();
		((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(1).performClick();
		user.run(3000);
		return main;
	}
}
