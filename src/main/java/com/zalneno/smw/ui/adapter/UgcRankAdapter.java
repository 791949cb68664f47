/*
 * Binds a list of user ranking entries to grid cells, each showing a shortened user name, a level
 * badge chosen by position and a head image. Head images load through Universal Image Loader, with
 * the default head image for loading, empty and failed loads. Cells are inflated once and reused
 * through a ViewHolder tag, and no click handling is attached.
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

import com.zalneno.smw.model.UGCRankResponse;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UgcRankAdapter extends BaseAdapter{
	Context context;
	List<UGCRankResponse> rankList;
    BaseFragment fragment;
    String rankType;

	private int listType;
    /**
     * Shared by every load; the "icon_default_head" drawable covers loading, empty and failed
     * states, with memory and disk caching.
     */
    private DisplayImageOptions imageOptions;
	private float iconSize = 60;

    private boolean enabled = false;
    
	/**
	 * fragment must not be null and should be attached, since its activity is used right away to
	 * resolve drawables.
	 */
	public UgcRankAdapter(BaseFragment fragment,List<UGCRankResponse> groupList,int listType,String rankType){
		this.fragment = fragment;
		this.rankType = rankType;
		this.context = fragment.getActivity();
		this.rankList = groupList;
		imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId("icon_default_head"))
        .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId("icon_default_head"))
        .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("icon_default_head"))
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	
		this.listType = listType;
	}
	@Override
	public int getCount() {
		return rankList!=null ? rankList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Returns null only when no list is set; out-of-range indexes throw from List.get.
		return rankList!=null ? rankList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if(contentView == null){

			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("service_class_gridview_list_item"), null);
			holder.iconView = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_img"));
			holder.levelView = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("service_class_iv"));
			holder.nameView = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_name"));
            contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		
		UGCRankResponse dto = rankList.get(index);
		// Names longer than 10 characters become their first 9 plus "...", so a 12-character name
		// shows 9 characters and an ellipsis; 10 characters are kept whole.
		String newName = ((dto.userName != null) && (dto.userName.length()>10))? (dto.userName.substring(0, 9)+"...") : dto.userName ;
		holder.nameView.setText(newName);
		// The badge is looked up by name from the list position, so position 0 uses
		// "service_level_0"; each shown position needs a matching drawable.
		holder.levelView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("service_level_"+index));
		// A null head is passed on as an empty URI, so the default head image is shown.
		if(dto.userHead!=null) {
			loadImage(holder.iconView, dto.userHead);
		} else {
			loadImage(holder.iconView, null);
		}
		
		return contentView;
	}

	class ViewHolder{
		ImageView iconView;
		ImageView levelView;
		TextView nameView;
	}

	/**
	 * Passes the URL through unchanged, with no server base prefix, so userHead must already be a
	 * complete URI.
	 */
	public void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(
                url, imageView,
                imageOptions);
    }
}
