/*
 * Builds the weather page shown inside the city banner, with today's weather, the traffic
 * restriction, and the calendar and lunar dates. The constructor only inflates the layout and
 * stores the data; refreshViews must run for the views to be looked up and filled, and findViews
 * has to come before updateWeatherViews. Clicking anywhere on the page opens WeatherFragment for
 * the service given to bindService.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.TrafficLimitResponse;
import com.zalneno.smw.model.WeatherInfoRESModel;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.LunarUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class WeatherPanel extends BaseModule implements View.OnClickListener
{
	private ImageView weatherIcon;
	private TextView temperatureText;
	private TextView weatherText;
	private TextView airText;
	private TextView limitText;
	private TextView limitDescText;
	private TextView limitNumText;
	private TextView monthText;
	private TextView dateText;
	private TextView lunarText;

	/**
	 * Starts true and is cleared once a matching weekday entry is found. It is set to true again
	 * at the start of every update.
	 */
	private boolean noLimitToday = true;
	/**
	 * Iterated as given, and only the first entry whose isDayCurrentWk is true is shown.
	 */
	private List<TrafficLimitResponse> trafficLimits;
	private WeatherInfoRESModel weatherInfo;
	QueryServiceGroupResponse.GroupResponse service;
    BaseFragment fragment;

	public WeatherPanel(Context ctx, List<TrafficLimitResponse> tls, WeatherInfoRESModel wrm, ViewGroup parent)
	{
		super(ctx);

		// Inflated against the parent so that it gets that parent's layout params, but it is not
		// attached here.
		root = LayoutInflater.from(ctx).inflate(ResourceHelper.getInstance(ctx).getLayoutId("view_city_weather"), parent, false);

		this.trafficLimits = tls;
		this.weatherInfo = wrm;
		root.setOnClickListener(this);
	}

	public void bindService(BaseFragment fragments, QueryServiceGroupResponse.GroupResponse service)
	{
		this.service = service;
        this.fragment = fragments;
	}

	public void refreshViews()
	{
		findViews();
		updateWeatherViews();
	}

	public void openWeatherDetail()
	{
		// Does nothing until bindService has supplied both the service and a fragment to push
		// onto.
		if (service != null && fragment != null)
		{
			// A single shared WeatherFragment instance is reused and re-pointed at this service.
			WeatherFragment orCreateInstance = WeatherFragment.getOrCreateInstance();
			orCreateInstance.setService(service);
			fragment.pushFragment(orCreateInstance);
		}
	}

	private void updateWeatherViews()
	{
		// Without weather data nothing is filled, including the restriction and date texts.
		if (weatherInfo == null)
		{
			return;
		}
		if (weatherInfo.today == null)
		{
			return;
		}

		// MyHomePageFragment.USE_WEATHER_NAME decides whether the icon is looked up by weather
		// name or by icon code.
		weatherIcon.setImageResource(MyHomePageFragment.getWeatherIcon(
				MyHomePageFragment.USE_WEATHER_NAME ? weatherInfo.today.weather : weatherInfo.today.weatherIcon));
		temperatureText.setText(WeatherFragment.getNewRangeTemperature(weatherInfo.today.temperatureLow, weatherInfo.today.temperatureHigh));
		weatherText.setText(weatherInfo.today.weather);
		airText.setText(weatherInfo.today.airIndex + " " + WeatherFragment.getNewAirClass(weatherInfo.today.airIndex));

		// The flag is reset before each scan, so a refresh on a new day starts from "no
		// restriction".
		noLimitToday = true;
		for (TrafficLimitResponse t : trafficLimits)
		{
			if (t.isDayCurrentWk())
			{
				// Values that are all digits or contain "/" go into the number view as they are;
				// any other value is wrapped in the fixed label text in limitText.
				if (TextUtils.isDigitsOnly(t.getEndNm()) || (t.getEndNm()).contains("/"))
		        {
					limitNumText.setText(t.getEndNm());
		        }
				else
				{
					limitText.setText("今日限行" + t.getEndNm() + "尾号");
				}
				// The first ten characters of des are taken as a range: ASCII colons become
				// full-width colons and the text is split at '-'. The two halves are joined with a
				// spaced dash, and the rest of des goes on a second line.
				String[] split = t.des.substring(0, 10).replaceAll(":", "：").split("-");
				StringBuilder sb = new StringBuilder(" "+split[0]).append(" - ").append(split[1]);
				limitDescText.setText(sb.toString() + "\n" + t.des.substring(10));
				limitDescText.setVisibility(View.VISIBLE);
				noLimitToday = false;
				break;
			}
		}
		// With no matching entry, the label is cleared and the number view shows the fixed
		// no-restriction text at 19sp with a 15dp top margin, while the description is hidden.
		if (noLimitToday)
		{
			limitText.setText("");
			limitNumText.setText("今日不限行");
			limitNumText.setTextSize(19.0f);
			((RelativeLayout.LayoutParams) limitNumText.getLayoutParams()).setMargins(0, KeyboardUtils.dpToPx(context, 15.0f), 0, 0);
			limitDescText.setVisibility(View.GONE);
		}

		String lunarStr = DeviceUtils.getChineseDate();
		// The last two characters of the date string go to the day view and everything before them
		// to the month view.
		monthText.setText(lunarStr.substring(0, lunarStr.length() - 2));
		dateText.setText(lunarStr.substring(lunarStr.length() - 2));

		String lunarValue = LunarUtils.getLunarDate();
		lunarText.setText(lunarValue);
	}

	private void findViews()
	{
		weatherIcon = (ImageView) root.findViewById(resUtil.getId("iv_weather"));
		temperatureText = (TextView) root.findViewById(resUtil.getId("tv_tempreture"));
		weatherText = (TextView) root.findViewById(resUtil.getId("tv_weather"));
		airText = (TextView) root.findViewById(resUtil.getId("tv_desc"));
		limitText = (TextView) root.findViewById(resUtil.getId("tv_limit"));
		limitDescText = (TextView) root.findViewById(resUtil.getId("tv_limit_desc"));
		limitNumText = (TextView) root.findViewById(resUtil.getId("tv_limitnum"));
		monthText = (TextView) root.findViewById(resUtil.getId("tv_month"));
		dateText = (TextView) root.findViewById(resUtil.getId("tv_date"));
		lunarText = (TextView) root.findViewById(resUtil.getId("tv_nli"));
	}

	@Override
	public void onResume()
	{
		
	}

	@Override
	public void onPause()
	{
		
	}

	@Override
	public void onClick(View v)
	{
		openWeatherDetail();
	}

	@Override
	public void onDestroy()
	{
		
	}
}
