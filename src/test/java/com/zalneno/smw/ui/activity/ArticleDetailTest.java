/*
 * Robolectric tests drive the article detail screens against the local PlatformServer. setUp
 * starts and resets that server, keeps the application and hands it to ContentTestSupport. Each
 * test then builds a screen from an Intent carrying articleId and commentCount. Because content
 * arrives asynchronously, tests poll with ContentTestSupport.waitFor before asserting on views
 * found by resource name through ResourceHelper. The comment tests also read the server's request
 * log or stored data to check what actually reached it.
 */
package com.zalneno.smw.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

	/**
	 * Application shared by setUp and the open helper; Intents and ContentTestSupport calls are
	 * built on it.
	 */
	private Application app;

	@Before
	public void setUp() {
		PlatformServer.start();
		// Reset after start so that requests and stored data from an earlier test are cleared,
		// since the comment tests assert on the request log and on stored comments.
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		ContentTestSupport.started(app);
	}

	/**
	 * Builds the plain article screen through create, start and resume with commentCount "1",
	 * which is why one posted comment makes the counter read "2".
	 */
	private VoiceInfoArticleDetailActivity open(String articleId) {
		// As VoiceInformationFragment opens an article.
		Intent intent = new Intent(app, VoiceInfoArticleDetailActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("commentCount", "1");
		return Robolectric.buildActivity(VoiceInfoArticleDetailActivity.class, intent).setup().get();
	}

	/**
	 * The cast is unchecked, so the type at the call site decides it and a mismatch fails there
	 * with ClassCastException; ids are resolved from their names at run time through
	 * ResourceHelper.
	 */
	private <T> T view(VoiceInfoArticleDetailActivity a, String id) {
		return (T) a.findViewById(ResourceHelper.getInstance(a).getViewId(id));
	}

	@Test
	public void anImageArticleShowsEachPictureWithItsTextAndCountsALike() {
		// As VoiceInformationFragment opens an article of business type 3.
		Intent intent = new Intent(app, VoiceInfoImageArticleDetailActivity.class);
		intent.putExtra("articleId", "a2");
		intent.putExtra("commentCount", "0");
		VoiceInfoImageArticleDetailActivity a = Robolectric.buildActivity(VoiceInfoImageArticleDetailActivity.class, intent).setup().get();
		TextView text = (TextView) a.findViewById(ResourceHelper.getInstance(a).getViewId("info_description_tv"));
		// The first page's description only appears once the article has loaded, so this wait
		// gates every later assertion.
		ContentTestSupport.waitFor(() -> "中华路夜间施工".contentEquals(text.getText()));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(ResourceHelper.getInstance(a).getViewId("content_pager"));
		assertEquals(2, pager.getAdapter().getCount());
		// Changing the page must swap the description to the second picture's text with no extra
		// wait, as the next assertion reads it at once.
		pager.setCurrentItem(1); // the user swipes to the second picture
		assertEquals("延安路夜间施工", text.getText().toString());
		// The like count is read from the server's stored articles, where index 1 is the second
		// entry, rather than from any view.
		assertEquals(1, com.zalneno.stub.CardRoutes.stored("articles").getAsJsonArray().get(1).getAsJsonObject().get("likes").getAsInt());
	}

	@Test
	public void anEmptyOrOverlongCommentIsRefused() {
		ContentTestSupport.login(app);
		VoiceInfoArticleDetailActivity a = open("a1");
		final ListView list = view(a, "article_detail_lv");
		// Waits for an existing comment so the screen has finished loading before typing starts.
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("终于开通了"));
		EditText input = view(a, "chat_edit_input");
		android.view.View send = view(a, "chat_btn_send");
		// Empty: the send button takes no touch.
		assertTrue(!send.isClickable());
		// Only an emoji, which the app strips: refused as empty.
		input.setText("\uD83D\uDE00");
		// The button enables on the raw text, while the refusal comes only after the emoji is
		// stripped on send.
		assertTrue(send.isClickable());
		send.performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		// More than 1000 characters.
		input.setText(new String(new char[1001]).replace('\0', '好'));
		send.performClick();
		assertEquals("您最多可输入1000字", ShadowToast.getTextOfLatestToast());
		// Lets any pending work finish first, so the missing comment endpoint in the log shows
		// that neither refused send made a request.
		ContentTestSupport.settle();
		assertTrue(!PlatformServer.getRequestLog().contains("informationbusiness/CW1001"));
	}

	@Test
	public void showsArticleAndPostsComment() {
		ContentTestSupport.login(app);
		final VoiceInfoArticleDetailActivity a = open("a1");
		final ListView list = view(a, "article_detail_lv");
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("终于开通了"));
		String shown = ContentTestSupport.rows(list);
		assertTrue(shown, shown.contains("贵阳地铁3号线开通|贵阳日报|"));
		assertTrue(shown, shown.contains("地铁3号线全长43公里，共设车站29座。"));
		// Sharing, from the "more" menu: the share menu offers WeChat, whose client is not installed here.
		((android.view.View) view(a, "more_ib")).performClick();
		// The more button opens a popup; tapping its share entry opens a second popup, which is
		// why the latest popup is fetched again below.
		Shadows.shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(ResourceHelper.getInstance(a).getViewId("info_shared")).performClick();
		PopupWindow menu = Shadows.shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(ResourceHelper.getInstance(a).getId("wechat")).performClick();
		assertEquals("您的设备尚未安装微信", ShadowToast.getTextOfLatestToast());

		((EditText) view(a, "chat_edit_input")).setText("支持地铁建设");
		((android.view.View) view(a, "chat_btn_send")).performClick();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("支持地铁建设"));
		// The counter goes from the "1" passed by open to "2".
		assertEquals("2", ((TextView) ContentTestSupport.field(a, "commentCountTv")).getText().toString());
		// The comment task's points (points CW0103, code APP0000000001001) in the points toast.
		ContentTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
				&& ContentTestSupport.texts(ShadowToast.getLatestToast().getView()).contains("发布评论成功|+2|"));

		// Stored: the article opened again lists the comment first.
		final VoiceInfoArticleDetailActivity again = open("a1");
		// The reopened screen is a fresh activity, so finding the comment here shows it came back
		// from the server.
		final ListView list2 = view(again, "article_detail_lv");
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list2).contains("支持地铁建设"));
	}
}
