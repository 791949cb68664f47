/*
 * Binds weather data into a WeatherCard, whose root is the view this module hands out. init builds
 * the card either fresh from the base class's parentFragment or over an existing hostView.
 * bindData then fills each card field from a WeatherServiceData, or blanks every field when given
 * null. WeatherServiceData also supplies its own view style and value equality.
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
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;

/**
 * 天气类
 */
public class WeatherServiceViewHolder extends ServiceModule {

    WeatherCard weatherCard;

    public WeatherServiceViewHolder(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public WeatherServiceViewHolder(View hostView, String moduleId) {
        super(hostView, moduleId);
        init();
    }

    @Override
    public void bindData(Object data, int pos) {
        if (data != null) {
            WeatherServiceData serviceData = (WeatherServiceData) data;
            weatherCard.setService(serviceData.serviceInfo);
            // The detail shows only the update time; its second part is always empty here.
            weatherCard.setDetail(serviceData.updateTime, "");
            weatherCard.setQuality(serviceData.tip);
            // 城市代码为 110000 时显示限行信息,否则显示所在地
            if ("110000"
                    .equals(PrefsUtil.getString(context, "selected_city_code"))) {

                // The city code is read from preferences on every bind, so a change of selected
                // city shows on the next bind even with the same data.
                weatherCard.setXianxing(CodeRotator.getCurrentLabel());
            }else{
                weatherCard.setXianxing(serviceData.location);
            }
            weatherCard.setTemperature(serviceData.temperature + "°C");
            // USE_WEATHER_NAME chooses whether the icon is looked up by weather name or by icon
            // name.
            weatherCard.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? serviceData.weatherName : serviceData.weatherIconName));
            // The date line comes from the device clock at bind time, not from the data. It joins
            // the weekday name, the Chinese month and day, and the lunar date with spaces.
            weatherCard.setDateTime(WeatherFragment.getWeekName(DateUtils.getDayOfWeek()) + " " + DateUtils.getChineseMonthDay() + " " + LunarUtils.getLunarDate());
        } else {
            // The typed null selects the GroupResponse form of setService.
            weatherCard.setService((QueryServiceGroupResponse.GroupResponse) null);
            weatherCard.setDetail("", "");
            weatherCard.setQuality("");
            weatherCard.setXianxing("");
            weatherCard.setTemperature("");
            weatherCard.setIcon(0);
            weatherCard.setDateTime("");
        }
    }

    @Override
    public View getView() {
        // The card's root view is what gets shown, whichever way init built the card.
        return weatherCard.rootView;
    }

    @Override
    protected void init() {
        if (hostView == null)
            weatherCard = new WeatherCard(parentFragment, true, moduleId);
        else
            weatherCard = new WeatherCard(hostView, moduleId);
    }

    public static class WeatherServiceData extends ServiceViewRecycler.ServiceStyled {
        public QueryServiceGroupResponse.GroupResponse serviceInfo;
        public QueryServiceGroupResponse.GroupResponse serviceGroup;
        public String remark;
        public String updateTime;
        public String tip;
        public String temperature;
        public String location;
        public String weatherName;
        public String weatherIconName;
        public String subtitle;
        /**
         * viewStyle is returned as the view style. Like subtitle, it is left out of hashCode and
         * equals, so two objects that differ only in those fields count as equal.
         */
        public int viewStyle;

        @Override
        public int getServiceViewStyle() {
            return viewStyle;
        }

        @Override
        public int hashCode() {
            // Each step multiplies by 31 and adds the next field's hash, or 0 for null, over the
            // same nine fields that equals checks.
            int hash = 31 + (serviceGroup != null ? serviceGroup.hashCode() : 0);
            hash = hash * 31 + (serviceInfo != null ? serviceInfo.hashCode() : 0);
            hash = hash * 31 + (updateTime != null ? updateTime.hashCode() : 0);
            hash = hash * 31 + (tip != null ? tip.hashCode() : 0);
            hash = hash * 31 + (temperature != null ? temperature.hashCode() : 0);
            hash = hash * 31 + (location != null ? location.hashCode() : 0);
            hash = hash * 31 + (weatherName != null ? weatherName.hashCode() : 0);
            hash = hash * 31 + (weatherIconName != null ? weatherIconName.hashCode() : 0);
            hash = hash * 31 + (remark != null ? remark.hashCode() : 0);

            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            // An exact class match is required, so a subclass never equals a WeatherServiceData.
            if (getClass() != o.getClass())
                return false;

            WeatherServiceData other = (WeatherServiceData) o;

            if (!DeviceUtils.isEqual(updateTime, other.updateTime))
                return false;
            if (!DeviceUtils.isEqual(tip, other.tip))
                return false;
            if (!DeviceUtils.isEqual(weatherName, other.weatherName))
                return false;
            if (!DeviceUtils.isEqual(temperature, other.temperature))
                return false;
            if (!DeviceUtils.isEqual(location, other.location))
                return false;
            if (!DeviceUtils.isEqual(weatherIconName, other.weatherIconName))
                return false;
            if (!DeviceUtils.isEqual(remark, other.remark))
                return false;
            if (!DeviceUtils.isEqual(serviceGroup, other.serviceGroup))
                return false;
            if (!DeviceUtils.isEqual(serviceInfo, other.serviceInfo))
                return false;

            return true;
        }

    }
}
