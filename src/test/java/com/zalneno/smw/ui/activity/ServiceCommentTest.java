/*
 * Robolectric tests of the service comment list. The open helper starts the screen with the
 * article id, comment count and title extras. Views are found by id name through ResourceHelper,
 * and the list inside the pull-to-refresh widget is reached through its refreshable view. One test
 * lists the seeded comments for s1001, posts a comment while logged in and reopens the screen to
 * see it come back. The other opens s2002, whose empty panel shows, and sends a guest to login.
 */
package com.zalneno.smw.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ServiceCommentPullListActivity: nothing in the app starts it; it is opened with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCommentTest {

	private Application app;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		ContentTestSupport.started(app);
	}

	/**
	 * Each call builds a new activity from its own intent; commentCount is passed as a string
	 * extra.
	 */
	private ServiceCommentPullListActivity open(String serviceId) {
		Intent intent = new Intent(app, ServiceCommentPullListActivity.class);
		intent.putExtra("articleId", serviceId);
		intent.putExtra("commentCount", "1");
		intent.putExtra("serview_title", "公积金查询");
		return Robolectric.buildActivity(ServiceCommentPullListActivity.class, intent).setup().get();
	}

	private static View view(ServiceCommentPullListActivity a, String id) {
		return a.findViewById(ResourceHelper.getInstance(a).getId(id));
	}

	private static ListView list(ServiceCommentPullListActivity a) {
		return ((PullToRefreshListView) view(a, "pull_refresh_list")).getRefreshableView();
	}

	@Test
	public void listsAndPostsServiceComment() {
		ContentTestSupport.login(app);
		final ServiceCommentPullListActivity a = open("s1001");
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list(a)).contains("办事很方便"));
		// Header views come before the data rows among the list's children, so the first data row
		// sits at index headers; a positive height means it was laid out.
		int headers = list(a).getHeaderViewsCount();
		ContentTestSupport.waitFor(() -> list(a).getChildCount() > headers && list(a).getChildAt(headers).getHeight() > 0); // the rows are drawn

		((EditText) view(a, "chat_edit_input")).setText("希望增加夜间服务");
		view(a, "chat_btn_send").performClick();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list(a)).contains("希望增加夜间服务"));

		// A second screen for the same id loads again from the server, so finding the text there
		// shows the post was stored, not only added to the first list.
		final ServiceCommentPullListActivity again = open("s1001");
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list(again)).contains("希望增加夜间服务"));
	}

	@Test
	public void emptyListShowsPanelAndGuestIsSentToLogin() {
		// This test does not log in, so the send below is expected to lead to login rather than
		// post.
		final ServiceCommentPullListActivity a = open("s2002");
		ContentTestSupport.waitFor(() -> view(a, "no_more_data_panel").getVisibility() == View.VISIBLE);

		((EditText) view(a, "chat_edit_input")).setText("没有登录");
		view(a, "chat_btn_send").performClick();
		// The login intent is read straight after the click, with no waiting.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
