/*
 * Binds service group entries to grid cells that each show a tall image above a shortened name.
 * Images load through Universal Image Loader with one shared set of options, built in the
 * constructor, that shows the default service icon while loading, for an empty URI and on failure.
 * Views are inflated once and reused through a ViewHolder tag. Unlike the other grid adapters, no
 * click handling is attached here.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 页面模板adapter
 */
public class ServiceGroupTemplateAdapter extends BaseAdapter{
	Context context;
	List<QueryServiceGroupResponse.GroupResponse> groupList;
    /**
     * Built once per adapter; caches in memory and on disk and decodes as RGB_565 to halve bitmap
     * memory against ARGB_8888.
     */
    private DisplayImageOptions imageOptions;
    private int itemWidth;
    
	/**
	 * width is the item width in pixels, from which the image height is derived.
	 */
	public ServiceGroupTemplateAdapter(Context context,List<QueryServiceGroupResponse.GroupResponse> groupList,int width){
		this.context = context;
		this.groupList = groupList;
		imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
        .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
        .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		itemWidth = width;
	}
	@Override
	public int getCount() {
		return groupList!=null ? groupList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return groupList!=null ? groupList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View contentView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if(contentView == null){
			contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("service_gridview_templete5_list_item"), null);
			holder.imageView = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_img"));
			ViewGroup.LayoutParams imgLP = holder.imageView.getLayoutParams();
			// Height keeps a 15:26 width-to-height ratio, with integer math done after the
			// multiply; itemWidth 150 gives 150*26/15 = 260px.
			imgLP.height = (itemWidth)*26/15;
			imgLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imageView.setLayoutParams(imgLP);
			holder.nameView = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_name"));
            contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		
		QueryServiceGroupResponse.GroupResponse dto = groupList.get(index);

		String newName=dto.contentName;
		// Names longer than 6 characters become their first 5 plus "...", so "ABCDEFG" shows
		// "ABCDE..." and a 6-character name is kept whole.
		newName=(dto.contentName != null) && (dto.contentName.length()>6)? dto.contentName.substring(0, 5)+"..." : dto.contentName;
		holder.nameView.setText(newName);
        // A null image path shows the default service icon.
        if (dto.contentImage != null) {
        	loadImage(holder.imageView, dto.contentImage);
        } else {
        	// A null URI makes the loader show the empty-URI image from imageOptions, which is the
        	// default service icon.
        	ImageLoader.getInstance().displayImage(null, holder.imageView, imageOptions);
        }
		
		return contentView;
	}

	class ViewHolder{
		ImageView imageView;
		TextView nameView;
	}
	
	private void loadImage(ImageView imageView, String urls) {
		// The stored path is appended unchanged after the base URL and "image/get".
		String url = ServerConfig.baseUrl+"image/get"+ urls;
		ImageLoader.getInstance().displayImage(
                url, imageView,
                imageOptions);
	}


}
