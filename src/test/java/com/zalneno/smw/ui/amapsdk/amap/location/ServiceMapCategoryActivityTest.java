package com.zalneno.smw.ui.amapsdk.amap.location;

import static com.zalneno.smw.ui.AccountScreens.view;
import static com.zalneno.smw.ui.AccountScreens.waitFor;
import static com.zalneno.smw.ui.activity.MainActivityTest.click;
import static com.zalneno.smw.ui.activity.MainActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalneno.smw.ContentTestSupport;
import com.zalneno.smw.ui.AccountScreens;
import com.zalneno.stub.ShadowAMap;
import com.zalneno.stub.ShadowPoiSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The service map: categories (middleexam SMAP002), and a category's points through the POI search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowAMap.class, ShadowPoiSearch.class }, qualifiers = "w360dp-h640dp-xxhdpi")
public class ServiceMapCategoryActivityTest {

	@Before
	public void setUp() {
		AccountScreens.start();
		ShadowAMap.reset(); // Robolectric does not reset a shadow named in @Config: the maps of earlier tests would stay
	}

	/** Opens the map of a category as the category grid does, where the user stands. */
	static Activity openMap(Intent open) throws Exception {
		Activity map = Robolectric.buildActivity(ServiceMapActivity.class, open).setup().get();
		ShadowAMap.locate(26.60042, 106.705152);
		ShadowAMap.load();
		return map;
	}

	@Test
	public void aCategoryOpensTheMapOfItsPoints() throws Exception {
		Activity a = Robolectric.buildActivity(ServiceMapCategoryActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) view(a, "gvServiceMapTypes");
		waitFor(() -> grid.getCount() == 4);
		assertEquals("银行|\n医院|\n加油站|\n公厕|\n", ContentTestSupport.rows(grid));

		click(find(a.getWindow().getDecorView(), "银行"));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceMapActivity.class.getName(), open.getComponent().getClassName());
		Activity map = openMap(open);
		TextView num = (TextView) view(map, "tvNum");
		waitFor(() -> "2".contentEquals(num.getText()));
		assertEquals("2", num.getText().toString()); // the third bank is out of the 5 km around the user
		assertEquals(1, ShadowAMap.markers().size()); // the two banks, 600 m apart, make one cluster at this scale
		AdapterView<?> list = (AdapterView<?>) view(map, "lvSchoolList");
		String rows = ContentTestSupport.rows(list);
		assertTrue(rows, rows.startsWith("中国银行贵阳分行|南明区中华南路2号|") && rows.contains("工商银行南明支行|"));

		// a point of the list: its name, distance and address above the navigation button
		click(find(map.getWindow().getDecorView(), "工商银行南明支行"));
		assertEquals(View.VISIBLE, view(map, "rlNav").getVisibility());
		assertEquals("南明区宝山南路6号", ((TextView) view(map, "tvAddress")).getText().toString());
		assertEquals("699.0米", ((TextView) view(map, "tvDistance")).getText().toString());
		// navigation: AMap's app is not installed, its navigation page opens
		view(map, "ibNav").performClick();
		assertTrue(shadowOf(map).getNextStartedActivity().getDataString().startsWith("https://uri.amap.com/navigation?to=106.712,26.599&"));
	}

	@Test
	public void theMapLoadedBeforeTheFirstFixSearchesOnceTheFixArrives() throws Exception {
		Activity map = Robolectric.buildActivity(ServiceMapActivity.class, new Intent().putExtra("JumpKey", "银行")).setup().get();
		// the map draws before the device is located: the banks are searched once the fix arrives
		ShadowAMap.load();
		ShadowAMap.locate(26.60042, 106.705152);
		TextView num = (TextView) view(map, "tvNum");
		waitFor(() -> "2".contentEquals(num.getText()));
		assertEquals("2", num.getText().toString());
		assertEquals(1, ShadowAMap.markers().size());
	}

	@Test
	public void aCategoryWithoutPointsNearbyShowsTheEmptyView() throws Exception {
		Activity map = openMap(new Intent().putExtra("JumpKey", "公厕"));
		View empty = view(map, "llEmpty");
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, view(map, "lvSchoolList").getVisibility());
	}
}
