/*
 * Adapts service groups into grid cells showing a square icon over a shortened name. The
 * constructor builds one set of image options whose loading, empty-URI and failure images are all
 * the default service icon, and both remote loads and the no-image case use them. Holders are
 * tagged on inflated views so recycled cells skip the view lookups and the icon sizing. Clicks go
 * through ServiceClickHandler with the adapter's source and no tag argument.
 */
package com.zalneno.smw.ui.adapter.servicemarket;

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
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 市场页面“图片＋文字”形式的Adapter
 *
 */
public class ServiceItemAdapter extends BaseAdapter {
	
	Context context;
	List<GroupResponse> groups;
	private DisplayImageOptions imageOptions;//默认图片
	/**
	 * Base unit for the icon, which is made 1.5 units on each side.
	 */
	private int cellSize;
	private String source;
	/**
	 * Supplies the Activity used as context in the constructor and is passed to each click
	 * listener.
	 */
	private BaseFragment fragment;

	public ServiceItemAdapter(BaseFragment fragment, List<GroupResponse> groups, int cellSize, String source) {
		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.groups = groups;
		this.source = source;
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		this.cellSize = cellSize;
	}
	
	/**
	 * Only replaces the list reference; the caller triggers the redraw.
	 */
	public void setGroups(List<GroupResponse> groups){
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null here and zero from getCount.
		return groups != null ? groups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {	
		ItemViewHolder holder = new ItemViewHolder();			
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("service_market_item_adapter"), null);
			holder.image = (ImageView) rowView.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_img"));
			ViewGroup.LayoutParams imageParams = holder.image.getLayoutParams();
			// With cellSize 40 the icon is 60 by 60; with cellSize 41 each side 61.5 is truncated
			// to 61.
			imageParams.height = (int)(1.5 * cellSize);
			imageParams.width = (int)(1.5 * cellSize);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image.setLayoutParams(imageParams);
			holder.name = (TextView) rowView.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_name"));
			rowView.setTag(holder);
		}
		else{
			holder = (ItemViewHolder) rowView.getTag();
		}
		
		GroupResponse model = groups.get(position);
		String name = model.contentName;
		// Names over 6 characters keep their first 5 plus "...": "ABCDEFG" shows as "ABCDE...",
		// while a 6-character name is shown whole.
		if(name != null && name.length() > 6){
			name = name.substring(0, 5) + "...";
		}
		holder.name.setText(name);
		// When contentImage is null the default icon is shown instead.
		if(model.contentImage != null){
			loadImage(holder.image, model.contentImage);
		} else {
			// A null URI makes the loader show the empty-URI default icon, overwriting any picture
			// left on a recycled cell.
			ImageLoader.getInstance().displayImage(null, holder.image, imageOptions);
		}
		
		//点击事件
		if(fragment != null){
			// Set again on every bind so a recycled cell opens the model now at its position;
			// unlike the banner-style grid, no tag is passed.
			rowView.setOnClickListener(ServiceClickHandler.createClickListener(fragment, model, source));
		}
		return rowView;
	}
	
	/**
	 * 加载图片
	 * @param iconView
	 * @param imgPath
	 */
	private void loadImage(ImageView iconView, String imgPath){
		// The path is appended directly after "image/get", so imgPath must bring its own leading
		// slash.
		String imgUrl = ServerConfig.baseUrl + "image/get" + imgPath;
		ImageLoader.getInstance().displayImage(imgUrl, iconView, imageOptions);
	}
	
	class ItemViewHolder {
		public ImageView image;
		public TextView name;
	}
}
