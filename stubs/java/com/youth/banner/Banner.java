/*
 * Stand-in for com.youth.banner.Banner of youth5201314 banner 1.4, which no registry serves (only
 * 2.x, another API). A FrameLayout holding a ViewPager of image pages, filled through the
 * ImageLoader, with a row of dots (style 1, circle indicator) at the indicator gravity, auto-play
 * every delay time back to the first page after the last, and a click listener told the page
 * position. Settings take effect at start().
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
	/** Banner style without indicator. */
	private static final int NOT_INDICATOR = 0;

	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<Object> images = new ArrayList<Object>();
	private ImageLoader imageLoader;
	private OnBannerListener listener;
	private int bannerStyle = 1;
	private boolean autoPlay = true;
	private int delayTime = 2000;
	private int indicatorGravity = Gravity.CENTER;

	private final Runnable autoPlayTask = new Runnable() {
		@Override
		public void run() {
			int count = images.size();
			if (count > 1 && autoPlay) {
				// From the last page this goes back to page 0 through setCurrentItem, unlike the
				// library, which keeps scrolling forward into a copy of the first page and then
				// jumps without animation.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
				handler.postDelayed(this, delayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		indicator.setPadding(pad, pad, pad, pad);
		addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	public Banner setBannerStyle(int bannerStyle) {
		this.bannerStyle = bannerStyle;
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setImages(List<?> imageUrls) {
		images.clear();
		if (imageUrls != null) {
			images.addAll(imageUrls);
		}
		return this;
	}

	public Banner isAutoPlay(boolean isAutoPlay) {
		this.autoPlay = isAutoPlay;
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	/** 5 = left, 6 = center, 7 = right, as the library's BannerConfig numbers them. */
	public Banner setIndicatorGravity(int type) {
		switch (type) {
		case 5:
			indicatorGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case 7:
			indicatorGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		default:
			indicatorGravity = Gravity.CENTER;
			break;
		}
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		this.listener = listener;
		return this;
	}

	public Banner start() {
		handler.removeCallbacks(autoPlayTask);
		viewPager.setAdapter(new ImagePagerAdapter());
		buildIndicator();
		selectDot(0);
		if (autoPlay && images.size() > 1) {
			handler.postDelayed(autoPlayTask, delayTime);
		}
		return this;
	}

	/**
	 * Auto-play stops only here in this stub; the library also pauses it while a finger is down
	 * and resumes it when the touch ends.
	 */
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(autoPlayTask);
		super.onDetachedFromWindow();
	}

	private void buildIndicator() {
		indicator.removeAllViews();
		indicator.setGravity(indicatorGravity);
		// Any nonzero style gets the row of dots here, while the library shows a page number or
		// titles for its styles 2 to 5.
		if (bannerStyle == NOT_INDICATOR || images.size() <= 1) {
			indicator.setVisibility(GONE);
			return;
		}
		indicator.setVisibility(VISIBLE);
		int size = dp(6);
		for (int i = 0; i < images.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = size / 2;
			indicator.addView(dot, lp);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
			indicator.getChildAt(i).setBackground(circle);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (imageLoader != null) {
				imageLoader.displayImage(getContext(), images.get(position), imageView);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.OnBannerClick(position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
