/*
 * Lists a group's services as rows, each inflated from the item layout into a LinearLayout under
 * an optional title bar. Every bindData first removes the old rows, so rebinding never stacks
 * them. It then sets the title and group icon and adds one clickable row per service. All images
 * go through loadImage with the display options built once in init.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 样式 20：分组标题下逐行列出服务，每行是图标、服务名和服务说明，点击打开该服务。
 */
public class Style20ServiceView extends ServiceModule {

	View titleBar;
	ImageView groupIcon;
	TextView titleView;
	LinearLayout container;
	/**
	 * Show the default service icon while loading, for an empty URI and on failure. Images are
	 * cached in memory and on disk, and the RGB_565 config uses two bytes per pixel.
	 */
	DisplayImageOptions imageOptions;

	public Style20ServiceView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public Style20ServiceView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	@Override
	protected void init() {
		ResourceHelper helper = ResourceHelper.getInstance(context);
		if (hostView == null)
			hostView = View.inflate(context, helper.getLayoutId("style20_service_view"), null);
		titleBar = hostView.findViewById(helper.getViewId("ll_title_bar"));
		groupIcon = (ImageView) hostView.findViewById(helper.getViewId("online_group_icon"));
		titleView = (TextView) hostView.findViewById(helper.getViewId("title_tv"));
		container = (LinearLayout) hostView.findViewById(helper.getViewId("ll_container"));
		int defaultIcon = helper.getDrawableId(AppConfig.defaultServiceIconKey);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultIcon)
				.showImageForEmptyUri(defaultIcon).showImageOnFail(defaultIcon)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void bindData(Object data, int screenWidth) {
		// Cleared before the null check, so a null group leaves no rows instead of the old ones.
		container.removeAllViews();
		GroupResponse group = (GroupResponse) data;
		if (group == null)
			return;
		// 分组名为空时不显示标题栏
		if (group.contentName == null || group.contentName.isEmpty()) {
			titleBar.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.VISIBLE);
			titleView.setText(group.contentName);
		}
		if (group.contentImage != null && !group.contentImage.isEmpty()) {
			groupIcon.setVisibility(View.VISIBLE);
			loadImage(groupIcon, group.contentImage);
		} else {
			groupIcon.setVisibility(View.GONE);
		}
		// A group without contents keeps its title and icon but shows no rows.
		if (group.contents == null)
			return;
		ResourceHelper helper = ResourceHelper.getInstance(context);
		View lastItem = null;
		for (GroupResponse service : group.contents) {
			View item = View.inflate(context, helper.getLayoutId("style20_service_item"), null);
			ImageView icon = (ImageView) item.findViewById(helper.getViewId("iv_icon"));
			TextView name = (TextView) item.findViewById(helper.getViewId("tv_title"));
			TextView desc = (TextView) item.findViewById(helper.getViewId("tv_desc"));
			name.setText(service.contentName);
			desc.setText(service.contentDesc);
			// Only a null path is skipped here, while the group icon also skips an empty one.
			if (service.contentImage != null)
				loadImage(icon, service.contentImage);
			// Each row gets its own click listener, built from its service entry.
			item.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, service, moduleId));
			container.addView(item);
			// Keeps the newest row, so after the loop only the final row loses its divider.
			lastItem = item;
		}
		// 最后一行不要分割线
		if (lastItem != null)
			lastItem.findViewById(helper.getViewId("divider")).setVisibility(View.GONE);
	}

	private void loadImage(ImageView imageView, String path) {
		// Joins baseUrl, image/get and the path with no separator added; for example, the path
		// /a.png gives baseUrl followed by image/get/a.png.
		ImageLoader.getInstance().displayImage(ServerConfig.baseUrl + "image/get" + path, imageView, imageOptions);
	}
}
