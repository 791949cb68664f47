/*
 * Robolectric tests of the favourites page, MyCollectionFragment, against the stub platform. Each
 * test signs in first (except the signed-out one), fills the favourites table through collect,
 * then hosts the page and waits for its grid adapter to hold the expected count. The tests cover
 * listing and deleting an item, leaving while a ticket check is still running, and the loading
 * spinner when the user is signed out or the ticket check is refused. The last test checks that
 * pulling up loads the next page. Making a ticket stale by removing ticket_get_time is how two of
 * the tests force a ticket check before the platform call.
 */
package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalneno.smw.model.CollectionListResponse;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.StoredRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/** My favourites list the services the user collected (CW0603); a selected one is removed (CW0602). */
	@Test
	public void favouritesAreListedAndOneIsRemoved() throws Exception {
		AccountScreens.login("13800000000", "123456");
		// The services are collected before the page opens, so its first load (CW0603) already
		// returns both.
		collect("s1001", "s2002");

		FragmentActivity a = AccountScreens.host(new MyCollectionFragment());
		GridView grid = ((PullToRefreshGridView) AccountScreens.view(a, "pull_refresh_collection_list")).getRefreshableView();
		// The adapter is set only once the list arrives, so the test waits for it to be non-null
		// as well as for its count.
		AccountScreens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		ListAdapter list = grid.getAdapter();
		assertEquals(2, list.getCount());
		assertEquals("社保查询", ((CollectionListResponse.collectionItem) list.getItem(0)).contentName);
		// Idling the main looper lets the grid lay out its rows before the test checks that row 0
		// is drawn.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(AccountScreens.showsRow(grid, 0)); // a row is shown
		assertEquals(View.VISIBLE, AccountScreens.view(a, "btn_topright").getVisibility());

		AccountScreens.click(a, "btn_topright");
		// The top-right button must be tapped first. The item at position 1 is then tapped with a
		// view built for it, which shows a popup holding btn_delete.
		grid.performItemClick(list.getView(1, null, grid), 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Ids are looked up by resource name in the app's package, because the popup and dialog
		// views are not part of the grid.
		popup.getContentView().findViewById(a.getResources().getIdentifier("btn_delete", "id", a.getPackageName())).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(a.getResources().getIdentifier("positive_bt", "id", a.getPackageName())).performClick();
		AccountScreens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The same adapter object shrinks from 2 to 1. Since s1001 and s2002 were collected in
		// that order and position 1 was deleted, only s1001 is left in the table.
		assertEquals(1, list.getCount());
		assertEquals(1, StoredRecords.table("favorites").size());
		assertEquals("s1001", StoredRecords.table("favorites").get(0).getAsJsonObject().get("serviceid").getAsString());
	}

	/** Leaving after confirming a delete whose ticket is being refreshed does not crash the app. */
	@Test
	public void leavingWhileTheTicketIsRefreshedDoesNotCrash() throws Exception {
		AccountScreens.login("13800000000", "123456");
		collect("s1001");
		FragmentActivity a = AccountScreens.host(new MyCollectionFragment());
		GridView grid = ((PullToRefreshGridView) AccountScreens.view(a, "pull_refresh_collection_list")).getRefreshableView();
		AccountScreens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// Without a stored ticket time the ticket counts as stale, so the confirmed delete starts
		// with a ticket check instead of calling CW0602 at once.
		PrefsUtil.remove(RuntimeEnvironment.getApplication(), "ticket_get_time"); // the ticket is no longer fresh
		AccountScreens.click(a, "btn_topright");
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(a.getResources().getIdentifier("btn_delete", "id", a.getPackageName())).performClick();
		ShadowDialog.getLatestDialog().findViewById(a.getResources().getIdentifier("positive_bt", "id", a.getPackageName())).performClick();
		// Pressing back and executing the pending transactions removes the page at once, while the
		// ticket check has not yet answered.
		AccountScreens.view(a, "btn_topleft").performClick(); // back, before the ticket check answers
		a.getSupportFragmentManager().executePendingTransactions();
		// A nonzero ticket time shows that the check answered after the page had gone. The test
		// passes when that late answer throws nothing.
		AccountScreens.waitFor(() -> PrefsUtil.getLong(RuntimeEnvironment.getApplication(), "ticket_get_time") != 0);
		assertNotEquals(0, PrefsUtil.getLong(RuntimeEnvironment.getApplication(), "ticket_get_time"));
	}

	/** A signed-out user opening favourites sees the spinner stop. */
	@Test
	public void signedOutTheSpinnerStops() throws Exception {
		FragmentActivity a = AccountScreens.host(new MyCollectionFragment());
		// Runs the app for 500 ms so that any attempt to load can finish before the spinner's
		// visibility is checked.
		AccountScreens.settle(500);
		assertNotEquals(View.VISIBLE, AccountScreens.view(a, "whole_page_loading").getVisibility());
	}

	/** When the platform refuses the ticket check, the spinner stops and the failure is shown. */
	@Test
	public void aRefusedTicketCheckStopsTheSpinner() throws Exception {
		AccountScreens.login("13800000000", "123456");
		PrefsUtil.remove(RuntimeEnvironment.getApplication(), "ticket_get_time"); // the ticket is no longer fresh
		// The stale ticket makes the page ask for a check, and the stub answers it with the code
		// 999999. The test expects this refusal to end in the toast below.
		PlatformServer.failTicketChecks("999999");
		FragmentActivity a = AccountScreens.host(new MyCollectionFragment());
		AccountScreens.waitFor(() -> "服务器异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(View.VISIBLE, AccountScreens.view(a, "whole_page_loading").getVisibility());
	}

	/** Pulling up at the end of the favourites loads the next page and the grid stays where it was. */
	@Test
	public void loadingMoreKeepsTheGridWhereItWas() throws Exception {
		AccountScreens.login("13800000000", "123456");
		// Sixteen ids are collected but the first page holds 15 rows, so one favourite is left for
		// the page the pull loads.
		collect("s1001", "s1002", "s1003", "s1004", "s1005", "s2001", "s2002", "s3001", "s3002", "s3003", "m01",
				"m02", "m03", "m04", "m05", "s4001");
		FragmentActivity a = AccountScreens.host(new MyCollectionFragment());
		PullToRefreshGridView pull = (PullToRefreshGridView) AccountScreens.view(a, "pull_refresh_collection_list");
		GridView grid = pull.getRefreshableView();
		AccountScreens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 15);
		// Selecting the last row (14) scrolls the grid. A first visible position above 0 proves
		// that it did, so the position can be compared after loading.
		grid.setSelection(14);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int first = grid.getFirstVisiblePosition();
		assertTrue(first > 0);
		// The size of the log marks where the pull begins, so the checks below look only at
		// requests made after it.
		int requests = PlatformServer.getRequestLog().size();
		long t = SystemClock.uptimeMillis();
		// The drag starts at y=400 and moves 40 px up in each of ten steps, every 10 ms, ending at
		// y=0. The finger lifts at t+120, so the gesture is a 400 px pull up from the end of the
		// grid.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 10; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - 40 * i, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 0, 0));
		// The test waits both for the next page's CW0603 and for the refresh to finish, so that
		// the grid's position is read after the new rows are added.
		AccountScreens.waitFor(() -> PlatformServer.getRequestLog().subList(requests, PlatformServer.getRequestLog().size())
				.contains("cspservice/CW0603") && !pull.isRefreshing());
		assertTrue(PlatformServer.getRequestLog().subList(requests, PlatformServer.getRequestLog().size()).contains("cspservice/CW0603"));
		assertEquals(first, grid.getFirstVisiblePosition());
	}

	/** The signed-in user collects these services, as a service page's collect button does (CW0601). */
	private static void collect(String... ids) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		// The city code and ticket are the ones that login stored in the preferences.
		String city = PrefsUtil.getString(app, "selected_city_code");
		String ticket = PrefsUtil.getString(app, "current_access_ticket");
		AtomicInteger added = new AtomicInteger();
		for (String id : ids) {
			// Each id gets its own snapshot of the counter, and the test waits until the count
			// rises past it. The ids are therefore subscribed one after another, in order.
			int before = added.get();
			UserProxy.getInstance(app).subscribeService(id, city, ticket, new UserProxy.StringCallback() {
				@Override
				public void onSuccess(String data) {
					added.incrementAndGet();
				}

				// A refused id is never counted, so the check after the loop fails unless every id
				// was added.
				@Override
				public void onFailed(String code) {
				}
			});
			AccountScreens.waitFor(() -> added.get() > before);
		}
		assertEquals(ids.length, added.get());
	}
}
