/*
 * Shows the images of an image article as zoomable PhotoView pages and keeps the first page's
 * loaded bitmap for sharing. setImgItem swaps the list and forgets the old bitmap. instantiateItem
 * creates a new PhotoView for each page and starts its load. When page 0 finishes loading, it
 * stores the bitmap that getSharedBitmap returns.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalneno.smw.business.voice.vo.ImageArticleDetailItemVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.widget.photoview.PhotoView;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class VoiceInfoImageArticlePagerAdapter extends PagerAdapter {
	private List<ImageArticleDetailItemVo> imgItem = null;
	private DisplayImageOptions options = null;
	private Context context = null;
	private Bitmap firstBitmap = null;

	public VoiceInfoImageArticlePagerAdapter(Context context) {
		this.context = context;
		initDisplayImageOptions();
	}

	public List<ImageArticleDetailItemVo> getImgItem() {
		return imgItem;
	}

	public void setImgItem(List<ImageArticleDetailItemVo> imgItem) {
		this.imgItem = imgItem;
		// Cleared so a bitmap from the previous article is never returned for the new one. It
		// stays null until page 0 of the new list has finished loading.
		this.firstBitmap = null;
	}

	private void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId( AppConfig.loadingIconKey+"_190"))
				.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId( AppConfig.defaultLoadImageKey))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

	}

	@Override
	public int getCount() {
		if (imgItem != null) {
			return imgItem.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// instantiateItem can return null, so anything that is not a View is ignored here.
		if (object!=null&&object instanceof View) {
			((ViewPager) container).removeView((View)object);
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		PhotoView imageView = null;
		// With a null or empty list, no view is created and null is returned.
		if (imgItem != null && !imgItem.isEmpty()) {
			imageView = new PhotoView(context);
			String imageUrl = imgItem.get(position).getImgUrl();
			ImageLoader.getInstance().displayImage(imageUrl, imageView, this.options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// 记录第一张图片, 供分享使用
					if (position == 0) {
						// Only page 0 records its bitmap. Loads on later pages leave firstBitmap
						// untouched.
						firstBitmap = loadedImage;
					}
				}
			});

			((ViewPager) container).addView(imageView);
		}
		return imageView;
	}
	
	public Bitmap getSharedBitmap() {
		return firstBitmap;
	}

}
