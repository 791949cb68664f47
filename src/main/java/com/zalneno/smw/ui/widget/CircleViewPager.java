package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播: a ViewPager over a CirclePageAdapter. With n > 1 elements the adapter has n + 2
 * pages: a copy of the last element at page 0, the elements at pages 1..n and a copy of the first
 * at page n + 1. When the pager comes to rest on a copy it jumps, without animation, to the page
 * of the same element, so paging on never ends in either direction. A single element is one page.
 */
public class CircleViewPager extends ViewPager {

	public CircleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE) {
					leaveCopy();
				}
			}
		});
	}

	private void leaveCopy() {
		if (!(getAdapter() instanceof CirclePageAdapter)) {
			return;
		}
		int size = ((CirclePageAdapter<?>) getAdapter()).getElementCount();
		if (size < 2) {
			return;
		}
		int current = getCurrentItem();
		if (current == 0) {
			setCurrentItem(size, false);
		} else if (current == size + 1) {
			setCurrentItem(1, false);
		}
	}

	/**
	 * Index of the shown element in the adapter's elements, e.g. 0 on page 1 and on page n + 1.
	 */
	public int getFixPosition() {
		if (!(getAdapter() instanceof CirclePageAdapter)) {
			return getCurrentItem();
		}
		return ((CirclePageAdapter<?>) getAdapter()).toElementIndex(getCurrentItem());
	}

	/**
	 * Adapter of a CircleViewPager. Positions given to getView and getElement are pager pages;
	 * getElement maps them to the elements. Views removed from the pager are handed back to
	 * getView as convertView. After notifyDataSetChanged every page is built again.
	 */
	public abstract static class CirclePageAdapter<T> extends PagerAdapter {

		private List<T> elements;
		private final List<View> recycledViews = new ArrayList<View>();

		/**
		 * The list is kept, not copied; call notifyDataSetChanged after changing it.
		 */
		public void setElements(List<T> elements) {
			this.elements = elements;
		}

		public T getElement(int position) {
			return elements.get(toElementIndex(position));
		}

		int getElementCount() {
			return elements == null ? 0 : elements.size();
		}

		int toElementIndex(int position) {
			int size = getElementCount();
			if (size < 2) {
				return 0;
			}
			// With 3 elements: page 0 -> 2, pages 1..3 -> 0..2, page 4 -> 0.
			return (position - 1 + size) % size;
		}

		@Override
		public int getCount() {
			int size = getElementCount();
			return size > 1 ? size + 2 : size;
		}

		public abstract View getView(int position, View convertView, ViewGroup parent);

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
			View view = getView(position, convertView, container);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
			recycledViews.add((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
