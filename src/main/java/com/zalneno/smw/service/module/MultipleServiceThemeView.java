/*
 * Shows a titled theme whose content groups are laid out by a MultipleServiceThemeAdapter inside
 * an ExpandListView. init inflates or adopts the layout and finds the title and list views.
 * bindData sets the title block, then hands the contents, the item width, the parent fragment and
 * the module id to a new adapter.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.adapter.MultipleServiceThemeAdapter;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.ExpandListView;

import java.util.List;

/**
 * 多组惠民 副专题
 *
 */
public class MultipleServiceThemeView extends ServiceModule implements
		ServiceView {
	/** 专题标题 */
	private LinearLayout titleLayout;
	/** 专题图片 */
	private ImageView titleImage;
	/** 专题名字 */
	private TextView titleText;
	/** expandlistview */
	private ExpandListView expandListView;
	/** 一行个数 */
	private int itemWidth;

	public MultipleServiceThemeView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public MultipleServiceThemeView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	@Override
	protected void init() {
		// Inflates its own layout only when no host view was given; otherwise the ids below must
		// exist in the host view.
		if (hostView == null) {
			hostView = View
					.inflate(context, R.layout.multiple_service_theme_item,
							null);
		}
		titleLayout = (LinearLayout) hostView
				.findViewById(R.id.multiple_service_theme_title_linearlayout);
		titleImage = (ImageView) hostView
				.findViewById(R.id.multiple_service_theme_titleimage);
		titleText = (TextView) hostView
				.findViewById(R.id.multiple_service_theme_titletextview);
		expandListView = (ExpandListView) hostView
				.findViewById(R.id.multiple_service_theme_expandlistview);
	}

	@Override
	public void bindData(Object data, int width) {
		// A quarter of the width, the item width for the detail pages; e.g. 1080 gives 270.
		itemWidth = width / 4;
		GroupResponse response = (GroupResponse) data;
		bindTitle(response);
		List<GroupResponse> list = response.contents;
		// A null or empty contents list creates no adapter, so the list keeps whatever adapter an
		// earlier bind set.
		if (list != null && list.size() > 0) {
			setupAdapter(list, expandListView, context, itemWidth,
					parentFragment, moduleId);
		}
	}

	/** 设置adapter */
	private void setupAdapter(List<GroupResponse> list,
			ExpandListView expandListView, Context context, int itemWidth,
			BaseFragment parentFragment, String moduleId) {
		// A new adapter is built on each bind, so nothing from an earlier bind's adapter carries
		// over.
		MultipleServiceThemeAdapter expandableListAdapter = new MultipleServiceThemeAdapter(
				context, list, itemWidth, parentFragment, moduleId);
		expandListView.setAdapter(expandableListAdapter);
	}

	/** 设置title */
	private void bindTitle(GroupResponse response) {
		/** 专题名字为空则隐藏标题栏 */
		if (response.contentName.isEmpty()) {
			// contentName must be non-null, since the check above calls isEmpty on it.
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			titleText.setText(response.contentName);
			/** 专题图片为空隐藏图片 */
			if (response.contentImage != null && !response.contentImage.isEmpty()) {
				titleImage.setVisibility(View.VISIBLE);
				// The URL is the server base URL, then image/get, then the image path as given;
				// Glide shows the default image while loading and on error, and caches on disk.
				String url = ServerConfig.baseUrl+"image/get"+response.contentImage;
				Glide.with(context)
						.load(url).placeholder(R.drawable.load_image_default)
						.error(R.drawable.load_image_default)
						.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(titleImage);
			} else {
				titleImage.setVisibility(View.GONE);
			}
		}
	}
}
