/*
 * Binds a list of service group entries to square grid cells, each showing a shortened name and an
 * icon. getView inflates a cell once and caches its child views in a ViewHolder tag for reuse.
 * Each cell takes one of three forms: a "更多" cell with a fixed more icon and its own label, a cell
 * whose image Glide loads from the server, or a cell showing the default service icon when no
 * image path is set. Every bound cell gets a click listener from ServiceClickHandler, built from
 * the fragment, the entry and the group type. setGroupList only swaps the list, so callers must
 * refresh the grid themselves.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

/**
 *  第一级card模式下的adapter
 */
public class ServiceGroupGridAdapter extends BaseAdapter{
	/**
	 * Activity of the fragment, taken once in the constructor and used for inflation, resource
	 * lookup and Glide.
	 */
	Context context;
	private BaseFragment fragment;
	List<QueryServiceGroupResponse.GroupResponse> groupList;
	/**
	 * Side length of a grid cell in pixels; icon sizes are derived from it by subtracting fixed dp
	 * margins.
	 */
	private int gridSize;
	private String groupType;
	
	/**
	 * fragment is dereferenced here, so it must not be null; size is the cell size in pixels.
	 */
	public ServiceGroupGridAdapter(BaseFragment fragment,List<QueryServiceGroupResponse.GroupResponse> groupList,int size,String groupType){
		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.groupList = groupList;
		this.groupType = groupType;
		gridSize = size;
	}
	
	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the grid shows the new
	 * entries only after the caller does.
	 */
	public void setGroupList(List<QueryServiceGroupResponse.GroupResponse> groupList){
		this.groupList =groupList;
	}
	
	@Override
	public int getCount() {
		return groupList!=null ? groupList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Out-of-range indexes throw from List.get; null is returned only when no list is set.
		return groupList!=null ? groupList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View contentView, ViewGroup parent) {
		// A fresh holder is only kept when a new view is inflated; for a recycled view it is
		// replaced by the one stored in the tag.
		ViewHolder holder = new ViewHolder();
		
		if(contentView == null){
			// Layout and view ids are looked up by name through ResourceHelper; inflating with a
			// null parent leaves sizing to the params set below.
			contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("service_gridview_list_item"), null);
			holder.imageView = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_img"));
			ViewGroup.LayoutParams imgLP = holder.imageView.getLayoutParams();
			// Icon is square, gridSize minus 60dp on each side; e.g. gridSize 300px at density 2
			// gives 300 - 120 = 180px by 180px.
			imgLP.height = gridSize - KeyboardUtils.dip2px(context, 60);
			imgLP.width = gridSize - KeyboardUtils.dip2px(context, 60);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imageView.setLayoutParams(imgLP);
			holder.nameView = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_name"));
			
			// "更多"业务的资源
			holder.moreIconView = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_img_more"));
			holder.moreTextView = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_more"));
			
			// The tag lets later binds of this view skip the findViewById calls.
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}

		QueryServiceGroupResponse.GroupResponse dto = groupList.get(index);

		//text 内容
		String newName=dto.contentName;
		// Names of 6 or more characters are cut to their first 5 with no ellipsis, so "ABCDEFG"
		// shows "ABCDE" while a 5-character name is shown whole.
		newName=(dto.contentName != null) && (dto.contentName.length()>=6)? dto.contentName.substring(0, 5):dto.contentName;
		holder.nameView.setText(newName);
        
		// With a null contentImage the cell shows the normal form with the default service icon.
		if (dto.contentImage != null) {
			// The literal "更多" in contentImage marks the more cell rather than an image path.
			if("更多".equals(dto.contentImage)){
				ViewGroup.LayoutParams moreIconLP = holder.moreIconView.getLayoutParams();
				// The more icon is not square: height loses 63dp and width loses 70dp, so gridSize
				// 300px at density 2 gives 174px high by 160px wide.
				moreIconLP.height = gridSize - KeyboardUtils.dip2px(context, 60 + 3);
				moreIconLP.width = gridSize - KeyboardUtils.dip2px(context, 60 + 10);
				holder.moreIconView.setLayoutParams(moreIconLP);
				holder.moreIconView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("service_more"));
				holder.moreTextView.setText(newName);

				// Every branch sets all four visibilities, because a recycled cell may still carry
				// the state of a different form.
				holder.moreTextView.setVisibility(View.VISIBLE);
				holder.moreIconView.setVisibility(View.VISIBLE);
				holder.nameView.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.GONE);
			}else{
				holder.moreTextView.setVisibility(View.GONE);
				holder.moreIconView.setVisibility(View.GONE);
				holder.nameView.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.VISIBLE);

				loadImage(holder.imageView, dto.contentImage);
			}
        }else{
			holder.moreTextView.setVisibility(View.GONE);
			holder.moreIconView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			// Cancels any Glide request still pending on a recycled view, so an earlier image
			// cannot replace the default icon after it is set.
			Glide.clear(holder.imageView);
			holder.imageView.setImageResource(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey));
        }

        if(fragment!=null){
        	// The listener is set again on every bind so a recycled cell opens the entry now
        	// shown, not the one it showed before.
        	contentView.setOnClickListener(ServiceClickHandler.createClickListener(fragment, dto, groupType));	
        }
		
		return contentView;
	}

	class ViewHolder{
		ImageView imageView;
		TextView nameView;
		
		ImageView moreIconView;
		TextView moreTextView;
	}
	
	
	private void loadImage(ImageView imageView, String urls) {
		// The image path is appended unchanged after the base URL and "image/get".
		String url = ServerConfig.baseUrl+"image/get"+ urls;
		Glide.with(context)
				.load(url)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.error(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.into(imageView);
	}


}
