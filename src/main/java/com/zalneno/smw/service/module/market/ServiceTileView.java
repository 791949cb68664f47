/*
 * Renders a service group as a market tile: an optional title header over a GridView of its
 * services backed by ServiceItemAdapter. The constructor calls init, which inflates the tile
 * layout when no host view exists, finds the views and hides the "more" row. bindData fills the
 * header and grid on each call, reusing one adapter.
 */
package com.zalneno.smw.service.module.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceModule;
import com.zalneno.smw.ui.adapter.servicemarket.ServiceItemAdapter;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ServiceTileView extends ServiceModule {

	LinearLayout contentLayout;

	TextView titleView;

	TextView moreTitle = null;

	GridView gridView;

	ServiceItemAdapter  itemAdapter;

	LinearLayout moreLayout;

	// 图片下载配置
	private DisplayImageOptions imageOptions;

	public ServiceTileView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	@Override
	protected void init() {
		ResourceHelper helper=ResourceHelper.getInstance(context);
		if (hostView == null)
			hostView = View.inflate(context,
				helper.getLayout("service_market_item"), null);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		gridView = (GridView) hostView.findViewById(helper.getId("service_list_gridview"));
		contentLayout = (LinearLayout) hostView.findViewById(helper.getId("item_content_layout"));
		titleView = (TextView) hostView.findViewById(helper.getId("title_tv"));
		moreLayout = (LinearLayout) hostView.findViewById(helper.getId("iv_more_service"));
		moreTitle = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));
		// The "more" row starts hidden, and this class never shows it.
		moreLayout.setVisibility(View.GONE);
	}

	@Override
	public void bindData(Object data, int width) {
		// Returns without changes when the parent fragment has no context, as happens while it is
		// not attached to an activity.
		if(parentFragment.getContext() == null)
			return;
		// Null data detaches the adapter so the grid empties; null contents instead keeps
		// everything from the previous bind.
		if (data == null) {
			gridView.setAdapter(null);
			return;
		}

		GroupResponse group = (GroupResponse) data;
		if (group.contents == null)
			return;
		List<GroupResponse> services = group.contents;
		// A null or empty name hides the header layout.
		if (group.contentName != null && !TextUtils.isEmpty(group.contentName)) {
			contentLayout.setVisibility(View.VISIBLE);
			titleView.setText(group.contentName);
		} else
			contentLayout.setVisibility(View.GONE);
		
		// The adapter is created only on the first bind, so width / 3 from that call stays in
		// use. For example, 1080 gives 360. Later binds only replace the groups.
		if (itemAdapter == null){
			itemAdapter = new ServiceItemAdapter(parentFragment,
					services, width / 3, moduleId);
		}else{
			itemAdapter.setGroups(services);
		}
		// Re-setting the adapter and notifying redraws the grid with the current list.
		gridView.setAdapter(itemAdapter);
		itemAdapter.notifyDataSetChanged();
	}

}
