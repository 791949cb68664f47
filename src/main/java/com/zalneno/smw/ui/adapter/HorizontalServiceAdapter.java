/*
 * Binds service groups to a horizontal list of image tiles with a name caption, sized from a
 * screen width the caller passes in. Images are fetched with Glide from the server's "image/get"
 * path, and a group without an image gets the default ad icon. Each row stores a
 * HorizontalServiceViewHolder in its tag when inflated, so recycled rows reuse the found views and
 * their computed sizes.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class HorizontalServiceAdapter extends BaseAdapter {

	Context context;
	List<GroupResponse> groups;
	private int screenWidth;
	
	public HorizontalServiceAdapter(Context context, List<GroupResponse> groups, int screenWidth) {
		this.context = context;
		this.groups = groups;
		this.screenWidth = screenWidth;
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HorizontalServiceViewHolder holder = new HorizontalServiceViewHolder();
		
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("service_gridview_horizon_list_item"), null);
			holder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_img"));
			ViewGroup.LayoutParams parms = holder.iconView.getLayoutParams();
			// Tile width is two fifths of the screen less a small offset, and height is
			// screenWidth*2*160/1150 with integer division. For screenWidth 1080 the width is 432
			// minus the offset and the height is 345600/1150 = 300. Multiplying before dividing
			// keeps the height from losing precision early.
			parms.width = screenWidth * 2 / 5 - KeyboardUtils.dip2px(context, 5f);
			parms.height = screenWidth*2 * 160 / 1150;
			holder.iconView.setLayoutParams(parms);
			holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_name"));
			// The caption's parent gets the tile's width and is pinned to the bottom of its
			// RelativeLayout container, so the caption spans the tile along its bottom edge.
			RelativeLayout.LayoutParams parent_parms = new RelativeLayout.LayoutParams(parms.width, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	parent_parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
	                 RelativeLayout.TRUE);
			View textView = (View) holder.nameView.getParent();
			textView.setLayoutParams(parent_parms);
			convertView.setTag(holder);
		}else{
			holder = (HorizontalServiceViewHolder) convertView.getTag();
		}
		
		GroupResponse group = groups.get(position);
		String name = group.contentName;
		// Names over seven characters keep their first six plus "..."; a null name is passed to
		// setText unchanged.
		if (name != null && name.length() > 7) {
			name = name.substring(0, 6) + "...";
		}
		holder.nameView.setText(name);
		if (group.contentImage != null) {
			loadImage(holder.iconView, group.contentImage);
		} else {
			// Clearing first cancels any Glide load still running for a recycled view, so that
			// load cannot later overwrite the default icon.
			Glide.clear(holder.iconView);
			holder.iconView.setImageResource(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultAdIconKey));
		}
		return convertView;
	}

	class HorizontalServiceViewHolder {
		ImageView iconView;
		TextView nameView;
	}

	public void loadImage(ImageView iconView, String contentImage) {
		String url = ServerConfig.baseUrl + "image/get" + contentImage;

		// SOURCE caches the downloaded original on disk; the same default ad icon is shown while
		// loading and on error.
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultAdIconKey))
				.error(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultAdIconKey))
				.into(iconView);
	}
	
}
