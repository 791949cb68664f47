/*
 * Builds one cell of a five-day strip. init inflates or reuses hostView and finds a weekday label,
 * a day label and a divider. bindDay fills both labels for one index and colours them by whether
 * that index matches the current day.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalneno.smw.utils.CodeRotator;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;

public class DayTrafficView extends ServiceModule {
	
    ResourceHelper resUtil;
    
    /**
     * bindDay indexes this array directly, so valid positions are 0 to 4; any other position
     * throws ArrayIndexOutOfBoundsException.
     */
    String[] weekDays = { "周一", "周二", "周三", "周四", "周五" };

	TextView weekDayView;

	TextView trafficDayView;

	View dividerView;

	public DayTrafficView(Context context, String locationCode) {
	    super(context, locationCode);
        init();
	}

	@Override
	protected void init() {
	    resUtil = ResourceHelper.getInstance(context);
	    // Inflates only when hostView is still null; the three lookups below need it either way.
	    if (hostView == null) {
	        hostView = View.inflate(context, resUtil.getLayoutId("day_traffic_view"), null);
	    }
	    weekDayView = (TextView) hostView.findViewById(resUtil.getViewId("tv_week_day"));
	    trafficDayView = (TextView) hostView.findViewById(resUtil.getViewId("tv_traffic_day"));
	    dividerView = hostView.findViewById(resUtil.getViewId("divider"));
	}
	
	public void bindDay(int position) {
	    // highlight the entry of the current weekday
	    if (DateUtils.getDayOfWeek() == position + 2) {
	        // Position 0 matches when getDayOfWeek returns 2, and position 4 matches when it
	        // returns 6; any other day leaves every cell grey.
	        weekDayView.setTextColor(0xff1eb6b7);
	        trafficDayView.setTextColor(0xff1eb6b7);
	    } else {
	        weekDayView.setTextColor(0xff555555);
	        trafficDayView.setTextColor(0xff555555);
	    }
	    weekDayView.setText(weekDays[position]);
	    trafficDayView.setText(CodeRotator.getLabel(position));
	}

	@Override
	public void onPause2() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void bindData(Object data, int position) {
	}

    @Override
    public void bindItem(ServiceGroupPicker item, int position) {
        super.bindItem(item, position);
    }
}
