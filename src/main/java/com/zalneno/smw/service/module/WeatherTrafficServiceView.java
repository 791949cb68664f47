/*
 * Shows a weather card with today's driving restriction and hands all drawing to a
 * LunarWeatherCard. init builds the card from the parent fragment when there is no host view, and
 * otherwise builds it around the existing view. getView returns the card's root view rather than
 * hostView. bindData fills the card from a WeatherTrafficData record, or blanks most fields when
 * data is null.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.TrafficLimitResponse;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;

import java.util.Arrays;
import java.util.List;

public class WeatherTrafficServiceView extends ServiceModule {
	LunarWeatherCard weatherView;
	
	public WeatherTrafficServiceView(Context context, String userClass) {
		super(context, userClass);
		init();
	}

	public WeatherTrafficServiceView(View view, String userClass) {
		super(view, userClass);
		init();
	}
	
	/**
	 * The style code comes from styleType, so whoever fills the record decides which code it
	 * reports.
	 */
	public static class WeatherTrafficData extends WeatherCompactModule.WeatherData {
		public int styleType;
		public List<TrafficLimitResponse> trafficItems;

		@Override
		public int getServiceViewStyle() {
			return styleType;
		}

		@Override
		public boolean equals(Object object) {
			if (this == object) return true;
			if (object == null) return false;
			if (getClass() != object.getClass()) return false;
			WeatherTrafficData target = (WeatherTrafficData)object;
			if (styleType != target.styleType) return false;
			if (!DeviceUtils.isEqual(description, target.description)) return false;
			if (!DeviceUtils.isEqual(detail, target.detail)) return false;
			if (!DeviceUtils.isEqual(date, target.date)) return false;
			if (!DeviceUtils.isEqual(dayIcon, target.dayIcon)) return false;
			if (!DeviceUtils.isEqual(temperature, target.temperature)) return false;
			if (!DeviceUtils.isEqual(nightIcon, target.nightIcon)) return false;
			if (!DeviceUtils.isEqual(cityName, target.cityName)) return false;
			if (!DeviceUtils.isListEqual(trafficItems, target.trafficItems)) return false;
			if (!DeviceUtils.isEqual(contentGroup, target.contentGroup)) return false;
			if (!DeviceUtils.isEqual(serviceGroup, target.serviceGroup)) return false;
			return true;
		}

		/**
		 * Hashes only a subset of the fields that equals compares, so equal records still hash
		 * alike.
		 */
		@Override
		public int hashCode() {
			return Arrays.hashCode(new Object[] { styleType, description, detail, date, dayIcon,
					temperature, nightIcon, cityName });
		}
	}

	@Override
	public void bindData(Object data, int widthDp) {
		boolean displayXianXing = false;
		if (data != null) {
			WeatherTrafficData weatherData = (WeatherTrafficData) data;
			weatherView.setService(weatherData.serviceGroup);
			weatherView.setDetail(weatherData.dayIcon, "");
			weatherView.setQuality(weatherData.weekday + " " + weatherData.date);
			// A non-empty city name fills the highlighted text first, and a matching restriction
			// entry below overwrites it.
			if(weatherData.cityName!=null&&!weatherData.cityName.equals("")){
				weatherView.setHighlightedXianxing(weatherData.cityName);
			}
			weatherView.setTemperature(weatherData.description);

			// When USE_WEATHER_NAME is true the day icon is used; otherwise the night icon is
			// used.
			int weatherResId = MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME? weatherData.dayIcon: weatherData.nightIcon);

			weatherView.setIcon(weatherResId);
			// Weekday and date come from the device clock, not from the record.
			weatherView.setDate(WeatherFragment.getWeekName(DateUtils.getDayOfWeek()));
			weatherView.setTime(DateUtils.formatNow("MM/dd"));
			if (weatherData.trafficItems != null) {
				displayXianXing = false;
				for (TrafficLimitResponse item: weatherData.trafficItems) {
					// The first entry marked for the current day is shown, and the loop stops
					// there.
					if (item.isDayCurrentWk()) {
						displayXianXing = true;
						if (TextUtils.isDigitsOnly(item.getEndNm()) || item.getEndNm().contains("/")) {
							weatherView.setHighlightedXianxing(item.getBlankNm());
						} else {
							weatherView.setHighlightedXianxing(item.getBlankNm());
						}
						break;
					}
				}
			}
			// Reached when there is no traffic list or no entry for today.
			if (!displayXianXing) {
				weatherView.setXianxingTitle("今日不限行");
			}
		} else {
			// The null-data path does not reset the time or the restriction title, so those keep
			// their last values.
			weatherView.setService((QueryServiceGroupResponse.GroupResponse)null);
			weatherView.setDetail("", "");
			weatherView.setQuality("");
			weatherView.setHighlightedXianxing("");
			weatherView.setTemperature("");
			weatherView.setIcon(0);
			weatherView.setDate("");
		}
	}
	
	@Override
	public View getView() {
		return weatherView.rootView;
	}

	@Override
	protected void init() {
		if (hostView == null) {
			weatherView = new LunarWeatherCard(parentFragment, true, moduleId);
		} else {
			weatherView = new LunarWeatherCard(hostView, moduleId);
		}
	}
}
