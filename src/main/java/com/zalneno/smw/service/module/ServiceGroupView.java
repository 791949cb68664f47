/*
 * Shows a service group as an optional title bar with an icon, above a four-column grid. Each
 * bindData builds a new GroupServiceAdapter over the group's contents and sets each cell to a
 * quarter of the given width. The title bar and icon are hidden when the name or image path is
 * null or empty.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * 服务分组（样式 23）：分组图标和名称作标题，下面每行 4 个服务的网格。
 */
public class ServiceGroupView extends ServiceModule {

	View titleBar;
	ImageView groupIcon;
	TextView titleView;
	ExtendGridview gridView;

	public ServiceGroupView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public ServiceGroupView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	@Override
	protected void init() {
		ResourceHelper helper = ResourceHelper.getInstance(context);
		if (hostView == null)
			hostView = View.inflate(context, helper.getLayoutId("service_group_view"), null);
		titleBar = hostView.findViewById(helper.getViewId("ll_title_bar"));
		groupIcon = (ImageView) hostView.findViewById(helper.getViewId("online_group_icon"));
		titleView = (TextView) hostView.findViewById(helper.getViewId("title_tv"));
		gridView = (ExtendGridview) hostView.findViewById(helper.getViewId("service_gridview"));
		// Must stay in step with the screenWidth / 4 cell width passed to the adapter in bindData;
		// changing only one of them makes the cells misfit.
		gridView.setNumColumns(4);
	}

	@Override
	public void bindData(Object data, int screenWidth) {
		GroupResponse group = (GroupResponse) data;
		// With no group or no contents, only the grid is emptied, and the title bar and icon keep
		// what an earlier binding set.
		if (group == null || group.contents == null) {
			gridView.setAdapter(null);
			return;
		}
		// 分组名为空时不显示标题栏
		if (group.contentName == null || group.contentName.isEmpty()) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
			titleView.setText(group.contentName);
		}
		// Integer division drops any remainder, so 1080 gives 270 per cell and 1079 gives 269.
		GroupServiceAdapter adapter = new GroupServiceAdapter(parentFragment, group.contents, screenWidth / 4, moduleId);
		if (group.contentImage != null && !group.contentImage.isEmpty()) {
			groupIcon.setVisibility(View.VISIBLE);
			// The group icon is loaded through the adapter's image loading, not through
			// ImageLoader directly.
			adapter.loadServiceImage(groupIcon, ServerConfig.baseUrl + "image/get" + group.contentImage);
		} else {
			groupIcon.setVisibility(View.GONE);
		}
		gridView.setAdapter(adapter);
	}
}
