/*
 * Binds service group entries to full-width banner cells with an image, a name and an optional
 * description. The constructor reads sizes and builds fade-in image options, but stops early when
 * the fragment has no activity. setGroupList supplies the data that getView reads. On each bind
 * the image is resized from itemWidth, a click listener comes from ServiceClickHandler, and the
 * image URL is taken as given or prefixed with the server base depending on isGroup.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 独立应用模板adapter
 */
public class SingleServiceImageAdapter extends BaseAdapter{
	Context context;
	BaseFragment fragment;
	List<QueryServiceGroupResponse.GroupResponse> groupList;
    int itemWidth;
    /**
     * Stays null if the constructor returns early because the fragment has no activity.
     */
    private DisplayImageOptions imageOptions = null;
	String groupType;
    
	/**
	 * When getActivity() is null, groupType, itemWidth and imageOptions keep their defaults.
	 */
	public SingleServiceImageAdapter(BaseFragment fragment,int width, String groupType){
		this.fragment = fragment;
		this.context = fragment.getActivity();
		if(context == null){
			return;
		}
		this.groupType = groupType;
		this.itemWidth = width;

		 imageOptions = new DisplayImageOptions.Builder()
         .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
         .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
         .resetViewBeforeLoading(true)
         .cacheInMemory(true)
         .cacheOnDisk(true)
         .considerExifParams(true)
         .displayer(new FadeInBitmapDisplayer(300))
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged is left to the caller.
	 */
	public void setGroupList(List<QueryServiceGroupResponse.GroupResponse> groupList){
		this.groupList = groupList; 
	}
	@Override
	public int getCount() {
		return groupList != null ? groupList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Unlike getCount, this has no null check and relies on setGroupList having supplied a
		// list.
		return groupList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("single_service_image_layout"), null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("tvName"));
			viewHolder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("ivIcon"));
			viewHolder.descView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("tvDesc"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}

		// Image size is recomputed on every bind, not only on inflation, so a changed itemWidth
		// applies to recycled views too.
		ViewGroup.LayoutParams imgLP = viewHolder.iconView.getLayoutParams();
		// Width is itemWidth less 30dp and height keeps a 67:37 ratio; itemWidth 720px at density
		// 2 gives width 660 and height 660*37/67 = 364px.
		imgLP.height = (itemWidth - DeviceUtils.dpToPx(context,30))*37/67;
		imgLP.width = itemWidth - DeviceUtils.dpToPx(context,30);
		viewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.iconView.setLayoutParams(imgLP);

		QueryServiceGroupResponse.GroupResponse groupModel=groupList.get(index);
		// Set again on every bind so a recycled row acts on the entry it now shows.
		convertView.setOnClickListener(ServiceClickHandler.createClickListener(fragment, groupModel, groupType));
		
		String contentName = groupModel.contentName;
		viewHolder.nameView.setText(contentName);
		
		String contentDesc=groupModel.contentDesc;
		// An empty or null description hides the view, which removes its space from the row.
		if(contentDesc!=null && !contentDesc.isEmpty()){
			viewHolder.descView.setText(contentDesc);
			// a recycled view may have hidden the description before
			viewHolder.descView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.descView.setVisibility(View.GONE);
		}

		String url = groupModel.contentImage;
		// When isGroup equals "04", ignoring case, contentImage is used as the full URL; for any
		// other value it is treated as a path on the image server.
		if(!"04".equalsIgnoreCase(groupModel.isGroup)){
			url = ServerConfig.baseUrl+"image/get"+groupModel.contentImage;
		}
		// resetViewBeforeLoading clears a recycled image before loading, and the new one fades in
		// over 300ms.
		ImageLoader.getInstance().displayImage(url,viewHolder.iconView, imageOptions, null);
		
		return convertView;
	}


	
	/**
	 * Static so holders keep no reference to the adapter.
	 */
	private final static class ViewHolder{
		TextView nameView;
		ImageView iconView;
		TextView descView;
	}

}
