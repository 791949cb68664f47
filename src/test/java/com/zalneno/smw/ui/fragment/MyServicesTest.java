/*
 * Robolectric tests of the main screen's service pages: all services, a group's services,
 * customising the home services, and these pages surviving an activity re-creation. Before each
 * test the app's statics are reset, the stub platform is started and emptied, and AppStart
 * launches the main activity and runs it for 2000 ms. Tests switch tabs by their index in
 * main_tab_bar and then let the app run for a set number of milliseconds before reading views.
 * Each tab has its own top bar, so buttons are found through visible, which returns only the shown
 * view with that id. shownAfterRecreate hosts a fragment alone, re-creates its activity and
 * returns the content view that is shown afterwards.
 */
package com.zalneno.smw.ui.fragment;

import static com.zalneno.smw.ui.activity.SplashActivityTest.hasText;
import static com.zalneno.smw.ui.activity.SplashActivityTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.AppStart;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.MainActivityTest;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** 主界面的全部服务、服务详情、自定义服务、频道订阅、喜好标签。 */
@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {

	private AppStart user;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// Static state is reset before the platform, so that nothing from an earlier test's main
		// screen is carried into this launch.
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		user = new AppStart();
		main = user.launchMain();
		user.run(2000);
	}

	@Test
	public void allServicesListsTheCatalogsAndOpensAService() throws Exception {
		ViewGroup tabs = (ViewGroup) main.findViewById(id(main, "main_tab_bar"));
		tabs.getChildAt(1).performClick();
		user.run(3000);
		View content = main.findViewById(id(main, "main_content"));
		// Several tabs in main_content carry btn_topright2, so the shown one is searched for
		// instead of using findViewById, which could return the copy from a hidden tab.
		MainActivityTest.click(visible(content, "btn_topright2"));
		user.run(3000);
		View page = main.findViewById(id(main, "fragment_container"));
		assertTrue(hasText(page, "全部政府服务"));
		assertTrue(AccountScreens.reachable(visible(page, "btn_topleft")));
		assertEquals("返回", ((TextView) visible(page, "btn_topleft")).getHint().toString()); // the code empties its text
		assertTrue(hasText(page.findViewById(id(main, "service_list")), "交通出行"));
		assertTrue(hasText(page.findViewById(id(main, "moreservice_gridview")), "公积金查询"));

		// Choosing the 交通出行 catalog fills the grid that holds 违章查询, and tapping that service
		// starts PluginActivity with the service's page URL.
		MainActivityTest.click(MainActivityTest.find(page.findViewById(id(main, "service_list")), "交通出行"));
		user.run(500);
		MainActivityTest.click(MainActivityTest.find(page.findViewById(id(main, "moreservice_gridview")), "违章查询"));
		Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://h5.platform.example/service/weizhang.html", opened.getStringExtra("url"));
	}

	@Test
	public void allServicesOpensWhenTheStoredReplyHasNoCatalogs() throws Exception {
		// A reply with only the title entry is stored as it came and shown first on the next entry.
		PrefsUtil.put(main, MoreServieFragment.GOVERN_MORE_SERVICE_LIST_KEY, "{\"body\":[{\"catalogName\":\"全部政府服务\",\"depth\":2}]}");
		ViewGroup tabs = (ViewGroup) main.findViewById(id(main, "main_tab_bar"));
		tabs.getChildAt(1).performClick();
		user.run(3000);
		MainActivityTest.click(visible(main.findViewById(id(main, "main_content")), "btn_topright2"));
		user.run(3000);
		View page = main.findViewById(id(main, "fragment_container"));
		assertTrue(hasText(page.findViewById(id(main, "service_list")), "交通出行")); // the refresh's catalogs
	}

	@Test
	public void aGroupsMoreEntryShowsAllItsServicesAndAskesTheDetailWhenLoggedIn() throws Exception {
		AccountScreens.login("13800000000", "123456");
		ViewGroup tabs = (ViewGroup) main.findViewById(id(main, "main_tab_bar"));
		tabs.getChildAt(1).performClick();
		user.run(3000);
		// The group's more button is found through the parent of the 生活服务 title, because each
		// group row has its own iv_more_service.
		MainActivityTest.click(((View) MainActivityTest.find(main.findViewById(id(main, "main_content")), "生活服务").getParent()).findViewById(id(main, "iv_more_service")));
		user.run(1000);
		View page = main.findViewById(id(main, "fragment_container"));
		assertTrue(hasText(page, "生活服务"));
		View grid = page.findViewById(id(main, "service_list_gridview"));
		assertTrue(hasText(grid, "电费缴纳"));

		MainActivityTest.click(MainActivityTest.find(grid, "公交查询"));
		Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://h5.platform.example/service/bus.html", opened.getStringExtra("url"));
		// The service detail request is only checked as appearing in the log after the plugin page
		// starts, so the test waits for it.
		AccountScreens.waitFor(() -> PlatformServer.getRequestLog().contains("cspservice/CW0137"));
		assertTrue(PlatformServer.getRequestLog().contains("cspservice/CW0137"));
	}

	@Test
	public void aGroupsServicesStayShownWhenItsScreenIsRecreated() throws Exception {
		QueryServiceGroupResponse.GroupResponse service = new QueryServiceGroupResponse.GroupResponse();
		service.contentId = "s3001";
		service.contentName = "电费缴纳";
		// The fragment gets a single service. After the re-creation the app runs for 500 ms before
		// the page is read.
		View page = shownAfterRecreate(new ServiceDetailFragment(Collections.singletonList(service), "生活服务", 100, "g1", "m1"), 500);
		assertTrue(hasText(page, "生活服务"));
		assertTrue(hasText(page, "电费缴纳"));
	}

	@Test
	public void allServicesStayShownWhenTheirScreenIsRecreated() throws Exception {
		View page = shownAfterRecreate(new MoreServieFragment("2"), 1000);
		assertTrue(hasText(page, "全部政府服务"));
		assertTrue(hasText(page.findViewById(id(main, "service_list")), "交通出行"));
	}

	@Test
	public void aGroupsServicesToCustomiseStayShownWhenTheirScreenIsRecreated() throws Exception {
		QueryServiceGroupResponse.GroupResponse service = new QueryServiceGroupResponse.GroupResponse();
		service.contentId = "s3001";
		service.contentName = "电费缴纳";
		service.isGroup = "01";
		QueryServiceGroupResponse.GroupResponse group = new QueryServiceGroupResponse.GroupResponse();
		group.contentName = "我的服务";
		group.contents = Collections.singletonList(service);
		View page = shownAfterRecreate(new CustomServiceFragment(group, "我的服务", 100, "g1", "m1", false), 500);
		assertTrue(hasText(page, "我的服务"));
		assertTrue(hasText(page, "电费缴纳"));
	}

	@Test
	public void customisingTheHomeServicesStoresTheChoiceAndReloadsTheTab() throws Exception {
		AccountScreens.login("13800000000", "123456");
		ViewGroup tabs = (ViewGroup) main.findViewById(id(main, "main_tab_bar"));
		// Tab 3 is the home tab whose services can be customised. Before the change it does not
		// show 预约挂号.
		tabs.getChildAt(3).performClick();
		user.run(3000);
		View tab = main.findViewById(id(main, "main_content"));
		assertFalse(hasShownText(tab, "预约挂号"));
		MainActivityTest.click(visible(tab, "iv_more_service"));
		user.run(1000);
		View page = main.findViewById(id(main, "fragment_container"));
		assertTrue(hasText(page, "我的缴费"));
		// The top-right button turns on editing, which shows 完成. Tapping 预约挂号 then adds it to the
		// chosen services.
		MainActivityTest.click(visible(page, "btn_topright"));
		user.run(500);
		assertTrue(AccountScreens.reachable(MainActivityTest.find(page, "完成")));
		MainActivityTest.click(MainActivityTest.find(page, "预约挂号"));
		user.run(500);
		// Going back must store the choice and reload the tab, which the wait below proves by
		// finding 预约挂号 on it.
		MainActivityTest.click(visible(page, "btn_topleft"));
		AccountScreens.waitFor(() -> hasShownText(main.findViewById(id(main, "main_content")), "预约挂号"));
		assertTrue(hasShownText(main.findViewById(id(main, "main_content")), "预约挂号"));
	}

	private static boolean hasShownText(View view, String text) {
		// True when MainActivityTest.find returns a view for the text anywhere under view.
		return MainActivityTest.find(view, text) != null;
	}

	/** The shown view of that id (each tab has its own top bar in main_content). */
	private View visible(View root, String name) {
		// The search is depth first and returns the first shown match in child order. A match
		// hidden by an ancestor is skipped, because isShown is false for it.
		if (root.getId() == id(main, name) && root.isShown())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = visible(((ViewGroup) root).getChildAt(i), name);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Hosts fragment, re-creates its activity as a rotation does, and gives the page it then shows. */
	private View shownAfterRecreate(android.support.v4.app.Fragment fragment, long millis) throws Exception {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow attaches the fragment at once, so its state is part of what the re-creation
		// saves.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		host.recreate(); // as a rotation does
		user.run(millis);
		// After recreate the controller holds the new activity, so its content is read, not the
		// old one's.
		return host.get().findViewById(android.R.id.content);
	}
}
