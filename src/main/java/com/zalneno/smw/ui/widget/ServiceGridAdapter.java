/*
 * Supplies grid cells for a list of service groups through getCount and getView, which follow the
 * adapter pattern. Each cell shows the group's contentName and an icon loaded from the server with
 * ImageLoader. The class does not extend an Android adapter class, so the caller passes in the
 * position, the recycled view and the parent.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ServiceGridAdapter {

	private Context context;
	List<QueryServiceGroupResponse.GroupResponse> services;
	private DisplayImageOptions imageOptions;

	public int getCount() {
		return services.size();
	}

	/**
	 * A new cell is inflated only when convertView is null. Its ImageView and TextView are kept in
	 * a ViewHolder set as the view's tag, so a recycled view reuses them without another lookup.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = new ViewHolder();
		context = parent.getContext();
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayout("service_gridview_list_item"), null);
			holder.icon = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_img"));
			holder.name = (TextView) view.findViewById(ResourceHelper.getInstance(context).getId("gridview_item_service_name"));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		QueryServiceGroupResponse.GroupResponse service = services.get(position);
		holder.name.setText(service.contentName);
		// The first character of contentImage is dropped before the path is appended to
		// ServerConfig.baseUrl, so "/img/a.png" becomes "img/a.png". Values of length 0 or 1 load
		// no icon, leaving whatever the recycled view last showed.
		if (service.contentImage != null && service.contentImage.length() > 1) {
			String sub = service.contentImage.substring(1);
			loadIcon(holder.icon,sub);
		}

		return view;
	}

	private void loadIcon(ImageView icon, String path) {
		String imgUrl = ServerConfig.baseUrl + path;
		// Every loading and progress callback is empty, so success, failure and placeholders are
		// left to ImageLoader and imageOptions.
		ImageLoader.getInstance().displayImage(imgUrl, icon, imageOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
												 int current, int total) {
					}
				});
	}

	/**
	 * Per-cell view references, saved as the cell's tag.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
