/*
 * Feeds a FragmentPagerAdapter with exactly two fragments, the information page at position 0 and
 * the question list at position 1. The array caches them so that callers who ask for a position
 * get the fragment that is really attached. getItem fills a slot lazily, and instantiateItem
 * overwrites the slot with whatever the FragmentManager hands back.
 */
package com.zalneno.smw.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalneno.smw.ui.fragment.QuestionListFragment;
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;

/**
 * “微声音”页的两页：第 0 页资讯（VoiceInformationFragment），第 1 页问答（QuestionListFragment）。
 * 每页只创建一次，getItem 总是返回同一个实例，切换城市时调用方借此刷新两页。
 */
public class MyVoicePagerAdapter extends FragmentPagerAdapter {

	private final Fragment[] pages = new Fragment[2];

	public MyVoicePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 creates the question list, and a position outside 0..1 fails
		// on the array index.
		if (pages[position] == null) {
			pages[position] = position == 0 ? new VoiceInformationFragment() : new QuestionListFragment();
		}
		return pages[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After the host is recreated, the FragmentManager may restore an existing fragment by tag
		// without calling getItem, so the slot is replaced with the attached instance.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		pages[position] = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return pages.length;
	}
}
