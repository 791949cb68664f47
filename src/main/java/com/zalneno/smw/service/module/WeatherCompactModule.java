/*
 * Shows a compact weather card by copying a WeatherData value into a FiveDayWeatherPanel that init
 * builds. WeatherData carries the group links and the display strings, and defines equality and
 * hashing over all of them except detail, so two values that would render alike compare equal.
 * bindData writes each field to the panel, or clears every panel field when given null; getView
 * returns the panel's root view.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.CodeRotator;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;

public class WeatherCompactModule extends ServiceModule{
	public static class WeatherData extends ServiceViewRecycler.ServiceStyled {
		public QueryServiceGroupResponse.GroupResponse serviceGroup;
		public QueryServiceGroupResponse.GroupResponse contentGroup;
		public String cityName;
		
		public String date;
		public String weekday;
		public String temperature;
		public String dayIcon;
		public String nightIcon;
		public String description; // 天气描述

		public String detail;
		@Override
		public int getServiceViewStyle() {
			return 17;
		}
		@Override
		public int hashCode() {
			// A standard multiply-by-31 combination of nine fields. detail is left out here and in
			// equals, so values that differ only in detail are equal and hash alike.
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((contentGroup == null) ? 0 : contentGroup.hashCode());
			result = prime
					* result
					+ ((serviceGroup == null) ? 0 : serviceGroup.hashCode());
			result = prime * result
					+ ((description == null) ? 0 : description.hashCode());
			result = prime * result + ((date == null) ? 0 : date.hashCode());
			result = prime * result
					+ ((temperature == null) ? 0 : temperature.hashCode());
			result = prime * result
					+ ((cityName == null) ? 0 : cityName.hashCode());
			result = prime * result
					+ ((dayIcon == null) ? 0 : dayIcon.hashCode());
			result = prime * result
					+ ((nightIcon == null) ? 0 : nightIcon.hashCode());
			result = prime * result + ((weekday == null) ? 0 : weekday.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Compares exact runtime classes, so an instance of a subclass is never equal to a
			// plain WeatherData.
			if (getClass() != obj.getClass())
				return false;
			WeatherData other = (WeatherData) obj;
			if(!DeviceUtils.isEqual((Object) description, (Object) other.description)){
				return false;
			}
			
			if(!DeviceUtils.isEqual((Object) date, (Object) other.date)){
				return false;
			}
			
			if(!DeviceUtils.isEqual((Object) dayIcon, (Object) other.dayIcon)){
				return false;
			}
			
			if(!DeviceUtils.isEqual((Object) temperature, (Object) other.temperature)){
				return false;
			}
			
			if(!DeviceUtils.isEqual((Object) nightIcon, (Object) other.nightIcon)){
				return false;
			}
			
			if(!DeviceUtils.isEqual((Object) cityName, (Object) other.cityName)){
				return false;
			}
			if(!DeviceUtils.isEqual((Object) weekday, (Object) other.weekday)){
				return false;
			}
			if(!DeviceUtils.isEqual(contentGroup, other.contentGroup)){
				return false;
			}
			if(!DeviceUtils.isEqual(serviceGroup, other.serviceGroup)){
				return false;
			}
			return true;
		}

	}
 
	public WeatherCompactModule(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}
	public WeatherCompactModule(View hostView, String moduleId) {
		super(hostView,moduleId);
		init();
	}

	FiveDayWeatherPanel panel;
 
	@Override
	public void bindData(Object data, int position) {
		if (data != null) {
			WeatherData wsd = (WeatherData) data;
			panel.setServiceGroup(wsd.serviceGroup);
			panel.setDetail(wsd.description, "");
			// The quality line holds the date and the weekday joined by a space.
			panel.setQuality(wsd.date+" "+wsd.weekday);
			// The label slot shows CodeRotator's current label only when the saved
			// selected_city_code preference equals "110000"; for any other or missing code it
			// shows the city name.
			if("110000".equals(PrefsUtil.getString(context,
			        "selected_city_code"))){
			    panel.setXianxing(CodeRotator.getCurrentLabel());
			}else{
			    panel.setXianxing(wsd.cityName);
			}
			panel.setTemperature(wsd.temperature + "°");
			// When MyHomePageFragment.USE_WEATHER_NAME is true dayIcon is mapped to a drawable,
			// and when it is false nightIcon is used.
			panel.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? wsd.dayIcon : wsd.nightIcon));
		} else {
			// Null data blanks every field and sets icon 0, so a reused view shows no stale
			// weather.
			panel.setServiceGroup((QueryServiceGroupResponse.GroupResponse) null);
			panel.setDetail("", "");
			panel.setQuality("");
			panel.setXianxing("");
			panel.setTemperature("");
			panel.setIcon(0);
		}
	} 
	
	@Override
	public View getView() {
		return panel.root;
	}

	@Override
	protected void init() {
		// Without a host view the panel builds its own view from parentFragment; otherwise it
		// binds to the given host view.
		if(hostView==null)
			panel = new FiveDayWeatherPanel(parentFragment,true,moduleId);
		else 
			panel = new FiveDayWeatherPanel(hostView,moduleId);
	} 
}
