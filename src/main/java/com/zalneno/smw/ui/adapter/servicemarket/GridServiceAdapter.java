/*
 * Adapts a list of service groups into grid cells, each showing one wide image above a name spread
 * over three text views. The constructor builds one shared set of image options whose loading,
 * empty-URI and failure images are all the default service icon. getView reuses those options for
 * every image request and caches view lookups in a holder tagged on each inflated cell. Each
 * cell's click is routed through ServiceClickHandler with the adapter's source and the fixed tag
 * "banner".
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

public class GridServiceAdapter extends BaseAdapter {
	
	Context context;
	List<GroupResponse> groups;
	private DisplayImageOptions imageOptions;//默认图片
	/**
	 * Base unit for the image size set in getView: the image is made 6 units wide and 2.5 units
	 * tall.
	 */
	private int cellSize;
	/**
	 * Passed unchanged to every click listener this adapter creates.
	 */
	private String source;
	/**
	 * Supplies the Activity used as context in the constructor and is handed to each click
	 * listener.
	 */
	private BaseFragment fragment;

	public GridServiceAdapter(BaseFragment fragment, List<GroupResponse> groups, int cellSize, String source) {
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
	 * Only swaps the list reference; the caller must still call notifyDataSetChanged for the grid
	 * to redraw.
	 */
	public void setGroups(List<GroupResponse> groups){
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid rather than an exception.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups != null ? groups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {	
		GridViewHolder holder = new GridViewHolder();			
		if (rowView == null) {
			// Inflation and image sizing run only for new cells; recycled cells keep the layout
			// params set here.
			rowView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("service_market_item2_adapter"), null);
			holder.image = (ImageView) rowView.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_img"));
			holder.title = (TextView) rowView.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_title"));
			holder.title2 = (TextView) rowView.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_title2"));
			holder.title3 = (TextView) rowView.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_title3"));
			ViewGroup.LayoutParams imageParams = holder.image.getLayoutParams();
			// With cellSize 40 the image becomes 240 wide and 100 tall; with cellSize 41 the
			// height 102.5 is truncated to 102. FIT_XY then stretches the picture to exactly that
			// box.
			imageParams.height = (int)(2.5 * cellSize);
			imageParams.width = 6 * cellSize;
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image.setLayoutParams(imageParams);
			rowView.setTag(holder);
		}
		else{
			holder = (GridViewHolder) rowView.getTag();
		}
		
		GroupResponse model = groups.get(position);
		if(model.contentImage != null){
			loadImage(holder.image, model.contentImage);
			//名称超过9个字时分两行显示
			if (model.contentName.length() > 9) {
				// A name over 9 characters is split: for "ABCDEFGHIJK" the first line gets
				// "ABCDEFGHI", and removing that text from the name leaves "JK" for the second
				// line.
				holder.title.setText(model.contentName.substring(0, 9));
				holder.title2.setText(model.contentName.replace(holder.title.getText(), ""));
				holder.title3.setText("");
			} else {
				// Short names go to title3 alone, and the other two are cleared so a recycled cell
				// shows no leftover split name.
				holder.title.setText("");
				holder.title2.setText("");
				holder.title3.setText(model.contentName);
			}
		} else {
			// A null URI makes the image loader show the empty-URI image from imageOptions, here
			// the default icon, replacing any picture left on a recycled cell. All titles are
			// cleared for the same reason.
			ImageLoader.getInstance().displayImage(null, holder.image, imageOptions);
			holder.title.setText("");
			holder.title2.setText("");
			holder.title3.setText("");
		}
		
		//点击事件
		if(fragment != null){
			// The listener is set again on every bind so a recycled cell always opens the model
			// now at its position.
			rowView.setOnClickListener(ServiceClickHandler.createClickListener(fragment, model, source, "banner"));
		}
		return rowView;
	}
	
	/**
	 * 加载图片
	 * @param iconView
	 * @param imgPath
	 */
	private void loadImage(ImageView iconView, String imgPath){
		// The path is appended directly after "image/get" with no separator added, so imgPath must
		// carry its own leading slash.
		String imgUrl = ServerConfig.baseUrl + "image/get" + imgPath;
		ImageLoader.getInstance().displayImage(imgUrl, iconView, imageOptions);
	}
	
	class GridViewHolder {
		public ImageView image;
		public TextView title;
		public TextView title2;
		public TextView title3;
	}
}
