/*
 * Shows an array of image paths as a list of fixed-size ImageViews and opens a full-screen
 * multi-touch viewer when one is tapped. getView reuses rows through a ViewHolder kept in the view
 * tag, loads each image with Universal Image Loader from the server's image base URL, and hides
 * the view when the path is empty. setItemWidth has to be called before rows are first inflated,
 * because the width is applied only when a row is created. A tap replaces the activity's
 * fragment_container with MultilTouchImageFragment on the back stack, passing the whole array and
 * the tapped index.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.fragment.MultilTouchImageFragment;
import com.zalneno.smw.utils.BitmapUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryImageAdapter extends BaseAdapter{
	private Context context;
	private String[] urls;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private int itemWidth;
	public GalleryImageAdapter(Context context,String[] urls){
		this.context=context;
		this.urls=urls;
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))
				.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))
				.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))
				.cacheInMemory(true) // default = false
				.cacheOnDisk(true) // default = false
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565) // default is ARGB_8888
				.build();
	}

	@Override
	public int getCount() {
		// The array must be non-null; its length is the row count.
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		String url = urls[position];
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("gallery_list_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(ResourceHelper.getInstance(context).getViewId("gallery_item_img"));

			//设置图片的尺寸
			int width = itemWidth;
			// The width is read only here, when the row is inflated, so a later setItemWidth does
			// not resize rows that already exist; the height comes from a dimension resource.
			int height = (int) context.getResources().
					getDimension(ResourceHelper.getInstance(context).getDimenId("citybusiness_item_width"));
			viewHolder.image.setLayoutParams(new AbsListView.LayoutParams(width, height));
			convertView.setTag(viewHolder);
		}

		// An empty path hides the view and clears its drawable, so a recycled row does not show
		// the previous picture.
		if (TextUtils.isEmpty(url)) {
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.image.setImageDrawable(null);
		} else {
			viewHolder.image.setVisibility(View.VISIBLE);
			// A new listener is set on every bind, so a recycled view always opens the viewer at
			// its current position.
			viewHolder.image.setOnClickListener(new ImageClickListener(BitmapUtils.getLargeIconUrl(context, url), position, urls));
			imageLoader.displayImage(ServerConfig.getBaseImageUrl() + url,
					viewHolder.image, displayOptions, null);
		}

		return convertView;
	}

	public void setItemWidth(int width) {
		this.itemWidth = width;
	}

	/**
	 * Keeps the array and the index captured when the row was bound.
	 */
	class ImageClickListener implements View.OnClickListener {

		private String url;
		private String[] urls;
		private int position;

		public ImageClickListener(String url, int position, String[] urls) {
			this.url = url;
			this.position = position;
			this.urls = urls;
		}

		@Override
		public void onClick(View v) {
			// Requires the adapter's context to be a FragmentActivity. commitAllowingStateLoss
			// lets the transaction go through even after the activity's state has been saved, but
			// the change may then be lost when the activity is restored.
			FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("MultiView");
			ft.replace(ResourceHelper.getInstance(context).getViewId("fragment_container"), new MultilTouchImageFragment(urls, position));
			ft.commitAllowingStateLoss();
		}
	}
	
	class ViewHolder {
		private ImageView image;
	}

}
