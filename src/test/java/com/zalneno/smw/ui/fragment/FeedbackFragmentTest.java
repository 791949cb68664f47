package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.StoredRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	/** Feedback over 200 characters is refused on the page; a valid one is stored by the complaint service. */
	@Test
	public void feedbackIsCheckedThenStored() throws Exception {
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new FeedbackFragment());
		AccountScreens.type(a, "et_description", "长".repeat(201));
		AccountScreens.click(a, "btn_publish");
		assertEquals("评论内容超过200字，请重新编辑。", ShadowToast.getTextOfLatestToast());
		assertFalse(PlatformServer.getRequestLog().contains("complain/CW0001"));

		AccountScreens.type(a, "et_description", "公交查询页面打不开");
		AccountScreens.type(a, "et_email", "13800000000");
		AccountScreens.click(a, "btn_publish");
		AccountScreens.waitFor(() -> "意见发表成功，感谢您的反馈。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("意见发表成功，感谢您的反馈。", ShadowToast.getTextOfLatestToast());
		JsonArray stored = StoredRecords.table("feedback");
		assertEquals(1, stored.size());
		JsonObject f = stored.get(0).getAsJsonObject();
		assertEquals("公交查询页面打不开", f.get("content").getAsString());
		assertEquals("13800000000", f.get("contact").getAsString());
		assertEquals("10001", f.get("userid").getAsString());
	}

	/** The page opened before login, then opened again after it: the second visit is counted with the user's mobile. */
	@Test
	public void pageCountedWithTheMobileOfTheUserLoggedInSince() throws Exception {
		FragmentActivity before = AccountScreens.host(new FeedbackFragment());
		assertEquals("", CommonParams.getCommonParams(before).get("mobile"));
		AccountScreens.login("13800000000", "123456");
		FragmentActivity a = AccountScreens.host(new FeedbackFragment());
		assertEquals("13800000000", CommonParams.getCommonParams(a).get("mobile"));
	}

	/** Text typed before the page went to the background and came back is still sent by a tap on 发表. */
	@Test
	public void feedbackTypedBeforeAPauseIsSent() throws Exception {
		AccountScreens.login("13800000000", "123456");
		// As AccountScreens.host, keeping the host's controller to pause and resume it.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		FragmentActivity a = c.get();
		a.getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(a.getResources().getIdentifier("fragment_container", "id", a.getPackageName()), new FeedbackFragment())
				.commitAllowingStateLoss();
		ContentTestSupport.settle();
		AccountScreens.type(a, "et_description", "公交查询页面打不开");
		c.pause().resume();
		ContentTestSupport.touch(AccountScreens.view(a, "btn_publish"));
		AccountScreens.waitFor(() -> "意见发表成功，感谢您的反馈。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("意见发表成功，感谢您的反馈。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StoredRecords.table("feedback").size());
	}
}
