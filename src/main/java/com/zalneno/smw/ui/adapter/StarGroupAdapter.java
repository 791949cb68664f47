/*
 * Binds service group entries to half-width cells, arranged two across, each showing an icon, a
 * name, an optional description and a star marker. The constructor turns the given width into a
 * cell width and builds fade-in image options, stopping early when the fragment has no activity.
 * Data comes in through setGroupList. getView reuses cells through a ViewHolder tag, shows the
 * star only when depthCo is 1, attaches a ServiceClickHandler listener and always loads the image
 * from the server base URL.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
public class StarGroupAdapter extends BaseAdapter{
	Context context;
	BaseFragment fragment;
	List<QueryServiceGroupResponse.GroupResponse> groupList;
    int itemWidth;
    private DisplayImageOptions imageOptions = null;
	String groupType;
    
	public StarGroupAdapter(BaseFragment fragment,int width,String groupType){
		this.fragment = fragment;
		this.context = fragment.getActivity();
		if(context == null){
			return;
		}
		this.groupType = groupType;
		// Two columns share the width minus a 2dp gap; width 720px at density 2 gives (720 - 4) /
		// 2 = 358px per cell.
		itemWidth = (width - DeviceUtils.dpToPx(context,2))/2;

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
	 * Only swaps the reference; the caller must call notifyDataSetChanged.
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
		// No null check, so a list must have been set through setGroupList first.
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
			convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("star_group_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("ivIcon"));
			viewHolder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("tvName"));
			viewHolder.descView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("tvDesc"));
			viewHolder.starView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("ivstar"));

            // A view inflated with no parent normally has no params, so new ones are made with the
            // cell width and wrap-content height; this runs only on inflation.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)convertView.getLayoutParams();
            if(layoutParams == null){
				layoutParams = new AbsListView.LayoutParams(itemWidth,AbsListView.LayoutParams.WRAP_CONTENT);
			}
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		QueryServiceGroupResponse.GroupResponse groupModel=groupList.get(index);
		if(groupModel!=null){
			// INVISIBLE rather than GONE keeps the star's space, so cells keep the same layout
			// with or without it.
			if(groupModel.depthCo==1){
				viewHolder.starView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.starView.setVisibility(View.INVISIBLE);
			}
		}
		// Replaced on every bind so recycled cells open the entry they now display.
		convertView.setOnClickListener(ServiceClickHandler.createClickListener(fragment, groupModel, groupType));
		
		String contentName = groupModel.contentName;
		viewHolder.nameView.setText(contentName);
		
		String contentDesc=groupModel.contentDesc;
		// Description visibility is set in both branches because recycled cells keep the previous
		// state.
		if(contentDesc!=null&&!contentDesc.isEmpty()){
			viewHolder.descView.setText(contentDesc);
			// a recycled view may have hidden the description before
			viewHolder.descView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.descView.setVisibility(View.GONE);
		}
		// Unlike the single-service adapter, contentImage is always treated as a path and prefixed
		// with the base URL.
		String url = ServerConfig.baseUrl+"image/get"+groupModel.contentImage;
		ImageLoader.getInstance().displayImage(url,viewHolder.iconView, imageOptions, null);
		
		return convertView;
	}


	
	/**
	 * Static nested class, so holders hold no adapter reference.
	 */
	private final static class ViewHolder{
		ImageView iconView;
		TextView nameView;
		TextView descView;
		ImageView starView;
	}

}
