package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.ui.activity.SplashActivityTest;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.SearchRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w320dp-h1600dp")
public class ExploreNewsTest {
	static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, to, 0));
	}
	@Test
	public void explore() throws Exception {
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		PrefsUtil.put(RuntimeEnvironment.getApplication(), SplashActivity.GUIDE_IS_FINISH, true);
		SearchRoutes.putLayout("1", "[{\"contentId\":\"g104\",\"contentName\":\"市民头条\",\"slidetype\":12,\"isGroup\":\"02\",\"contentShowNum\":3,\"services\":[]},"
				+ "{\"contentId\":\"g105\",\"contentName\":\"通知\",\"slidetype\":47,\"isGroup\":\"02\",\"services\":[]}]");
		AppStart user = new AppStart();
		user.launch();
		Activity main = user.runUntil(MainActivity.class, 15000);
		user.run(4000);
		View content = main.findViewById(SplashActivityTest.id(main, "main_content"));
		System.out.println("TICKER " + ContentTestSupport.texts(content.findViewById(SplashActivityTest.id(main, "tongzhi_tv_1"))));
		content.findViewById(SplashActivityTest.id(main, "iv_more_service")).performClick();
		Activity list = user.runUntil(VoiceListActivity.class, 5000);
		user.run(5000);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(SplashActivityTest.id(list, "pull_refresh_question_list"));
		System.out.println("ROWS " + ContentTestSupport.rows(ptr.getRefreshableView()));
		View pg = list.findViewById(SplashActivityTest.id(list, "pager")); System.out.println("PAGER " + pg.getHeight() + " root " + ((View) pg.getParent()).getHeight());
		System.out.println("PARENT " + ((View) ptr.getParent()).getHeight() + " ptrMeasured " + ptr.getMeasuredHeight() + " shown " + ptr.isShown()+ " vis " + ptr.getVisibility() + " lr " + ptr.isLayoutRequested());
		System.out.println("SIZE " + ptr.getWidth() + "x" + ptr.getHeight() + " last=" + ptr.getRefreshableView().getLastVisiblePosition());
		ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
		user.run(500);
		System.out.println("SIZE2 " + " last=" + ptr.getRefreshableView().getLastVisiblePosition() + " count=" + ptr.getRefreshableView().getCount());
		android.widget.ListView lv = ptr.getRefreshableView(); for (int i = 0; i < lv.getChildCount(); i++) System.out.println("CHILD " + i + " " + lv.getChildAt(i).getClass().getSimpleName() + " h=" + lv.getChildAt(i).getHeight());
		drag(ptr, 300, 50);
		user.run(3000);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println("LOG " + PlatformServer.getRequestLog());
	}
}
