/*
 * Inflates a titled panel holding a ViewPager and a LinearLayout for page indicator points, and
 * exposes these views so callers can fill the pager and the points themselves. The title passed to
 * the constructor replaces the default that initViews sets.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

public class GroupServiceView {

	protected View rootView;
	protected TextView titleView;
	protected ViewPager pager;
	protected LinearLayout pointLayout;
	protected Context context;

	public GroupServiceView(Context context, String title) {
		super();
		this.context = context;
		initViews();
		titleView.setText(title);
	}

	protected void initViews() {
		// Inflation happens only while rootView is null, so a repeated call rebinds the child
		// views of the same root instead of building a new one.
		if (rootView == null) {
			rootView = View.inflate(context, ResourceHelper.getInstance(context).getLayout("group_service_view"), null);
		}

		titleView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getId("title_tv"));
		pager = (ViewPager) rootView.findViewById(ResourceHelper.getInstance(context).getId("pager"));
		pointLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(context).getId("llPoint"));

		// A default title is set here; the constructor then shows the title it receives.
		titleView.setText("分类数据");
	}

	public TextView getTitleView() {
		return titleView;
	}

	public LinearLayout getPointLayout() {
		return pointLayout;
	}

	public View getRootView() {
		return rootView;
	}

	public ViewPager getPager() {
		return pager;
	}
}
