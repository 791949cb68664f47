/*
 * Binds a WeatherServiceData value to a WeatherCard that init creates, adding a "°C" temperature
 * suffix and a date line; null data clears every card field. getView returns the card's root view.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.LunarUtils;
import com.zalneno.smw.utils.CodeRotator;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.PrefsUtil;

public class WeatherPanelModule extends ServiceModule {
	WeatherCard panel;

	public WeatherPanelModule(Context context,String moduleId) {
		super(context,moduleId);
		init();
	}

	public WeatherPanelModule(View hostView,String moduleId) {
		super(hostView,moduleId);
		init();
	}

	@Override
	public void bindData(Object data, int position) {
		if (data != null) {
			WeatherServiceViewHolder.WeatherServiceData wsd = (WeatherServiceViewHolder.WeatherServiceData) data;
			panel.setService(wsd.serviceInfo);
			panel.setDetail(wsd.updateTime, "");
			panel.setQuality(wsd.tip);
			// The label slot shows CodeRotator's current label only when the saved city code
			// equals "110000", and the location otherwise.
			if("110000".equals(PrefsUtil.getString(context,
			        "selected_city_code"))){
			    panel.setXianxing(CodeRotator.getCurrentLabel());
			}else{
			    panel.setXianxing(wsd.location);
			}
			panel.setTemperature(wsd.temperature + "°C");
			panel.setIcon(MyHomePageFragment
			        .getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? wsd.weatherName
			                : wsd.weatherIconName));
			// The date line comes from the device's current date at bind time, not from the data:
			// weekday name, Chinese month and day, and lunar date, separated by spaces.
			panel.setDateTime(WeatherFragment.getWeekName(DateUtils.getDayOfWeek())
					+ " " + DateUtils.getChineseMonthDay() + " " + LunarUtils.getLunarDate());
		} else {
			panel.setService((QueryServiceGroupResponse.GroupResponse) null);
			panel.setDetail("", "");
			panel.setQuality("");
			panel.setXianxing("");
			panel.setTemperature("");
			panel.setIcon(0);
			panel.setDateTime("");
		}
	}

	@Override
	public View getView() {
		return panel.rootView;
	}

	@Override
	protected void init() {
		if (hostView == null) {
			// Without a host view the card builds its own view from parentFragment with the flag
			// false; otherwise it wraps hostView.
			panel = new WeatherCard(parentFragment,false,moduleId);
		} else			
		panel = new WeatherCard(hostView,moduleId);
	}

}
