package com.zalneno.smw.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.zalneno.smw.ContentTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	private Application app;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		ContentTestSupport.started(app);
		// The question list's pages are cached statically until its activity is destroyed; each test opens a new one.
		QuestionFragmentCache.clearCache();
	}

	private static <T> T view(android.app.Activity a, View root, String id) {
		return (T) root.findViewById(ResourceHelper.getInstance(a).getViewId(id));
	}

	private VoiceDetailActivity open(String eventId, Integer status) {
		Intent intent = new Intent(app, VoiceDetailActivity.class);
		intent.putExtra("event_id", eventId);
		intent.putExtra("source", 0);
		if (status != null)
			intent.putExtra("status", status);
		return Robolectric.buildActivity(VoiceDetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsAnswersAndTakesAnAnswer() {
		ContentTestSupport.login(app);
		// As QuestionListAdapter opens a question with its status: one still under review (0) refuses replies.
		VoiceDetailActivity pending = open("q3", 0);
		View r0 = pending.getWindow().getDecorView();
		((EditText) view(pending, r0, "chat_edit_input")).setText("我也遇到了");
		((View) view(pending, r0, "chat_btn_send")).performClick();
		assertEquals("问题还未被审核，不能回复哦", ShadowToast.getTextOfLatestToast());

		// A reviewed one (1) takes the answer.
		final VoiceDetailActivity a = open("q0", 1);
		final View root = a.getWindow().getDecorView();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(a, root, "lvContainer")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("已安排维修"));
		String shown = ContentTestSupport.texts(root);
		assertTrue(shown, shown.contains("中华路路灯一周不亮"));

		((EditText) view(a, root, "chat_edit_input")).setText("我也遇到了");
		touch(view(a, root, "chat_btn_send")); // 发送 beside the field, where a finger finds it
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("我也遇到了"));
		ContentTestSupport.waitFor(() -> pointsShown("回答问题成功|+5|")); // the answer's points task (APP0000000001003)

		// Tapping the new answer opens its menu; 回复 then send posts a reply under it (CW0031).
		tap(a, list, "我也遇到了");
		com.zalneno.smw.ui.widget.AnswerMenuPopup menu = ContentTestSupport.field(a, "aMenu");
		((View) view(a, menu.getContentView(), "tvAnswer")).performClick();
		// A blank reply is refused, as a blank answer is (CW0031 as CW0006).
		((EditText) view(a, root, "chat_edit_input")).setText("  ");
		touch(view(a, root, "chat_btn_send"));
		ContentTestSupport.waitFor(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) view(a, root, "chat_edit_input")).setText("同问");
		((View) view(a, root, "chat_btn_send")).performClick();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("同问"));

		// The reply removed again (CW0030) after the confirmation.
		delete(a, list, "同问");
		assertEquals("删除回复成功", ShadowToast.getTextOfLatestToast());

		// Then the user's own answer, whose reply is gone, is removed too (CW0030 with ISPARENT "0").
		delete(a, list, "我也遇到了");
		assertEquals("删除回复成功", ShadowToast.getTextOfLatestToast());
	}

	/** Deletes a row through its menu's 删除 and the confirmation, and waits until the list no longer shows it. */
	private static void delete(VoiceDetailActivity a, ListView list, String text) {
		tap(a, list, text);
		com.zalneno.smw.ui.widget.AnswerMenuPopup menu = ContentTestSupport.field(a, "aMenu");
		((View) view(a, menu.getContentView(), "tvDelete")).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ContentTestSupport.waitFor(() -> confirm.isShowing());
		((View) view(a, confirm.getWindow().getDecorView(), "positive_bt")).performClick();
		ContentTestSupport.waitFor(() -> !ContentTestSupport.rows(list).contains(text));
	}

	@Test
	public void theAskerAcceptsAnotherUsersAnswer() {
		ContentTestSupport.login(app);
		VoiceDetailActivity a = open("q1", 1);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(a, a.getWindow().getDecorView(), "lvContainer")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("我上周也看到了，可以打12345反映"));
		tap(a, list, "我上周也看到了，可以打12345反映");
		com.zalneno.smw.ui.widget.AnswerMenuPopup menu = ContentTestSupport.field(a, "aMenu");
		View accept = view(a, menu.getContentView(), "tvAccept");
		assertEquals(View.VISIBLE, accept.getVisibility());
		accept.performClick();
		ContentTestSupport.waitFor(() -> "成功采纳".equals(ShadowToast.getTextOfLatestToast()));
		for (com.google.gson.JsonElement q : com.zalneno.stub.StoredRecords.table("questions"))
			if ("q1".equals(q.getAsJsonObject().get("event_id").getAsString()))
				assertEquals(1, q.getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject().get("is_accept").getAsInt());
	}

	/** The asker replies to an answer, deletes that reply, then accepts the answer: it is accepted and listed once. */
	@Test
	public void theAskerAcceptsAnAnswerAfterDeletingAReplyToIt() {
		ContentTestSupport.login(app);
		VoiceDetailActivity a = open("q1", 1);
		View root = a.getWindow().getDecorView();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(a, root, "lvContainer")).getRefreshableView();
		String answer = "我上周也看到了，可以打12345反映";
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains(answer));
		tap(a, list, answer);
		com.zalneno.smw.ui.widget.AnswerMenuPopup menu = ContentTestSupport.field(a, "aMenu");
		((View) view(a, menu.getContentView(), "tvAnswer")).performClick();
		((EditText) view(a, root, "chat_edit_input")).setText("谢谢，已经打过了");
		touch(view(a, root, "chat_btn_send"));
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("谢谢，已经打过了"));
		delete(a, list, "谢谢，已经打过了");

		tap(a, list, answer);
		((View) view(a, menu.getContentView(), "tvAccept")).performClick();
		ContentTestSupport.waitFor(() -> "成功采纳".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("成功采纳", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ContentTestSupport.rows(list).split(answer, -1).length - 1);
	}

	/** The latest toast is the points one (DialogUtil.showCustomToast): its message and points. */
	private static boolean pointsShown(String messageAndPoints) {
		return ShadowToast.getLatestToast() != null && ContentTestSupport.texts(ShadowToast.getLatestToast().getView()).contains(messageAndPoints);
	}

	private static void tap(VoiceDetailActivity a, ListView list, String text) {
		java.util.List<com.zalneno.smw.model.VoiceAnswerModel> ms = ContentTestSupport.field(a, "mlist");
		for (int i = 0; i < ms.size(); i++)
			if (text.equals(ms.get(i).getAnswer_content())) {
				list.performItemClick(null, i + 2, i + 2);
				return;
			}
		throw new AssertionError(text + " not listed");
	}

	/** The question list, opened by a logged-in, real-name verified user (level 02, as the login stores it), who is not asked to verify first. */
	private com.zalneno.smw.ui.activity.QuestionListActivity openListVerified() {
		ContentTestSupport.login(app);
		com.zalneno.smw.model.UserModel u = com.zalneno.smw.dbadapter.AccountsDbAdapter.getInstance(app).getActiveProfile();
		u.setmLevel("02");
		com.zalneno.smw.dbadapter.AccountsDbAdapter.getInstance(app).insertOrUpdateProfile(app, u);
		return Robolectric.buildActivity(com.zalneno.smw.ui.activity.QuestionListActivity.class).setup().get();
	}

	@Test
	public void publishesWithAreaAndTypeTappedInThePickers() {
		com.zalneno.smw.ui.activity.QuestionListActivity a = openListVerified();
		touch(view(a, a.getWindow().getDecorView(), "right_imageButton"));
		VoicePublicFragment f = (VoicePublicFragment) a.getSupportFragmentManager().findFragmentById(ResourceHelper.getInstance(a).getViewId("fragment_container"));
		((EditText) view(a, f.getView(), "et_description")).setText("观山湖公园路灯不亮");
		// Each picker opens on a tap at its label, and its 确定 takes the choice at the wheel (the first one).
		for (String label : new String[] { "tv_current_location", "tv_question_type" }) {
			touch(view(a, f.getView(), label));
			ContentTestSupport.waitFor(() -> ContentTestSupport.field(f, "popupWindow") != null);
			touch(view(a, ((android.widget.PopupWindow) ContentTestSupport.field(f, "popupWindow")).getContentView(), "btn_sure"));
		}
		assertTrue(ContentTestSupport.field(f, "popupWindow") == null); // 确定 took the tap and closed the picker
		touch(view(a, f.getView(), "btn_topright"));
		ContentTestSupport.waitFor(() -> com.zalneno.stub.StoredRecords.table("questions").toString().contains("观山湖公园路灯不亮"));
		com.google.gson.JsonObject q = com.zalneno.stub.StoredRecords.table("questions").get(0).getAsJsonObject();
		assertEquals("南明区", q.get("address").getAsString());
		assertEquals("520102", q.get("area_code").getAsString()); // the chosen area's code, from the loaded area list
		assertEquals("1", q.get("type_id").getAsString());
	}

	/** A draft image whose folder cannot be made (a file stands in its place) is reported as not saved. */
	@Test
	public void draftImageThatCannotBeSavedGivesNoPath() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new java.io.File(FileUtil.getStoragePath()).mkdirs();
		assertTrue(new java.io.File(FileUtil.getStoragePath(), "good").createNewFile());
		assertEquals(null, FileUtil.saveBitmap("draft.jpg", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void postsQuestionFromTheList() {
		final com.zalneno.smw.ui.activity.QuestionListActivity a = openListVerified();
		View root = a.getWindow().getDecorView();
		// Its one tab lists the city's questions (event CW0041).
		final ListView channel = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(a, root, "pull_refresh_question_list")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(channel).contains("中华路路灯一周不亮"));
		assertTrue(channel.getHeight() > 0); // the rows are drawn
		((View) view(a, root, "right_imageButton")).performClick();
		ContentTestSupport.settle();
		final VoicePublicFragment f = (VoicePublicFragment) a.getSupportFragmentManager().findFragmentById(ResourceHelper.getInstance(a).getViewId("fragment_container"));
		View fv = f.getView();
		View publish = view(a, fv, "btn_topright");
		// An empty question is not sent (and nothing is said).
		publish.performClick();
		ContentTestSupport.settle();
		assertTrue(!PlatformServer.getRequestLog().toString().matches(".*userservice/CW00(25|02).*"));
		((EditText) view(a, fv, "et_description")).setText("南明河边垃圾没人清理");
		// Without an area the form is refused.
		publish.performClick();
		assertEquals("为更好地解决您的问题，请选择您所在的区域", ShadowToast.getTextOfLatestToast());
		// The area and the type, each picked in its popup (first item, 确定).
		for (String label : new String[] { "tv_current_location", "tv_question_type" }) {
			((View) view(a, fv, label)).performClick();
			ContentTestSupport.waitFor(() -> ContentTestSupport.field(f, "popupWindow") != null);
			android.widget.PopupWindow pw = ContentTestSupport.field(f, "popupWindow");
			((View) view(a, pw.getContentView(), "btn_sure")).performClick();
			ContentTestSupport.settle();
		}
		publish.performClick();
		ContentTestSupport.waitFor(() -> PlatformServer.getRequestLog().toString().contains("CW0025") || PlatformServer.getRequestLog().toString().contains("CW0002"));
		ContentTestSupport.waitFor(() -> pointsShown("发布问题成功|+10|")); // the question's points task (APP0000000001002)
		// "去看看" in the success dialog opens MyQuestionListFragment, which lists the user's questions (CW0019).
		ContentTestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& ContentTestSupport.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("去看看"));
		android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((View) view(a, done.getWindow().getDecorView(), "positive_bt")).performClick();
		ContentTestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentById(ResourceHelper.getInstance(a).getViewId("fragment_container")) instanceof MyQuestionListFragment);
		final View mine = a.getSupportFragmentManager().findFragmentById(ResourceHelper.getInstance(a).getViewId("fragment_container")).getView();
		final ListView mineList = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(a, mine, "pull_refresh_question_list")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(mineList).contains("南明河边垃圾没人清理"));
		ContentTestSupport.settle();
		assertTrue(com.zalneno.smw.ui.AccountScreens.showsRow(mineList, 0)); // a row is shown

		// Stored: the city's question list (QuestionListFragment, CW0020) shows it too.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuestionListFragment()).commitNow();
		final ListView ql = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(host, host.getWindow().getDecorView(), "pull_refresh_question_list")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(ql).contains("南明河边垃圾没人清理"));
	}

	@Test
	public void offlineTheCitysQuestionListShowsTheCachedQuestions() {
		FragmentActivity online = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		online.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuestionListFragment()).commitNow();
		final ListView first = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(online, online.getWindow().getDecorView(), "pull_refresh_question_list")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(first).contains("中华路路灯一周不亮"));
		// The connection drops; the list opened again shows what the last load cached.
		shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		ContentTestSupport.settle();
		FragmentActivity offline = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		offline.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuestionListFragment()).commitNow();
		final ListView cached = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(offline, offline.getWindow().getDecorView(), "pull_refresh_question_list")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(cached).contains("中华路路灯一周不亮"));
	}

	@Test
	public void aQuestionsPicturesStayShownWhenTheViewerIsRecreated() {
		// As GalleryImageAdapter opens a question's pictures at the tapped one.
		org.robolectric.android.controller.ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MultilTouchImageFragment(new String[] { "/q/1.jpg", "/q/2.jpg" }, 1)).commitNow();
		host.recreate(); // as a rotation does
		ContentTestSupport.settle();
		android.support.v4.view.ViewPager pager = view(host.get(), host.get().getWindow().getDecorView(), "vp");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	/** The publish form is re-created with the system (a rotation): it keeps the typed description, and closing it keeps the draft. */
	@Test
	public void thePublishFormKeepsItsDraftWhenItsScreenIsRecreated() {
		openListVerified();
		org.robolectric.android.controller.ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, VoicePublicFragment.getInstance()).commitNow();
		((EditText) view(host.get(), host.get().getWindow().getDecorView(), "et_description")).setText("路灯不亮");
		host.recreate(); // as a rotation does
		ContentTestSupport.settle();
		assertEquals("路灯不亮", ((EditText) view(host.get(), host.get().getWindow().getDecorView(), "et_description")).getText().toString());
		host.pause().stop().destroy();
		assertEquals("路灯不亮", app.getSharedPreferences("voicepublic", android.content.Context.MODE_PRIVATE).getString("description", null));
	}
}
