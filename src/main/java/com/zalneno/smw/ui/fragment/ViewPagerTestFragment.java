/*
 * Test screen that fills two ViewPagers with ten pages each, each page listing five random
 * five-character strings. createAdapter2 builds one ArrayAdapter of strings per page.
 * ListPagerAdapter copies an adapter's rows into an inflated layout when its page is first needed,
 * and caches that view by position so it is built only once.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTestFragment extends BaseFragment {
	View root;
	ViewPager pager1;
	ViewPager pager2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResourceHelper.getInstance(getActivity()).getLayout("viewpager_test"), container,
				false);
		pager1 = (ViewPager) root.findViewById(ResourceHelper.getInstance(getActivity()).getId("pager1"));
		pager2 = (ViewPager) root.findViewById(ResourceHelper.getInstance(getActivity()).getId("pager2"));

		// Only the first character of each word is used, so the array serves as a pool of ten
		// characters.
		String[] words = new String[] { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

		pager1.setAdapter(createAdapter2(words));
		// Each pager gets its own call, so the two show different random strings.
		pager2.setAdapter(createAdapter2(words));

		return root;
	}

	private PagerAdapter createAdapter2(String[] words) {
		// With the ten words this makes ten adapters of five strings each. Each character comes
		// from Math.random()*10, truncated to an index from 0 to 9.
		List<ArrayAdapter<String>> adapterList = new ArrayList<ArrayAdapter<String>>(words.length);
		for (int i = 0; i < words.length; i++) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1);
			for (int j = 0; j < 5; j++) {
				char[] chars = new char[5];
				for (int k = 0; k < chars.length; k++) {
					chars[k] = words[(int) (Math.random() * words.length)].charAt(0);
				}
				adapter.add(new String(chars));
			}
			adapterList.add(adapter);
		}
		return new ListPagerAdapter(adapterList);
	}

	private class ListPagerAdapter extends PagerAdapter {
		List<ArrayAdapter<String>> adapters;
		/**
		 * Page views by position: null until first instantiated, and kept after destroyItem.
		 */
		View[] views;

		public ListPagerAdapter(List<ArrayAdapter<String>> adapters) {
			this.adapters = adapters;
			views = new View[adapters.size()];
		}

		@Override
		public int getCount() {
			return adapters.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the pager but stays in views, so instantiateItem can add it again
			// without inflating.
			View view = views[position];
			if (view != null) {
				container.removeView(view);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 确保View只被Create一次
			if (views[position] == null) {
				View content = View.inflate(getActivity(), ResourceHelper
						.getInstance(getActivity()).getLayout("active_sub_fragment"), null);

				LinearLayout listContent = (LinearLayout) content.findViewById(ResourceHelper
						.getInstance(getActivity()).getId("listview"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// 把adapter中的View放到里边去
				ArrayAdapter<String> adapter = adapters.get(position);
				for (int i = 0; i < adapter.getCount(); i++) {
					// A null convertView makes the adapter build a fresh row. The rows go into a
					// LinearLayout, so all of them are created up front rather than recycled.
					View item = adapter.getView(i, null, listContent);
					item.setLayoutParams(params);
					listContent.addView(item);
				}

				views[position] = content;
			}
			// Runs for cached and new views alike, so it relies on destroyItem having removed the
			// view before it is added again.
			container.addView(views[position]);
			return views[position];
		}
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}
}
