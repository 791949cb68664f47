/*
 * Loads data from the local platform server through the app's own loaders and checks what they
 * store: UserProxy.loadCityList fills the city table read back through CityListDbAdapter, and
 * ChannelManager.loadChannels writes the channel list as JSON into preferences. The server is
 * started and reset before each test, and each test polls the main looper until its callback
 * reports.
 */
package com.zalneno.smw.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.ui.activity.ChannelManager;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.stub.PlatformServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Models read from the stand-in's answers: the city list stored for the city picker, and the
 * channels (bottom tabs) stored in tab order.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformModelsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
	}

	/**
	 * Polls at most 500 times, idling the main looper and sleeping 20 ms each round, about 10 s in
	 * all; on timeout it returns quietly and the caller's assertion fails on the null value.
	 */
	private static void await(AtomicReference<?> ref) throws InterruptedException {
		for (int i = 0; i < 500 && ref.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void cityListIsStoredWithHotCityLevels() throws Exception {
		final AtomicReference<String> result = new AtomicReference<String>();
		UserProxy.getInstance(context).loadCityList(new UserProxy.CityCallback() {
			public void onSuccess() {
				result.set("ok");
			}

			public void onErrorCode(int code) {
				result.set(String.valueOf(code));
			}
		});
		await(result);
		assertEquals("ok", result.get());

		List<CityListModel> cities = CityListDbAdapter.getInstance(context).getCityList();
		// Four cities are stored; the first, 贵阳市, has a key that pairs each capitalised syllable
		// with its character.
		assertEquals(4, cities.size());
		// ordered by the pinyin key the app builds from the name
		assertEquals("贵阳市", cities.get(0).getCityName());
		assertEquals("GUI 贵 YANG 阳 SHI 市", cities.get(0).getCityNameKey());
		CityListModel zhengzhou = CityListDbAdapter.getInstance(context).getCityByCode("410100");
		assertEquals("郑州市", zhengzhou.getCityName());
		assertEquals(2, zhengzhou.getLevel()); // its place among the hot cities
		assertEquals("12345", zhengzhou.getServiceTel());
		// The open state is kept as text, here 0 for 520300.
		assertEquals("0", CityListDbAdapter.getInstance(context).getCityByCode("520300").getOpenState());
	}

	@Test
	public void channelsAreStoredInTabOrder() throws Exception {
		// The selected city code is set first, so the channels load for 410300.
		PrefsUtil.put(context, "selected_city_code", "410300");
		final AtomicReference<Integer> done = new AtomicReference<Integer>();
		ChannelManager.getInstance().loadChannels(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				done.set(msg.what);
			}
		});
		await(done);
		// The handler receives the message code the test expects when loadChannels completes.
		assertEquals(Integer.valueOf(-2222222), done.get());

		ChannelInformation[] tabs = new Gson().fromJson(PrefsUtil.getString(context, "sp_channel_name_new"),
				ChannelInformation[].class);
		assertEquals(5, tabs.length);
		// The stored array keeps tab order: element i has tabCode i + 1, so the five tabs run 1 to
		// 5.
		for (int i = 0; i < tabs.length; i++)
			assertEquals(i + 1, tabs[i].tabCode);
		assertEquals("洛阳市民通", tabs[0].tabTitle);
		assertTrue(tabs[1].showMore);
		assertFalse(tabs[4].showNavigation);
		// The load also records its success in a preference flag.
		assertTrue(PrefsUtil.getBoolean(context, "get_dymanic_channel_name_ok", false));
	}
}
