/*
 * Robolectric tests of the map comment screens. They check results against the platform's stored
 * data, read back through CardRoutes.stored. setUp clears GuiYangProxy's static instance by
 * reflection, then starts the account screens and logs in, so each test gets a new proxy. The
 * helpers count data rows, wait for the first row to be laid out, find a stored JSON entry by one
 * field, and fill and send the input dialog a screen opened. One test sends a comment, filters by
 * tab and deletes from the list. The other praises on the detail screen, lists the praisers,
 * replies, reports and meets a refused delete.
 */
package com.zalneno.smw.ui.amapsdk.amap.location;

import static com.zalneno.smw.ui.AccountScreens.click;
import static com.zalneno.smw.ui.AccountScreens.view;
import static com.zalneno.smw.ui.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.widget.bottompopfragmentmenu.BottomMenuFragment;
import com.zalneno.stub.CardRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The map comments: CommentListActivity and CommentDetailActivity against COMMENT_URL COM0001-0013. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CommentListActivityTest {

	@Before
	public void setUp() throws Exception {
		// The singleton field is set to null so that no proxy built in an earlier test carries
		// over into this one.
		Field f = GuiYangProxy.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		AccountScreens.start();
		AccountScreens.login("13800000000", "123456");
	}

	@After
	public void tearDown() {
		// The location fix is static, so it is cleared after every test, whether the test passed
		// or failed.
		LocationClient.setFix(null);
	}

	static int rows(Activity a) {
		ListView list = ((PullToRefreshListView) view(a, "pullToRefreshListView")).getRefreshableView();
		// No adapter counts as zero rows; otherwise headers and footers are subtracted from the
		// adapter's count, so 1 header, 1 footer and 3 entries give 5 - 1 - 1 = 3.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list shows its first row: the row is drawn and the list is at least as high as it. */
	static void showsFirstRow(Activity a) throws InterruptedException {
		ListView list = ((PullToRefreshListView) view(a, "pullToRefreshListView")).getRefreshableView();
		int headers = list.getHeaderViewsCount();
		waitFor(() -> list.getChildCount() > headers && list.getChildAt(headers).getHeight() > 0);
		assertTrue(AccountScreens.showsRow(list, headers));
	}

	static JsonObject stored(String key, String field, String value) {
		// Walks the stored array in order and returns the first entry whose field equals value, or
		// null when none does.
		for (JsonElement e : (JsonArray) CardRoutes.stored(key))
			if (value.equals(e.getAsJsonObject().get(field).getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** Types into the InputTextDialog the screen opened and taps its send button. */
	static void send(String text) {
		// The latest dialog shown anywhere is taken, so this must be called right after the click
		// that opened the input dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The input and button ids are looked up by name through the dialog context's own
		// resources and package.
		TextView input = d.findViewById(d.getContext().getResources().getIdentifier("et_input_message", "id", d.getContext().getPackageName()));
		input.setText(text);
		d.findViewById(d.getContext().getResources().getIdentifier("confrim_btn", "id", d.getContext().getPackageName())).performClick();
	}

	@Test
	public void listsAndSendsComments() throws Exception {
		Activity a = Robolectric.buildActivity(CommentListActivity.class).setup().get();
		// One row at first: the seeded comment of another user.
		waitFor(() -> rows(a) == 1);
		assertEquals(1, rows(a)); // 全部评论: the seeded one of another user
		showsFirstRow(a);

		// 评论: the text goes out once the location stand-in gives a fix
		LocationClient.setFix(new BDLocation(BDLocation.TypeGpsLocation, 26.647, 106.63, "贵阳市观山湖区"));
		click(a, "tvEdit");
		send("周末图书馆人不多");
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JsonObject mine = stored("comments", "content", "周末图书馆人不多");
		assertNotNull(mine);
		// The stored comment carries the logged-in user's id 10001 and the fix's address.
		assertEquals("10001", mine.get("fromUid").getAsString());
		assertEquals("贵阳市观山湖区", mine.get("address").getAsString());
		waitFor(() -> rows(a) == 2);
		assertEquals(2, rows(a));

		// 我的评论 tab shows only the user's own
		click(a, "tvMy");
		// Asserted straight after the tab click, with no wait: only the user's own comment is
		// left.
		assertEquals(1, rows(a));

		// an empty comment: the platform's message is shown
		click(a, "tvEdit");
		send("");
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// The empty send stored nothing, so there are still two comments.
		assertEquals(2, ((JsonArray) CardRoutes.stored("comments")).size());

		// the user's own comment can be deleted from its detail screen
		ListView lv = ((PullToRefreshListView) view(a, "pullToRefreshListView")).getRefreshableView();
		// On the 我的评论 tab the first data row is the user's own comment; clicking it starts the
		// detail screen, which is then built from that intent.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		Activity detail = Robolectric.buildActivity(CommentDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, view(detail, "tvDel").getVisibility());
		click(detail, "tvDel");
		waitFor(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The deleted comment is gone from the store.
		assertEquals(null, stored("comments", "content", "周末图书馆人不多"));
	}

	@Test
	public void detailPraisesRepliesReportsAndDeletes() throws Exception {
		Activity list = Robolectric.buildActivity(CommentListActivity.class).setup().get();
		waitFor(() -> rows(list) == 1);
		ListView lv = ((PullToRefreshListView) view(list, "pullToRefreshListView")).getRefreshableView();
		// On the 全部评论 tab the single row is the seeded comment of another user, whose id C1 the
		// later checks use.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());

		Activity a = Robolectric.buildActivity(CommentDetailActivity.class, open).setup().get();
		TextView replies = (TextView) view(a, "tvReplyNum");
		TextView praise = (TextView) view(a, "tvFavouriteNum");
		// Both counts start at zero before any action here.
		waitFor(() -> "0条回复".equals(replies.getText().toString()) && "0".equals(praise.getText().toString()));
		assertEquals("学校门口早上很堵", ((TextView) view(a, "tvContent")).getText().toString());
		assertEquals(View.GONE, view(a, "tvDel").getVisibility()); // another user's comment

		// 点赞
		click(a, "tvAddFavourite");
		// The button text changes at once, while the praise count waits for the server's answer.
		assertEquals("已赞", ((TextView) view(a, "tvAddFavourite")).getText().toString());
		waitFor(() -> "1人赞过".equals(praise.getText().toString()));
		assertEquals("1人赞过", praise.getText().toString());
		// The praise is stored under the logged-in user's id.
		assertNotNull(stored("commentPraises", "userId", "10001"));
		// who praised it
		click(a, "tvFavouriteNum");
		Activity praisers = Robolectric.buildActivity(FavouriteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> rows(praisers) == 1);
		ListView pl = ((PullToRefreshListView) view(praisers, "pullToRefreshListView")).getRefreshableView();
		View row = pl.getAdapter().getView(pl.getHeaderViewsCount(), null, pl);
		// The praiser row shows the logged-in user's name.
		assertEquals("演示用户", ((TextView) row.findViewById(com.zalneno.guiyang.R.id.tvName)).getText().toString());
		showsFirstRow(praisers);

		// 回复
		click(a, "publish");
		send("同感");
		waitFor(() -> "1条回复".equals(replies.getText().toString()));
		assertEquals("1条回复", replies.getText().toString());
		showsFirstRow(a);
		// The reply is stored against comment C1.
		assertEquals("C1", stored("commentReplies", "content", "同感").get("commentId").getAsString());

		// 投诉: pick a type from the bottom menu
		click(a, "tvComplaint");
		waitFor(() -> a.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null);
		BottomMenuFragment menu = (BottomMenuFragment) a.getFragmentManager().findFragmentByTag("BottomMenuFragment");
		// The menu fragment is found by tag first, then the looper is idled so its list is filled
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = menu.getView().findViewById(a.getResources().getIdentifier("lv_menu", "id", a.getPackageName()));
		assertEquals(3, types.getAdapter().getCount());
		// Position 1 of the three types is clicked; the report stored for it has shieldId 2.
		View first = types.getAdapter().getView(1, null, types);
		first.findViewById(a.getResources().getIdentifier("menu_item", "id", a.getPackageName())).performClick();
		waitFor(() -> "已投诉".equals(((TextView) view(a, "tvComplaint")).getText().toString()));
		assertEquals("投诉成功，小筑会尽快核实处理", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stored("commentReports", "commentId", "C1").get("shieldId").getAsString());

		// 删除 is offered on the user's own comment only, and closes the screen
		JsonObject own = new JsonObject();
		own.addProperty("id", "C1");
		own.addProperty("fromUid", "10001");
		own.addProperty("content", "x");
		Activity other = Robolectric.buildActivity(CommentDetailActivity.class,
				new Intent().putExtra("JumpKey", own.toString())).setup().get();
		click(other, "tvDel");
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast()); // the platform keeps it: not the user's
		// A refused delete keeps the screen open and leaves the comment in the store.
		assertFalse(other.isFinishing());
		assertNotNull(stored("comments", "id", "C1"));
	}
}
