/*
 * Supplies a ViewPager with pages that the caller has already built, so paging only attaches and
 * detaches views and never creates them. Each page object handed to the pager is the View itself.
 */
package com.zalneno.smw.service.module.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * SixtyView 的翻页适配器：每页就是调用方给出的一个现成 View（推荐页、服务页）。
 */
public class SixtyViewPagerAdapter extends PagerAdapter {

	private List<View> pages;

	public SixtyViewPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page View itself, so a view matches its key
		// only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view from the pager, while the list still holds it, so the same
		// instance can be added again when the user pages back.
		container.removeView((View) object);
	}
}
