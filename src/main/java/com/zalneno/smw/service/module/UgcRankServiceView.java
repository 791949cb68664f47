/*
 * Shows the three highest-ranked user contributions in a row, with a link to a full contribution
 * list. init inflates the layout when needed, builds image options, finds the widgets and wires
 * the more-service link to open a web page in PluginActivity. bindData reads a UgcRankData record
 * and sets the group title and icon. It then rebuilds the row from at most three entries,
 * re-adding earlier child views whose tag matches an entry and creating the rest from
 * UgcRankAdapter. UgcRankData reports style code 31, which the factory maps back to this class.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UGCRankResponse;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.UgcRankAdapter;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UgcRankServiceView extends ServiceModule {
	View titleBar;
	ImageView iconView;
	ImageView rankIconView;
	TextView titleView;
	LinearLayout rankContainer;
	private DisplayImageOptions imageOptions;
	LinearLayout moreServiceLayout = null;
	TextView moreServiceTitle= null;
	 
	public UgcRankServiceView(Context context, String userClass) {
		super(context, userClass);
		init();
	}

	public UgcRankServiceView(View view, String userClass) {
		super(view, userClass);
		init();
	}
	
	@Override
	protected void init() {
		ResourceHelper resHelper = ResourceHelper.getInstance(context);
		if (hostView == null) {
			hostView = View.inflate(context, resHelper.getLayoutId("service_ugc_rankl_view"), null);
		}

		// Unlike the grid module's options, these also show the default icon while an image is
		// still loading.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		titleBar = hostView.findViewById(resHelper.getId("ll_title_bar"));
		iconView = (ImageView) hostView.findViewById(resHelper.getId("online_group_icon"));
		rankIconView = (ImageView) hostView.findViewById(resHelper.getId("iv_icon"));
		titleView = (TextView) hostView.findViewById(resHelper.getId("title_tv"));
		rankContainer = (LinearLayout) hostView.findViewById(resHelper.getId("service_list_gridview"));
		moreServiceLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service"));
		moreServiceTitle = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));

		if(AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG){
			moreServiceTitle.setVisibility(View.VISIBLE);
		}
		moreServiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page address is the alternate H5 base URL with the contribution-list page
				// appended.
				openContributeList(ServerConfig.getH5AltUrl()+"ugch5/contributeList.html");
			}
		});
	}
	
	private void openContributeList(String url){
		// The intent is built from getActivity() but started through context.
		Intent intent = new Intent(getActivity(), PluginActivity.class);
		intent.putExtra("url", url);

		intent.putExtra("title", "贡献榜");
		intent.putExtra("is_micro_topic", true);
		intent.putExtra("display_top_bar", false);
		intent.putExtra("is_hide_right", true);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("superState", false);
		intent.putExtra( "HIDE_STATU_PANEL",true);
		intent.putExtra("serviceid", "");

		context.startActivity(intent);
	}

	@Override
	public void bindData(Object data, int widthDp) {
		if (data != null) {
			UgcRankData ugcData = (UgcRankData) data;
			List<UGCRankResponse> responses = ugcData.items;
			if(ugcData.group != null){
				titleView.setText(ugcData.group.contentName);
				// Same rule as the grid module: only an empty, non-null name hides the bar.
				if(ugcData.group.contentName != null && ugcData.group.contentName.isEmpty()){
					titleBar.setVisibility(View.GONE);
				} else {
					titleBar.setVisibility(View.VISIBLE);
				}
				if (ugcData.group.contentImage != null)
					loadImage(iconView, ugcData.group.contentImage);
			}
			// Each cell gets a third of the width by integer division: 720 gives 240, and 1000
			// gives 333, leaving one pixel unused.
			int cellWidth = widthDp / 3;
			// Children are captured before removeAllViews so that views built on an earlier bind
			// can be found and re-added. Swapping these two steps would leave nothing to reuse.
			View[] views = DeviceUtils.getChildViews(rankContainer);
			rankContainer.removeAllViews();
			// only the top three ranks are shown
			if (responses != null && responses.size() > 3) {
				// subList keeps the first three entries as a view over the same list; a list of
				// two stays as it is.
				responses = responses.subList(0, 3);
			}
			UgcRankAdapter adapter = new UgcRankAdapter(parentFragment, responses, cellWidth, moduleId);
			for (int i = 0; i < adapter.getCount(); i++) {
				// Reuse is keyed on the tag set to each response object below. Old children that
				// match no current entry are not re-added.
				View viewItem = DeviceUtils.findViewByTag(views, responses.get(i));
				if (viewItem == null) {
					viewItem = adapter.getView(i, null, null);
					viewItem.setTag(responses.get(i));
					rankContainer.addView(viewItem);
					// Width is set after addView because addView gives a child default layout
					// params when it has none. Reused views keep the width from the bind that
					// built them.
					viewItem.getLayoutParams().width = cellWidth;
					viewItem.invalidate();
				}else {
					rankContainer.addView(viewItem);
				}
			}
		}
	}
	
	public void loadImage(ImageView imgView, String path) {
		String url = ServerConfig.baseUrl + "image/get" + path;
		ImageLoader.getInstance().displayImage(url, imgView, imageOptions);
	}
	
	public static class UgcRankData extends ServiceViewRecycler.ServiceStyled {
		public List<UGCRankResponse> items;
		public QueryServiceGroupResponse.GroupResponse group;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hashing and equality use items only, so a change in group alone does not make two
			// records differ.
			result = prime * result + ((items == null) ? 0 : items.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object object) {
			if (this == object) return true;
			if (object == null) return false;
			if (getClass() != object.getClass()) return false;
			UgcRankData target = (UgcRankData)object;
			if (!DeviceUtils.isListEqual(items, target.items))
				return false;
			return true;
		}

		@Override
		public int getServiceViewStyle() {
			return 31;
		}
	}

}
