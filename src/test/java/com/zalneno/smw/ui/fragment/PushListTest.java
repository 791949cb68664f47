/*
 * Tests of the pushed-message inbox reached from the Me tab. setUp resets statics and the stub
 * server, launches main and logs in. openMessages pushes message ids one at a time, waits until
 * the local unread count reaches each total, checks the tab badge and opens "我的消息". The list and
 * badge helpers look up views inside fragment_container or the Me tab. The tests follow the unread
 * count and the badge as threads and messages are opened.
 */
package com.zalneno.smw.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.receiver.PushMessageTest;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.MainActivityTest;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zalneno.smw.ui.activity.SplashActivityTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Messages: pushed messages read from the Me tab's "我的消息" (PushListFragment and its lists). */
@RunWith(RobolectricTestRunner.class)
public class PushListTest {

	/**
	 * user drives main's looper through run and runUntil; main and meTab are set fresh in setUp
	 * for each test.
	 */
	private AppStart user;
	private FragmentActivity main;
	private View meTab;

	@Before
	public void setUp() throws Exception {
		// Statics and the stub server are reset before launchMain, so the launch starts from that
		// reset state.
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		user = new AppStart();
		main = (FragmentActivity) user.launchMain();
		AccountScreens.login("13800000000", "123456");
		// The Me tab is the tab bar's child at index 4, its fifth child.
		meTab = ((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(4);
	}

	/** Pushes the messages, each stored before the next, and opens the Me tab's message list. */
	private ListView openMessages(String... ids) throws Exception {
		for (int i = 0; i < ids.length; i++) { // one after another, so they are stored in this order
			PushMessageTest.push(RuntimeEnvironment.getApplication(), ids[i]);
			// The loop index is copied into a final local for the lambda; for example, the second
			// push waits until the unread count is 2.
			int stored = i + 1;
			ContentTestSupport.waitFor(() -> AccountsDbAdapter.getInstance(main).getAllUnreadCount() == stored);
		}
		// A short run after the last push gives the badge time to update before it is checked.
		user.run(500);
		assertTrue(badge());
		meTab.performClick();
		user.run(2000);
		MainActivityTest.click(MainActivityTest.find(main.findViewById(id(main, "main_content")), "我的消息"));
		user.run(1000);
		return list("pull_refresh_collection_list");
	}

	private ListView list(String id) {
		// The search is scoped to fragment_container, so a view with the same id elsewhere in main
		// is not matched.
		return ((PullToRefreshListView) main.findViewById(id(main, "fragment_container")).findViewById(id(main, id))).getRefreshableView();
	}

	private boolean badge() {
		// showRedBall is read from the tab's view by reflection, since the badge has no text to
		// compare.
		return ContentTestSupport.<Boolean> field(meTab.findViewById(id(main, "nivTab")), "showRedBall");
	}

	/** Taps the row of the list that shows text. */
	private static void clickRow(ListView l, String text) {
		MainActivityTest.click(MainActivityTest.find(l, text));
	}

	@Test
	public void systemMessagesAreReadFromTheMeTabAndOneOpensInDetail() throws Exception {
		// m1 and m2 land in the same system thread, so its row shows an unread count of 2.
		ListView threads = openMessages("m1", "m2");
		String row = ContentTestSupport.rows(threads);
		assertTrue(row, row.contains("系统消息|南明区明日9时至17时停水|2024-05-06|2|"));
		// The first data row sits after the header views; a height above zero means its delete
		// area is laid out.
		assertTrue(threads.getChildAt(threads.getHeaderViewsCount()).findViewById(id(main, "swipe_delete_view")).getHeight() > 0); // 删除 can be tapped

		clickRow(threads, "系统消息");
		user.run(1000);
		ListView messages = list("pull_refresh_question_list");
		assertTrue(ContentTestSupport.rows(messages).contains("市民通将于今晚升级维护"));
		// Opening the thread marks both of its messages read, so the total drops to 0 and the
		// badge clears.
		assertEquals(0, AccountsDbAdapter.getInstance(main).getAllUnreadCount());
		assertFalse(badge());

		clickRow(messages, "停水通知");
		user.run(1000);
		View detail = main.findViewById(id(main, "fragment_container"));
		assertTrue(ContentTestSupport.texts(detail).contains("停水通知|南明区明日9时至17时停水|2024-05-06 08:00:00|"));
	}

	@Test
	public void readingOneThreadLeavesTheOtherUnread() throws Exception {
		ListView threads = openMessages("m1", "m3");
		clickRow(threads, "贵阳市人社局");
		user.run(1000);
		assertTrue(ContentTestSupport.rows(list("pull_refresh_question_list")).contains("您的社保缴费已到账"));
		// Only m3's thread was opened, so m1 remains as the one unread message.
		assertEquals(1, AccountsDbAdapter.getInstance(main).getAllUnreadCount());

		// The back button is searched inside fragment_container, so the tap returns the fragment
		// to the thread list.
		main.findViewById(id(main, "fragment_container")).findViewById(id(main, "btn_topleft")).performClick();
		user.run(1000);
		String rows = ContentTestSupport.rows(list("pull_refresh_collection_list"));
		assertTrue(rows, rows.contains("系统消息|市民通将于今晚升级维护|2024-05-05|1|"));
		// The read thread's row no longer shows the unread count of 1.
		assertFalse(rows, rows.contains("您的社保缴费已到账|2024-05-06|1|"));
	}

	@Test
	public void anAnswerToTheUsersQuestionOpensTheQuestion() throws Exception {
		ListView threads = openMessages("m4");
		clickRow(threads, "已安排维修");
		user.run(1000);
		ListView replies = list("pull_refresh_question_list");
		assertTrue(ContentTestSupport.rows(replies), ContentTestSupport.rows(replies).contains("已安排维修"));
		assertEquals(0, AccountsDbAdapter.getInstance(main).getAllUnreadCount());
		// The user taps the question's title area of the reply (voice_title_enter).
		for (int i = 0; i < replies.getChildCount(); i++)
			if (ContentTestSupport.texts(replies.getChildAt(i)).contains("已安排维修"))
				replies.getChildAt(i).findViewById(id(main, "voice_title_enter")).performClick();
		android.app.Activity question = user.runUntil(com.zalneno.smw.ui.activity.VoiceDetailActivity.class, 5000);
		// The question screen is opened with the question's event id from the reply.
		assertEquals("q0", question.getIntent().getStringExtra("event_id"));
	}
}
