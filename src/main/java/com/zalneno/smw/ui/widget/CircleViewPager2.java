package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Carousel pager over a plain adapter: moveRight turns one page on, and from the last page back
 * to the first.
 */
public class CircleViewPager2 extends ViewPager {

	public CircleViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs an adapter with at least one page; with 4 pages, page 3 goes to 0.
	 */
	public void moveRight() {
		setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
	}
}
