package com.zalneno.smw.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
	}

	private static <T> T view(android.app.Activity a, View root, String id) {
		return (T) root.findViewById(ResourceHelper.getInstance(a).getViewId(id));
	}

	@Test
	public void detailShowsAnswersAndTakesAnAnswer() {
		ContentTestSupport.login(app);
		Intent intent = new Intent(app, VoiceDetailActivity.class);
		intent.putExtra("event_id", "q0");
		intent.putExtra("source", 0);
		intent.putExtra("status", 0);
		final VoiceDetailActivity a = Robolectric.buildActivity(VoiceDetailActivity.class, intent).setup().get();
		final View root = a.getWindow().getDecorView();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view(a, root, "lvContainer")).getRefreshableView();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("已安排维修"));
		String shown = ContentTestSupport.texts(root);
		assertTrue(shown, shown.contains("中华路路灯一周不亮"));

		// An empty answer is refused on the screen.
		((View) view(a, root, "chat_btn_send")).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) view(a, root, "chat_edit_input")).setText("我也遇到了");
		((View) view(a, root, "chat_btn_send")).performClick();
		ContentTestSupport.waitFor(() -> ContentTestSupport.rows(list).contains("我也遇到了"));
	}
}
