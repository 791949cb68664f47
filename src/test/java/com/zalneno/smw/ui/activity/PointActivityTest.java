/*
 * Robolectric tests of the points screen. Each test starts PointActivity against a freshly reset
 * PlatformServer with a logged-in user. It then polls with PayTestSupport.waitFor until the
 * asynchronous replies have filled the views, and only then asserts. The tests cover the score,
 * the task and history lists and the tab that swaps between them, a refused ticket refresh
 * reported through AccessTicketProxy's listener, and the real-name task row opening its form.
 */
package com.zalneno.smw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.PayTestSupport;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointActivityTest {

	@Before
	public void setUp() {
		PlatformServer.start();
		// reset runs after start on every test, so the data an earlier test changed is put back
		// before the login below.
		PlatformServer.reset();
		// The user is logged in before any activity is built, so the screen loads with a session.
		PayTestSupport.login();
	}

	@Test
	public void showsPointsTasksAndHistory() {
		PointActivity activity = Robolectric.buildActivity(PointActivity.class).setup().get();
		final TextView score = activity.findViewById(R.id.tv_my_score);
		final ListView tasks = activity.findViewById(R.id.point_task_list);
		final ListView history = activity.findViewById(R.id.point_detail_list);
		// All three conditions are polled together so that no assertion runs until every view is
		// filled; the seed's figures are 120 points and nine tasks.
		PayTestSupport.waitFor(() -> "120".contentEquals(score.getText()) && tasks.getAdapter().getCount() == 9
				&& history.getAdapter().getCount() > 0);
		assertTrue(AccountScreens.reachable(activity.findViewById(R.id.btn_topleft)));

		// the seed's login entry is from an earlier day, so every task still has turns
		String shown = PayTestSupport.rows(tasks);
		assertTrue(shown, shown.contains("每日登录") && shown.contains("+5") && shown.contains("实名认证"));

		((RadioButton) activity.findViewById(R.id.rb_point_detail)).performClick();
		// the chosen tab's white label stands on a dark background
		assertTrue(Color.luminance(((ColorDrawable) activity.findViewById(R.id.rb_point_detail).getBackground().getCurrent()).getColor()) < 0.2f);
		// Clicking the detail tab swaps which list is visible: history is shown and tasks are
		// gone.
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, tasks.getVisibility());
		assertTrue(PayTestSupport.rows(history), PayTestSupport.rows(history).contains("每日登录"));
	}

	/** The ticket refresh refused with another code than not-logged-in: the caller hears of the failure. */
	@Test
	public void refusedTicketRefreshReachesTheCaller() {
		PointActivity activity = Robolectric.buildActivity(PointActivity.class).setup().get();
		// The stored fetch time is cleared so that ensureLoggedIn goes to the server for a
		// refresh, where it meets the refusal code set on the next line.
		PrefsUtil.remove(activity, "ticket_get_time");
		PlatformServer.failTicketChecks("999999");
		// A one-element array lets the anonymous listener set a flag that the waiting lambda
		// reads, since captured locals must be effectively final.
		final boolean[] failed = new boolean[1];
		AccessTicketProxy.ensureLoggedIn(activity, new AccessTicketProxy.TicketListener() {
			@Override
			public void onSuccess2(String ticket) {
			}

			@Override
			public void onFailed2(int errorCode) {
				failed[0] = true;
			}
		});
		// The test passes only if onFailed2 is reached; onSuccess2 sets nothing, so a success
		// would leave the wait unmet.
		PayTestSupport.waitFor(() -> failed[0]);
	}

	@Test
	public void realNameTaskOpensTheGuiyangForm() {
		PointActivity activity = Robolectric.buildActivity(PointActivity.class).setup().get();
		final ListView tasks = activity.findViewById(R.id.point_task_list);
		PayTestSupport.waitFor(() -> tasks.getAdapter().getCount() == 9);
		// Each row is built through the adapter's getView rather than taken from the on-screen
		// children, so rows outside the visible area are reached too; only the row containing the
		// real-name task is clicked.
		for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
			View row = tasks.getAdapter().getView(i, null, tasks);
			if (PayTestSupport.text(row).contains("实名认证"))
				row.performClick();
		}
		// The form counts as opened once its button can be found in the activity's views.
		PayTestSupport.waitFor(() -> activity.findViewById(R.id.guiyang_real_name_btn) != null);
	}
}
