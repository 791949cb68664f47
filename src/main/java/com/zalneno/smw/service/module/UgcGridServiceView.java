/*
 * Shows a titled group of user-generated content entries as a grid. init inflates the layout when
 * no host view was supplied, styles the grid lines, finds the title bar, icon and more-service
 * widgets, and prepares image options. bindData reads a UgcGridData record. The group supplies the
 * title and icon, and the items go to a new UgcListAdapter sized by the given width. UgcGridData
 * reports style code 32, which the factory maps back to this class.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UGCListResponse;
import com.zalneno.smw.ui.adapter.UgcListAdapter;
import com.zalneno.smw.ui.widget.NewExtendGridview;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UgcGridServiceView extends ServiceModule {
	View titleBar;
	ImageView iconView;
	TextView titleView;
	NewExtendGridview contentGrid;
	LinearLayout moreServiceLayout = null;
	TextView moreServiceTitle = null;
	private DisplayImageOptions imageOptions;
	
	public UgcGridServiceView(Context context, String userClass) {
		super(context, userClass);
		init();
	}

	public UgcGridServiceView(View view, String userClass) {
		super(view, userClass);
		init();
	}
	
	@Override
	protected void init(){
		ResourceHelper.getInstance(context);
		if (hostView == null) {
			hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("top_image_group"), null);
		}
		contentGrid = (NewExtendGridview) hostView.findViewById(ResourceHelper.getInstance(context).getId("gv_content"));
		contentGrid.setGridColor(Color.LTGRAY);
		contentGrid.setGridLineWidth(1.0f);
		contentGrid.setGridMode(3);
		contentGrid.setCacheColorHint(0);
		titleBar = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_title_bar"));
		iconView = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_icon"));
		titleView = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_title"));
		moreServiceLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service"));
		moreServiceTitle = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));

		// The more-service title becomes visible only for this city; otherwise it keeps the
		// visibility set by the layout.
		if(AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG){
			moreServiceTitle.setVisibility(View.VISIBLE);
		}

		// Missing or failing icon URLs fall back to the default service icon. Images are cached in
		// memory and on disk and decoded as RGB_565.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public void bindData(Object data, int widthDp) {
		if(data != null){
			// data must be a UgcGridData; any other type throws ClassCastException.
			UgcGridData ugcData = (UgcGridData) data;
			List<UGCListResponse> responses = ugcData.items;
			if(ugcData.group != null){
				titleView.setText(ugcData.group.contentName);
				// The bar hides only for an empty, non-null name: "" hides it, while null keeps it
				// visible with no text.
				if(ugcData.group.contentName != null && ugcData.group.contentName.isEmpty()){
					titleBar.setVisibility(View.GONE);
				} else {
					titleBar.setVisibility(View.VISIBLE);
				}
				// Without an image path, the icon keeps whatever it showed before.
				if (ugcData.group.contentImage != null)
					loadImage(iconView, ugcData.group.contentImage);
			}
			// A null item list keeps the grid's current adapter.
			if (responses != null) {
				UgcListAdapter adapter = new UgcListAdapter(parentFragment, widthDp, moduleId);
				adapter.setResponses(responses);
				contentGrid.setAdapter(adapter);
			}
		}
	}
	
	public void loadImage(ImageView imgView, String path) {
		// The path is appended as is, so "/a.png" gives baseUrl followed by "image/get/a.png".
		String url = ServerConfig.baseUrl + "image/get" + path;
		ImageLoader.getInstance().displayImage(url, imgView, imageOptions);
	}
	
	public static class UgcGridData extends ServiceViewRecycler.ServiceStyled {
		public List<UGCListResponse> items;
		public QueryServiceGroupResponse.GroupResponse group;

		/**
		 * Only items take part in hashing and equality, so two records that differ only in group
		 * count as equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((items == null) ? 0 : items.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object object) {
			if (this == object) return true;
			if (object == null) return false;
			if (getClass() != object.getClass()) return false;
			UgcGridData target = (UgcGridData)object;
			if (!DeviceUtils.isListEqual(items, target.items))
				return false;
			return true;
		}

		@Override
		public int getServiceViewStyle() {
			return 32;
		}
	}
}
