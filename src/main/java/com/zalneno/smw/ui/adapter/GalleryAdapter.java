/*
 * Shows one image per URL string from a fixed array, loading each through the shared Universal
 * Image Loader instance with a default placeholder for the loading, empty and failed states. Rows
 * are inflated from "gallery_list_item", and their image view is sized once, at inflation, to
 * itemWidth wide and to the "citybusiness_item_width" dimension tall. Because sizing happens only
 * when a row is first created, setItemWidth has to be called before the widget asks for views;
 * until then itemWidth is 0.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class GalleryAdapter extends BaseAdapter {

	private Context context;

	private String[] urls;

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;
	
	/**
	 * Width in pixels given to the image view of each newly inflated row; it is 0 until
	 * setItemWidth is called.
	 */
	private int itemWidth;

	public GalleryAdapter(Context context, String[] urls) {
		this.context = context;
		
		this.urls = urls;
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))
				.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))
				.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
	}

	@Override
	public int getCount() {
		return this.urls.length;
	}

	@Override
	public Object getItem(int position) {
		return this.urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class GalleryViewHolder{
		private ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String url = this.urls[position];
		GalleryViewHolder holder;
		if (convertView != null) {
			holder = (GalleryViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(this.context,
					ResourceHelper.getInstance(context).getLayoutId("gallery_list_item"), null);
			
			holder = new GalleryViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("gallery_item_img"));
			
			 int width = itemWidth;
			// The height comes from a dimension resource, converted to pixels by getDimension and
			// truncated to int.
			int height = (int) context.getResources().getDimension(ResourceHelper.getInstance(context).getDimenId("citybusiness_item_width"));
			holder.imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			convertView.setTag(holder);
		}
		
		// An empty or null URL hides the image and drops its drawable, so a recycled row does not
		// keep showing the previous picture.
		if(TextUtils.isEmpty(url)){
			holder.imageView.setVisibility(View.GONE);
			holder.imageView.setImageDrawable(null);
			
		}else{
			// The view is made visible again, because a recycled row may have been hidden by the
			// empty-URL branch.
			holder.imageView.setVisibility(View.VISIBLE);
			
			SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}
			};
			
			ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
	
				@Override
				public void onProgressUpdate(String imageUri, View view,
						int progress, int max) {
				}
			};
			
			// The loader ties the request to this image view, so a new URL for a recycled row
			// takes the place of the earlier request for that view.
			this.imageLoader.displayImage(url,
					holder.imageView, this.displayOptions,
					listener, progressListener);
		}
		
		return convertView;
	}
	
	/**
	 * Only affects rows inflated after the call; rows that already exist keep their width.
	 */
	public void setItemWidth(int width){
		this.itemWidth = width;
	}

}
