package com.zalneno.smw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.zalneno.guiyang.R;
import com.zalneno.smw.model.PaywayModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code names its layouts, views and drawables; ResourceHelper must find the ones R holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

	/** Like the static blocks of the screens: no context at hand yet. */
	static class Icons {
		static final int SUN = ResourceHelper.getInstance(null).getDrawableId("weather_sun");
	}

	@Test
	public void findsLayoutIdAndDrawableByName() {
		ResourceHelper helper = ResourceHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(R.layout.activity_main, helper.getLayoutId("activity_main"));
		assertEquals(R.id.unread_count, helper.getId("unread_count"));
		assertEquals(R.drawable.weather_sun, helper.getDrawableId("weather_sun"));
		assertEquals(0, helper.getId("no_such_view"));

		// a layout inflated by its name holds the view looked up by its name
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(helper.getLayoutId("activity_main"), null);
		assertNotNull(root.findViewById(helper.getId("main_tab_bar")));
	}

	@Test
	public void nullContextFromStaticInitialiserAndModels() {
		assertEquals(R.drawable.weather_sun, Icons.SUN);
		PaywayModel wechat = new Gson().fromJson("{\"pay_channel\":\"wechatpay\"}", PaywayModel.class);
		wechat.resolve();
		assertEquals(2, wechat.getPayType());
		assertEquals(R.drawable.pay_wechat, wechat.getImageUrl());
	}
}
