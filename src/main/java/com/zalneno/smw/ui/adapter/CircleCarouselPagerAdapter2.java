/*
 * Shows service-group banners as ViewPager pages and keeps one ImageView per position in an array,
 * so a page that scrolls away and comes back reuses its view and loaded image. setAdItems, or
 * notifyDataSetChanged after the list changes, must size that array before the pager asks for
 * pages. Each view carries its item as a tag, and a position's view is rebuilt only when the item
 * there no longer equals that tag. Clicks go to a listener from ServiceClickHandler built from the
 * host fragment, the item, the from value and "banner".
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Arrays;
import java.util.List;

/**
 * 缓存
 */
public class CircleCarouselPagerAdapter2 extends PagerAdapter{
	private Context context = null;
	private BaseFragment currentFragment = null;
	private DisplayImageOptions options = null;
	private ImageView[] views;
	private ImageView currentTask;
	private List<QueryServiceGroupResponse.GroupResponse> items;
	String from;

	public CircleCarouselPagerAdapter2(BaseFragment fragment, String from) {
		this.from = from;
		currentFragment = fragment;
		context = currentFragment.getActivity();
		initDisplayImageOptions();
	}

	public void setAdItems(List<QueryServiceGroupResponse.GroupResponse> items) {
		this.items = items;
		// With a null or empty list the array is left as it was, so old views stay cached until a
		// later non-empty list resizes it.
		int size = getCount();
		if (size > 0) {
			views = resizeViews(size);
		}
	}

	private ImageView[] resizeViews(int size) {
		// Arrays.copyOf keeps the cached views at positions that remain and pads new positions
		// with null; going from 5 items to 3 drops the views at positions 3 and 4.
		return views != null ? Arrays.copyOf(views, size)
				: new ImageView[size];
	}

	public void cancel() {
		if (currentTask != null) {
			ImageLoader.getInstance().cancelDisplayTask(currentTask);
		}
		// Also cancels pending loads for every cached view, not just one.
		if (views != null) {
			for (ImageView view : views) {
				if (view != null) {
					ImageLoader.getInstance().cancelDisplayTask(view);
				}
			}
		}
	}

	private void initDisplayImageOptions() {
		// getActivity returns null when the fragment is not attached; options then stays null.
		if(context == null)
			return;
		
		Drawable drawable = DeviceUtils.getSplashBackground(context);
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(drawable)
		.showImageOnLoading(drawable)
		.showImageOnFail(drawable)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		QueryServiceGroupResponse.GroupResponse qr = getItem(position);
		// Needs views to hold at least position + 1 slots. The cached view is reused only if its
		// tag equals the current item, so a changed item at the same position gets a new view.
		if (views[position] == null || views[position].getTag() == null||!views[position].getTag().equals(qr)) {
			views[position] = createImageView(qr);
		}
		container.addView(views[position]);
		return views[position];
	}

	private ImageView createImageView(final QueryServiceGroupResponse.GroupResponse qr) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String url = qr.contentImage;
		// With no contentImage no load starts, and the view stays without a picture.
		if (url != null) {
			url = ServerConfig.baseUrl + "image/get" + url;
			ImageLoader.getInstance().displayImage(url, imageView, options, null);
		}
		imageView.setOnClickListener(ServiceClickHandler.createClickListener(currentFragment, qr, from, "banner"));
		// The tag is what instantiateItem compares against the current item to decide on reuse.
		imageView.setTag(qr);
		return imageView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int size = getCount();
		// The array is resized only when its length differs, so a same-size change keeps every
		// view and relies on the tag check to rebuild changed positions.
		if (size > 0 && (views == null || views.length != size)) {
			views = resizeViews(size);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the views array, so instantiateItem can add it again later.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public QueryServiceGroupResponse.GroupResponse getItem(int position) {
		// Throws if items is null or the position is out of range.
		return items.get(position);
	}
}
