/*
 * A service module that shows a weather header through a GuizhouWeatherPanel. init builds the
 * panel fresh from the parent fragment or wraps a supplied view, and getView returns the panel's
 * root. bindData copies a WeatherData's fields into the panel, or blanks the panel when given
 * null. WeatherData adds a service view style to the base weather data, with value equality.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import java.util.Arrays;

import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DeviceUtils;

public class WeatherHeaderItem extends ServiceModule {
	GuizhouWeatherPanel header;

	public WeatherHeaderItem(Context context, String moduleId) {
		super(context,moduleId);
		init();
	}
	
	public WeatherHeaderItem(View convertView,String moduleId) {
		super(convertView,moduleId);
		init();
	}

	/******************************************* 数据实体类 ********************************************/
	
	public static class WeatherData extends WeatherCompactModule.WeatherData {
		/** 服务组显示方式 */
		public int serviceStyle;
		
		/**
		 * The style is simply the serviceStyle field the server filled in.
		 */
		@Override
		public int getServiceViewStyle() {
			return serviceStyle;
		}

		/**
		 * getClass is compared exactly, so a subclass instance never equals a WeatherData. The
		 * fields are compared with DeviceUtils.isEqual.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (getClass() != o.getClass())
				return false;
			WeatherData other = (WeatherData) o;
			if (serviceStyle != other.serviceStyle)
				return false;
			
			if(!DeviceUtils.isEqual((Object) description, (Object) other.description))
				return false;
			if(!DeviceUtils.isEqual((Object) detail, (Object) other.detail))
				return false;
			if(!DeviceUtils.isEqual((Object) date, (Object) other.date))
				return false;
			if(!DeviceUtils.isEqual((Object) dayIcon, (Object) other.dayIcon))
				return false;
			if(!DeviceUtils.isEqual((Object) temperature, (Object) other.temperature))
				return false;
			if(!DeviceUtils.isEqual((Object) nightIcon, (Object) other.nightIcon))
				return false;
			if(!DeviceUtils.isEqual((Object) cityName, (Object) other.cityName))
				return false;
			if(!DeviceUtils.isEqual(contentGroup, other.contentGroup))
				return false;
			if(!DeviceUtils.isEqual(serviceGroup, other.serviceGroup))
				return false;
			
			return true;
		}

		@Override
		public int hashCode() {
			// The hash covers only scalar fields that equals also checks, so equal objects get
			// equal hashes. contentGroup and serviceGroup are compared in equals but left out of
			// the hash, and weekday takes part in neither.
			return Arrays.hashCode(new Object[] { serviceStyle, description, detail, date, dayIcon,
					temperature, nightIcon, cityName });
		}
	}

	@Override
	public void bindData(Object data, int index) {
		if(data != null) {
			// contentGroup must be non-null here, because its contents are read for the banners.
			WeatherData weather = (WeatherData)data;
			header.loadBackground(weather.contentGroup);
			header.setDetail(weather.dayIcon,"");
			header.setQuality(weather.date);
			// For example, a temperature of "25" is shown as "25°C".
			header.setTemperature(weather.temperature + "°C");
			header.setQualityNum("空气质量 " + weather.weekday);
			// The icon comes from dayIcon when MyHomePageFragment.USE_WEATHER_NAME is set, and
			// from nightIcon otherwise.
			header.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME?
					weather.dayIcon:weather.nightIcon));
			header.setBanners(weather.contentGroup.contents);
		}else {
			// The null case blanks the text and icon but does not reset the quality number or the
			// banners.
			header.loadBackground((GroupResponse) null);
			header.setDetail("", "");
			header.setQuality("");
			header.setTemperature("");
			header.setIcon(0);
		}
    }

	@Override
	protected void init() {
		// With no supplied view the panel builds its own view from the parent fragment; otherwise
		// it wraps hostView.
		if(hostView == null) {
			header = new GuizhouWeatherPanel(parentFragment, true,moduleId);
		}else {
			header = new GuizhouWeatherPanel(hostView,moduleId);
		}
	}
	
	@Override
	public View getView() {
		return header.root;
	}

}
