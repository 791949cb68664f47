package com.zalneno.smw.ui.amapsdk.amap.location;

import static com.zalneno.smw.ui.AccountScreens.waitFor;
import static com.zalneno.smw.ui.activity.MainActivityTest.click;
import static com.zalneno.smw.ui.activity.MainActivityTest.find;
import static com.zalneno.smw.ui.activity.SplashActivityTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.zalneno.smw.AppStart;
import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.stub.PlatformServer;
import com.zalneno.stub.ShadowAMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The school-district map on a tab (channel type 6): SchoolMapView, SchoolDistrictMapActivity, middleexam SMAP001/SMAP008. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class SchoolDistrictMapActivityTest {

	private AppStart user;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		ShadowAMap.reset(); // Robolectric does not reset a shadow named in @Config: the maps of earlier tests would stay
		AppStart.resetStatics();
		PlatformServer.start();
		PlatformServer.reset();
		user = new AppStart();
		main = user.launchMain();
		user.run(2000);
	}

	@Test
	public void theTabsMapListsTheSchoolsAroundTheUser() throws Exception {
		// the platform offers the school map as the third tab
		((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(2).performClick();
		user.run(2000);
		View content = main.findViewById(id(main, "main_content"));
		assertEquals("学区地图", ((TextView) content.findViewById(id(main, "tv_actionbar_title"))).getText().toString());
		ArrayList<View> titles = new ArrayList<View>();
		content.findViewsWithText(titles, "学区地图", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, titles.size()); // one title bar: the map's own
		View comments = content.findViewById(id(main, "iv_actionbar_right"));
		assertTrue(content.findViewById(id(main, "tv_actionbar_title")).getHeight() > 0 && comments.getHeight() >= 48 * main.getResources().getDisplayMetrics().density);
		assertEquals(View.VISIBLE, content.findViewById(id(main, "rlCenter")).getVisibility()); // SMAP008 status 1

		// the map locates the user and moves there: the schools around are marked, those within its radius listed
		ShadowAMap.locate(26.60042, 106.705152);
		List<String> marks = new ArrayList<String>();
		for (Marker m : ShadowAMap.markers())
			marks.add(m.getPosition().longitude + "," + m.getPosition().latitude);
		assertEquals(Arrays.asList("106.7022,26.6004", "106.7092,26.601"), marks);
		TextView num = content.findViewById(id(main, "tvNum"));
		waitFor(() -> "2".contentEquals(num.getText()));
		assertEquals("2", num.getText().toString());
		String rows = ContentTestSupport.rows((AdapterView<?>) content.findViewById(id(main, "lvSchoolList")));
		assertTrue(rows, rows.contains("贵阳市第一中学|南明区新华路1号|") && rows.contains("南明小学|") && !rows.contains("花溪"));

		// a school with a page opens it
		click(find(content, "贵阳市第一中学"));
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://h5.platform.example/school/1.html", page.getStringExtra("url"));

		// 更多地图 opens the service map
		content.findViewById(id(main, "ibMoreMap")).performClick();
		assertEquals(ServiceMapCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFixBeforeTheMarkerReplyStillDrawsTheMarkersAndCountsTheSchools() throws Exception {
		// the user is located as soon as the map is made, before the markers' reply (SMAP001, 10 km) arrives
		((ViewGroup) main.findViewById(id(main, "main_tab_bar"))).getChildAt(2).performClick();
		View content = main.findViewById(id(main, "main_content"));
		for (int i = 0; i < 200 && content.findViewById(id(main, "tvNum")) == null; i++) // one task at a time, up to the map asking for the markers
			shadowOf(Looper.getMainLooper()).runOneTask();
		ShadowAMap.locate(26.60042, 106.705152);
		user.run(2000);
		TextView num = content.findViewById(id(main, "tvNum"));
		waitFor(() -> "2".contentEquals(num.getText()) && ShadowAMap.markers().size() == 2);
		assertEquals(2, ShadowAMap.markers().size());
		assertEquals("2", num.getText().toString());
	}
}
