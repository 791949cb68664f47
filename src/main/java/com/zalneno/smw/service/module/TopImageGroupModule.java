/*
 * Builds a service-group panel with an optional title bar and a grid of service entries. init
 * inflates the top_image_group layout when no host view was given, looks up the child views and
 * prepares the image options; both constructors call it once. bindData fills the title bar and
 * trims the content list to contentShowNum before handing it to a SingleServiceImageAdapter. It
 * also wires the more button to push a ServiceDetailFragment with the untrimmed list.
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
import com.zalneno.smw.ui.adapter.SingleServiceImageAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.NewExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopImageGroupModule extends ServiceModule {
	NewExtendGridview gridView; 
	LinearLayout titleBar;
	ImageView iconView;
	TextView titleView;
	DisplayImageOptions imageOptions;
	LinearLayout moreButton = null;
	TextView moreTitleView = null;
	public TopImageGroupModule(Context context,String moduleId) { 
		super(context,moduleId);
		init();
	}
	
	public TopImageGroupModule(View hostView,String moduleId) { 
		super(hostView,moduleId);
		init();
	}
	
	@Override
	protected void init() {
		// A supplied host view is reused as is; only the Context constructor path inflates a new
		// one.
		if(hostView==null)
			hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("top_image_group"), null);
		gridView  = (NewExtendGridview) hostView.findViewById(ResourceHelper.getInstance(context).getViewId("gv_content"));
		gridView.setGridColor(Color.LTGRAY);
		gridView.setGridLineWidth(1f);
		gridView.setGridMode(3);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		titleBar  = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getViewId("top_title_bar"));
		iconView  = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_icon"));
		titleView  = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_title"));
		moreButton = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(
				context).getViewId("iv_more_service"));
		moreTitleView = (TextView) hostView.findViewById(ResourceHelper.getInstance(
				context).getViewId("iv_more_service_title"));
		// The more-button caption is made visible only for the ZHANGJIAGANG city setting;
		// otherwise it keeps the layout's own visibility.
		if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG) {
			moreTitleView.setVisibility(View.VISIBLE);
		}
		// An empty or failed icon URL falls back to the default service icon drawable; RGB_565
		// uses two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)) // resource	
			.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public View getView() {
		return hostView;
	}

	@Override
	public void bindData(Object data, int width) {
		final QueryServiceGroupResponse.GroupResponse group = (QueryServiceGroupResponse.GroupResponse) data;
		
		// The title bar appears only for a non-null, non-empty contentName, and the icon inside it
		// is hidden when contentImage is empty.
		if(group.contentName!=null&&!group.contentName.isEmpty()){
			titleBar.setVisibility(View.VISIBLE);
			if(group.contentImage==null || group.contentImage.isEmpty()){
				iconView.setVisibility(View.GONE);
			} else{
				iconView.setVisibility(View.VISIBLE);
				loadImage(iconView, group.contentImage);
			}

			titleView.setText(group.contentName);
			moreButton.setVisibility(View.GONE);
		} else {
			titleBar.setVisibility(View.GONE);
		}
		
		// A quarter of the given width, for example 720 gives 180. It goes only to the detail
		// fragment, while the adapter below gets the full width.
		final int itemWidth = width/4;
		List<QueryServiceGroupResponse.GroupResponse> list = group.contents;
		/**
		 * 加入更多字段
		 */
		if(list!=null&&group.contentShowNum>0&&list.size() > group.contentShowNum){
			list = list.subList(0, group.contentShowNum);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// group.contents and parentFragment are read when the button is tapped, not
					// when the data is bound.
					parentFragment.pushFragment(new ServiceDetailFragment(group.contents, group.contentName, itemWidth, group.contentId, moduleId));
				}
			});
		} else{
			moreButton.setVisibility(View.INVISIBLE);
		}
		// A new adapter is created on every bind and replaces any earlier one.
		SingleServiceImageAdapter adapter = new SingleServiceImageAdapter(parentFragment,width,moduleId);
		adapter.setGroupList(list);
		gridView.setAdapter(adapter);
	}
	
	private void loadImage(ImageView imageView, String imgUrl){
		// The image path is appended directly after "image/get" with no separator added, so
		// contentImage must carry its own leading separator if the server needs one.
		String url = (ServerConfig.baseUrl + "image/get" + imgUrl);
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
		
	}
	 
}
