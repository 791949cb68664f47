package com.zalneno.smw.ui.activity;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalneno.smw.AppStart;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/** 主界面：五个频道标签，服务点击。 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private AppStart user;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		user = new AppStart();
		main = user.launchMain();
		user.run(2000);
	}

	@Test
	public void switchingTabsLoadsTheTabsLayout() throws Exception {
		ViewGroup tabs = (ViewGroup) main.findViewById(SplashActivityTest.id(main, "main_tab_bar"));
		tabs.getChildAt(1).performClick();
		user.run(3000);
		assertTrue(SplashActivityTest.hasText(main.findViewById(SplashActivityTest.id(main, "main_content")), "政务服务"));
	}

	/** The home tab's weather module marks today's plates (CW0701), or says there is no limit at the weekend. */
	@Test
	public void theHomeTabShowsTodaysTrafficLimit() {
		int day = java.time.LocalDate.now().getDayOfWeek().getValue();
		String[] plates = { " 1 和 6 ", " 2 和 7 ", " 3 和 8 ", " 4 和 9 ", " 5 和 0 " };
		assertTrue(SplashActivityTest.hasText(main.findViewById(SplashActivityTest.id(main, "main_content")), day <= 5 ? plates[day - 1] : "今日不限行"));
	}

	@Test
	public void aWebServiceOpensItsPageAndALoginServiceAsksForLogin() throws Exception {
		View home = main.getWindow().getDecorView(); // 热门服务 stands several services to a row
		assertEquals(((View) find(home, "社保查询").getParent()).getTop(), ((View) find(home, "公积金查询").getParent()).getTop());
		click(find(main.getWindow().getDecorView(), "违章查询"));
		Intent page = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://h5.platform.example/service/weizhang.html", page.getStringExtra("url"));

		click(find(main.getWindow().getDecorView(), "社保查询"));
		Intent login = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// 充值 opens the card top-up.
		click(find(main.getWindow().getDecorView(), "充值"));
		assertEquals(com.zalneno.hce.ui.load.LoadActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchFindsTheStoredServices() throws Exception {
		View content = main.findViewById(SplashActivityTest.id(main, "main_content"));
		content.findViewById(SplashActivityTest.id(main, "btn_topright4")).performClick();
		user.run(1000);
		View search = main.findViewById(SplashActivityTest.id(main, "fragment_container"));
		((TextView) search.findViewById(SplashActivityTest.id(main, "et_search"))).setText("查询");
		search.findViewById(SplashActivityTest.id(main, "tv_search")).performClick();
		user.run(3000);
		View results = search.findViewById(SplashActivityTest.id(main, "ll_result"));
		assertTrue(SplashActivityTest.hasText(results, "社保查询"));
		assertTrue(SplashActivityTest.hasText(results, "公交查询"));
	}

	/** The city banner heads the home tab: its 搜索服务 bar is on the first screen, and a tap there opens the search. */
	@Test
	public void theHomeTabOpensWithTheCityBannersSearchBar() throws Exception {
		View bar = find(main.findViewById(SplashActivityTest.id(main, "main_content")), "搜索服务");
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(bar.getGlobalVisibleRect(shown) && shown.height() == bar.getHeight());
		ContentTestSupport.touch(bar);
		assertNotNull(main.findViewById(SplashActivityTest.id(main, "fragment_container")).findViewById(SplashActivityTest.id(main, "et_search")));
	}

	/** The title's city opens the city list; the city tapped there is stored and the channels and tabs reload for it. */
	@Test
	public void choosingTheCityInTheTitleStoresItAndReloadsTheChannelsAndTabs() throws Exception {
		List<String> before = PlatformServer.getRequestLog();
		chooseCityFromTheTitle();
		// the interest tags page opens the first time a city is chosen
		ContentTestSupport.waitFor(() -> SplashActivityTest.hasText(main.findViewById(SplashActivityTest.id(main, "fragment_container")), "设置服务兴趣"));
		assertEquals("520100", PrefsUtil.getString(main, "selected_city_code"));
		assertEquals("贵阳", PrefsUtil.getString(main, "selected_city_name"));
		List<String> after = PlatformServer.getRequestLog();
		assertTrue(frequency(after, "cspservice/CW0505") > frequency(before, "cspservice/CW0505"));
		assertTrue(frequency(after, "mservicemodel/CW0101") > frequency(before, "mservicemodel/CW0101"));
		ViewGroup tabs = (ViewGroup) main.findViewById(SplashActivityTest.id(main, "main_tab_bar"));
		assertEquals(5, tabs.getChildCount());
		View content = main.findViewById(SplashActivityTest.id(main, "main_content"));
		main.onBackPressed(); // the tags page covers the tab until it is left
		ContentTestSupport.waitFor(() -> SplashActivityTest.hasText(content, "社保查询"));
		assertTrue(SplashActivityTest.hasText(content, "贵阳"));
		// the other tabs are built again for the new city when shown
		tabs.getChildAt(1).performClick();
		ContentTestSupport.waitFor(() -> SplashActivityTest.hasText(content, "政务服务"));
	}

	/** Rule: the interest tags page is not opened again for a city whose tags page was opened before. */
	@Test
	public void theTagsPageOpensOnlyForACityWhoseTagsWereNotSetBefore() throws Exception {
		PrefsUtil.put(main, "opened_set_tag_page520100", true);
		chooseCityFromTheTitle();
		user.run(1500);
		assertFalse(SplashActivityTest.hasText(main.findViewById(SplashActivityTest.id(main, "fragment_container")), "设置服务兴趣"));
		assertTrue(SplashActivityTest.hasText(main.findViewById(SplashActivityTest.id(main, "main_content")), "社保查询"));
	}

	/** Taps the city in the first tab's title, then the city in the list, and waits until the tab has reloaded. */
	private void chooseCityFromTheTitle() throws Exception {
		int layouts = frequency(PlatformServer.getRequestLog(), "mservicemodel/CW0101");
		click(find(main.findViewById(SplashActivityTest.id(main, "main_content")), PrefsUtil.getString(main, "selected_city_name")));
		user.run(1000);
		click(find(main.findViewById(SplashActivityTest.id(main, "friends_list")), "贵阳"));
		// the channels answered are stored again, and the tab's layout is asked again
		ContentTestSupport.waitFor(() -> !PrefsUtil.getString(main, "sp_channel_name_new").isEmpty()
				&& frequency(PlatformServer.getRequestLog(), "mservicemodel/CW0101") > layouts);
		user.run(500);
	}

	public static TextView find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view as a user taps it: its own listener, or the list or grid item it sits in. */
	public static void click(View view) {
		assertNotNull(view);
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("nothing to click at " + view);
	}
}
