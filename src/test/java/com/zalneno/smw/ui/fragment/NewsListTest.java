package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.activity.MainActivityTest;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.stub.ContentRoutes;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.zalneno.smw.ui.activity.SplashActivityTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News: the home tab's news module and notice ticker, the channel list (VoiceBaseFragment) it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1600dp") // a screen tall enough for the whole list, so its end can be pulled
public class NewsListTest {

	@Before
	public void setUp() throws Exception {
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		VoiceFragmentCache.clearCache(); // the channel pages of an earlier test's VoiceListActivity
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(id(a, "pull_refresh_question_list"))).getRefreshableView();
	}

	/** VoiceListActivity as the news module's "more" opens it (style 12: no title bar, the city's channel). */
	private static VoiceListActivity channelList() {
		ContentTestSupport.started(RuntimeEnvironment.getApplication());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VoiceListActivity.class);
		i.putExtra("HAVE_TITLE_BAR", false);
		i.putExtra("TITLE_BAR_NAME", "市民头条");
		VoiceListActivity a = Robolectric.buildActivity(VoiceListActivity.class, i).setup().get();
		ContentTestSupport.waitFor(() -> a.findViewById(id(a, "pull_refresh_question_list")) != null);
		return a;
	}

	@Test
	public void theHomeNewsModuleAndTickerOpenTheCityChannelsArticles() throws Exception {
		AppStart user = new AppStart();
		Activity main = user.launchMain();
		View home = main.findViewById(id(main, "main_content"));
		ContentTestSupport.waitFor(() -> ContentTestSupport.texts(home).contains("端午节假期办事大厅安排"));
		assertTrue(home.findViewById(id(main, "danhan_tongzhi_linearlayout")).getHeight() > 0); // the ticker can be tapped
		ContentTestSupport.waitFor(() -> ContentTestSupport.texts(home).contains("贵阳地铁3号线开通|地铁3号线今日开通运营|"));
		assertTrue(((View) MainActivityTest.find(home, "市民头条").getParent()).findViewById(id(main, "pager")).getHeight() > 0); // its articles are drawn

		((View) MainActivityTest.find(home, "市民头条").getParent()).findViewById(id(main, "iv_more_service")).performClick();
		Activity channel = user.runUntil(VoiceListActivity.class, 5000);
		assertEquals("市民头条", ((TextView) channel.findViewById(id(channel, "top_title_tx"))).getText().toString());
		// The recommended article (type 1) pinned on top, then the plain ones of types 0 and 1.
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list(channel)).contains("贵阳地铁3号线开通"));
		String rows = ContentTestSupport.rows(list(channel));
		assertTrue(rows, rows.indexOf("市民通上线新服务") < rows.indexOf("贵阳地铁3号线开通"));
		assertTrue(rows, !rows.contains("城区道路施工公告"));
		// A row's comment count opens the article's comments at a touch.
		ContentTestSupport.touch(((View) MainActivityTest.find(list(channel), "贵阳地铁3号线开通").getParent()).findViewById(id(channel, "flag_layout")));
		user.runUntil(VoiceInfoArticleCommentPullListActivity.class, 5000);

		// The news channel tabs' order button opens the channel subscription: the device has the city's channels.
		((View) MainActivityTest.find(home, "资讯").getParent()).findViewById(id(main, "btn_order")).performClick();
		Activity order = user.runUntil(ContentCustomizedActivty.class, 5000);
		ContentTestSupport.waitFor(() -> ContentTestSupport.texts(order.findViewById(id(order, "userGridView"))).contains("头条|通知公告|"));
	}

	/** A tap on the ticker opens the city's notice channel (<city>_zytz, which the news channels hold) with its notices. */
	@Test
	public void theTickerOpensTheNotices() throws Exception {
		AppStart user = new AppStart();
		Activity main = user.launchMain();
		View home = main.findViewById(id(main, "main_content"));
		ContentTestSupport.waitFor(() -> ContentTestSupport.texts(home).contains("端午节假期办事大厅安排") && ContentTestSupport.texts(home).contains("头条|通知公告|")); // the news channels came (资讯's tabs)
		ContentTestSupport.touch(home.findViewById(id(main, "danhan_tongzhi_linearlayout")));
		Activity notices = user.runUntil(VoiceListActivity.class, 5000);
		assertEquals("通知公告", ((TextView) notices.findViewById(id(notices, "top_title_tx"))).getText().toString());
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list(notices)).contains("端午节假期办事大厅安排"));
	}

	/** Whether the list was asked for (CW1015) after the first n requests. */
	private static boolean asked(int n) {
		java.util.List<String> log = PlatformServer.getRequestLog();
		return log.subList(n, log.size()).contains("informationbusiness/CW1015");
	}

	/** The user drags the list from y = from to y = to. */
	private static void drag(View list, int from, int to) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void pullingDownReloadsAndPullingUpPastTheEndSaysSo() throws Exception {
		VoiceListActivity a = channelList();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list(a)).contains("贵阳地铁3号线开通"));
		int rows = list(a).getAdapter().getCount();
		View pull = a.findViewById(id(a, "pull_refresh_question_list"));

		int requests = PlatformServer.getRequestLog().size();
		drag(pull, 50, 300);
		ContentTestSupport.waitFor(() -> asked(requests));
		ContentTestSupport.waitFor(() -> !((PullToRefreshListView) pull).isRefreshing());
		assertEquals(rows, list(a).getAdapter().getCount());

		int more = PlatformServer.getRequestLog().size();
		drag(pull, 300, 50);
		ContentTestSupport.waitFor(() -> "不好意思，没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(asked(more));
		assertEquals(rows, list(a).getAdapter().getCount());
	}

	@Test
	public void aPlatformErrorOnTheListShowsTheEmptyPanel() throws Exception {
		ContentRoutes.failLists("999999");
		VoiceListActivity a = channelList();
		View panel = a.findViewById(id(a, "no_more_data_panel"));
		ContentTestSupport.waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("别着急，小编正在努力码字", ((TextView) a.findViewById(id(a, "no_more_data_tv"))).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(id(a, "whole_page_loading")).getVisibility());
	}
}
