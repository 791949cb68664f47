/*
 * Drives the like-tags page, hosted by AccountScreens, against the stub PlatformServer. One test
 * picks a tag and saves it, then checks the toast and the CW0135 entry in the server's request
 * log. The other empties the stored tags first and checks that the loading view ends up gone.
 */
package com.zalneno.smw.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.smw.ui.activity.MainActivityTest;
import com.zalneno.stub.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** 喜好标签：全部标签（CW0136），保存选择（CW0135）。 */
@RunWith(RobolectricTestRunner.class)
public class SetLikeTagFragmentTest {

	@Before
	public void setUp() {
		AccountScreens.start();
	}

	@Test
	public void aChosenTagIsSaved() throws Exception {
		Activity a = AccountScreens.host(new SetLikeTagFragment());
		View page = AccountScreens.view(a, "container");
		// The tag list arrives asynchronously, so the click waits until a view with that text
		// exists; find returns null until then.
		AccountScreens.waitFor(() -> MainActivityTest.find(page, "医疗") != null);
		MainActivityTest.click(MainActivityTest.find(page, "医疗"));
		AccountScreens.settle(300);
		AccountScreens.click(a, "btnSave");
		AccountScreens.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(PlatformServer.getRequestLog().contains("cspservice/CW0135"));
	}

	/** A city without tags: the all-tags answer (CW0136) has no body; the page leaves its spinner. */
	@Test
	public void anAnswerWithoutTagsShowsTheEmptyPage() throws Exception {
		// Reaches the stub's private static db object by reflection; the likeTags key is removed
		// before the fragment is hosted, so its first tags request finds none.
		Field db = PlatformServer.class.getDeclaredField("db");
		db.setAccessible(true);
		((JsonObject) db.get(null)).remove("likeTags");
		Activity a = AccountScreens.host(new SetLikeTagFragment());
		AccountScreens.waitFor(() -> AccountScreens.view(a, "whole_page_loading").getVisibility() == View.GONE);
		assertEquals(View.GONE, AccountScreens.view(a, "whole_page_loading").getVisibility());
	}
}
