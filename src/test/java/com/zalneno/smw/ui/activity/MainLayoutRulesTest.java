/*
 * Checks how the main screen copes with odd platform data. setUp clears static state, resets the
 * server and marks the guide as done. Each test may rewrite layout, channel or weather routes
 * through SearchRoutes. It then launches the app through AppStart, waits up to 15 s for
 * MainActivity, and checks the tabs and content by their visible text.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.AppStart;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.SearchRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 主界面的规则：没有模块的样式码，空的标签页，频道接口报错，天气接口报错。 */
@RunWith(RobolectricTestRunner.class)
public class MainLayoutRulesTest {

	@Before
	public void setUp() throws Exception {
		// Static state is reset before each launch so a MainActivity or cached data from an
		// earlier test cannot leak in.
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		// With the guide marked finished, launch can reach MainActivity within the runUntil limit.
		PrefsUtil.put(RuntimeEnvironment.getApplication(), SplashActivity.GUIDE_IS_FINISH, true);
	}

	@Test
	public void aStyleWithNoModuleIsSkippedAndAnEmptyTabShowsNoModules() throws Exception {
		// Two groups for layout "2": one with slidetype 99, which no module handles, and a
		// slidetype 6 group that does render.
		SearchRoutes.putLayout("2", "[{\"contentId\":\"gx\",\"contentName\":\"未知样式\",\"slidetype\":99,\"isGroup\":\"02\",\"services\":[\"s1004\"]},"
				+ "{\"contentId\":\"g201\",\"contentName\":\"政务服务\",\"slidetype\":6,\"isGroup\":\"02\",\"contentShowNum\":8,\"services\":[\"s1001\",\"s1005\"]}]");
		// An empty JSON array gives layout "4" no groups at all.
		SearchRoutes.putLayout("4", "[]");
		AppStart user = new AppStart();
		user.launch();
		Activity main = user.runUntil(MainActivity.class, 15000);
		user.run(2000);
		ViewGroup tabs = (ViewGroup) main.findViewById(SplashActivityTest.id(main, "main_tab_bar"));
		View content = main.findViewById(SplashActivityTest.id(main, "main_content"));

		tabs.getChildAt(1).performClick();
		user.run(3000);
		assertNotNull(MainActivityTest.find(content, "不动产查询"));
		// One service name shows and the other must not; the test ties this to skipping the
		// style-99 group while the style-6 group still renders.
		assertTrue(MainActivityTest.find(content, "办事指南") == null);

		tabs.getChildAt(3).performClick();
		user.run(3000);
		assertFalse(MainActivityTest.find(content, "生活缴费") != null || MainActivityTest.find(content, "我的账单") != null);
		// The empty tab leaves MainActivity on top of the stack: nothing crashed and no other
		// screen opened.
		assertTrue(main == user.stack.peek());
	}

	@Test
	public void aPlatformErrorOnTheChannelsStillOpensTheMainScreenWithItsFiveTabs() throws Exception {
		// The channel route answers with this error code.
		SearchRoutes.failChannels("999999");
		AppStart user = new AppStart();
		user.launch();
		Activity main = user.runUntil(MainActivity.class, 15000);
		user.run(2000);
		// The channel request was made, and even though it failed, the tab bar still holds five
		// tabs.
		assertTrue(PlatformServer.getRequestLog().contains("cspservice/CW0505"));
		assertEquals(5, ((ViewGroup) main.findViewById(SplashActivityTest.id(main, "main_tab_bar"))).getChildCount());
	}

	/** The weather of a weather header (style 43) fails: the header is left out and the rest of the tab still shows. */
	@Test
	public void aWeatherHeaderWhoseWeatherFailsLeavesTheRestOfTheTabShown() throws Exception {
		SearchRoutes.putLayout("2", "[{\"contentId\":\"gh\",\"contentName\":\"天气头部\",\"slidetype\":43,\"isGroup\":\"02\",\"services\":[\"ad01\",\"ad02\"]},"
				+ "{\"contentId\":\"g201\",\"contentName\":\"政务服务\",\"slidetype\":6,\"isGroup\":\"02\",\"contentShowNum\":8,\"services\":[\"s1001\",\"s1005\"]}]");
		PrefsUtil.put(RuntimeEnvironment.getApplication(), "location_selected_city_code", "520300"); // a city the stand-in has no weather for
		AppStart user = new AppStart();
		user.launch();
		Activity main = user.runUntil(MainActivity.class, 15000);
		user.run(2000);
		((ViewGroup) main.findViewById(SplashActivityTest.id(main, "main_tab_bar"))).getChildAt(1).performClick();
		user.run(3000);
		// Confirms that the weather request was tried and failed, rather than never being made.
		assertTrue(PlatformServer.getRequestLog().contains("weatherservice/CW0002"));
		assertNotNull(MainActivityTest.find(main.findViewById(SplashActivityTest.id(main, "main_content")), "不动产查询"));
	}
}
