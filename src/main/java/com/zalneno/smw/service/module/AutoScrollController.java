/*
 * Rotates a vertical stack of page views inside a ScrollView, showing one page-height window at a
 * time and sliding to the next page on a timer. Pages are queued with addPage and then shown in
 * one of two ways: attachPages waits for each page's first layout, or showPages is followed by
 * setItemHeight. Both paths post the first wait message 5 s later. One Handler runs a wait,
 * scroll, wait cycle, and when the last page is showing it moves that page to the front so the
 * loop continues.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollController implements View.OnLayoutChangeListener {
	List<View> pages = new ArrayList<View>();
	ScrollView scrollView;
	LinearLayout container;
	Context context;
	int itemHeight;
	float ratio;
	/**
	 * Once this is set, onLayoutChange returns at once, so the relayout caused by its own
	 * setLayoutParams calls does not measure the pages again.
	 */
	boolean laidOut;
	boolean scrolling;
	int pageIndex;
	int scrollStep;
	int[] itemHeights;
	/**
	 * Checked first in every handler message; while true, each message returns without posting
	 * another, so the timer chain ends.
	 */
	boolean paused = false;

	public AutoScrollController(View hostView) {
		context = hostView.getContext();
		ResourceHelper res = ResourceHelper.getInstance(context);
		scrollView = (ScrollView) hostView.findViewById(res.getViewId("sv_content"));
		container = (LinearLayout) hostView.findViewById(res.getViewId("ll_container"));
	}
	
	public LinearLayout getContainer() {
		return container;
	}

	public void addPage(View page) {
		pages.add(page);
	}

	/**
	 * Leaves scrolling false so that the next setItemHeight starts a fresh cycle.
	 */
	public void clearPages(){
		paused = true;
		scrolling = false;
		pages.clear();
		container.removeAllViews();
	}
	
	/**
	 * Adds pages without layout listeners and marks them as already measured, so scrolling starts
	 * only when setItemHeight is called.
	 */
	public void showPages() {
		laidOut = true; 
		for (int i = 0; i < pages.size(); i++) {
			View page = pages.get(i);
			container.addView(page);
		}
	}

	/**
	 * Every slot of itemHeights starts at 0, and onLayoutChange fills one as each page reports its
	 * first layout.
	 */
	public void attachPages() {
		laidOut = false;
		itemHeights = new int[pages.size()];
		for (int i = 0; i < itemHeights.length; i++) {
			View page = pages.get(i);
			if (page == null) {
				continue;
			}
			page.addOnLayoutChangeListener(this);
			container.addView(page);
		}
		container.invalidate();
		container.requestLayout();
	}

	public void setItemHeight(int height) {
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View item = container.getChildAt(i);
			ViewGroup.LayoutParams lp = item.getLayoutParams();
			lp.height = height;
			item.setLayoutParams(lp);
		}
		itemHeight = height;
		ratio = itemHeight / 0.5f;
		if (!scrolling) {
			paused = false;
			scrolling = true;
			// Removing all three message kinds first keeps a single timer chain running even if an
			// earlier one was still pending.
			handler.removeMessages(Message_Wait);
			handler.removeMessages(Message_Reset);
			handler.removeMessages(Message_Scroll);
			handler.sendEmptyMessageDelayed(Message_Wait, 5000);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (laidOut)
			return;

		int index = pages.indexOf(v);
		// A page counts as measured only once its slot holds a positive height.
		itemHeights[index] = bottom - top;
		int count = 0;
		int maxHeight = -1;
		for (int i = 0; i < itemHeights.length; i++) {
			if (itemHeights[i] > 0) {
				count++;
				maxHeight = Math.max(maxHeight, itemHeights[i]);
			}
		}

		// once every page has been measured, give all of them the tallest height
		if (count == itemHeights.length) {
			laidOut = true;
			// Example: heights 300, 420 and 380 give itemHeight 420. Every page and the scroll
			// view get height 420, so exactly one page fits the window.
			itemHeight = maxHeight;
			ratio = itemHeight / 0.5f;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
			for (int i = 0; i < count; i++) {
				View page = pages.get(i);
				page.removeOnLayoutChangeListener(this);
				page.setLayoutParams(lp);
			}
			scrollView.setLayoutParams(lp);
			if (!scrolling) {
				scrolling = true;
				handler.removeMessages(Message_Wait);
				handler.removeMessages(Message_Reset);
				handler.removeMessages(Message_Scroll);
				handler.sendEmptyMessageDelayed(Message_Wait, 5000);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (paused) {
				return;
			}
			int size = pages.size();
			switch (msg.what) {
			case Message_Wait: {
				if (size <= 1) {
					return;
				}
				// When the last page is visible there is nothing below it to scroll to, so the
				// reset step rotates the list instead.
				if (pageIndex == size - 1) {
					handler.sendEmptyMessage(Message_Reset);
				} else {
					// Snaps to the exact page boundary before scrolling, because the 12 rounded
					// steps may not add up to a full page.
					scrollView.scrollTo(0, itemHeight * pageIndex);
					scrollStep = 0;
					handler.sendEmptyMessage(Message_Scroll);
				}
			}
				break;
			case Message_Reset: {
				if (size <= 1) {
					return;
				}
				// move the last page to the front and restart from the top
				View lastView = pages.remove(size - 1);
				pages.add(0, lastView);
				container.removeView(lastView);
				container.addView(lastView, 0);
				scrollView.invalidate();
				lastView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				lastView.getLayoutParams().height = itemHeight;
				// Example with pages A, B, C: after C is shown the list becomes C, A, B and the
				// view jumps to C at the top, so the next scroll reaches A.
				pageIndex = 0;
				scrollView.scrollTo(0, 0);
				scrollStep = 0;
				handler.sendEmptyMessage(Message_Scroll);
			}
				break;
			case Message_Scroll: {
				if (pages.size() <= 1) {
					return;
				}
				// Twelve steps of 40 ms give about half a second of motion, followed by a 4.5 s
				// pause before the next page.
				if (scrollStep == 12) {
					pageIndex++;
					handler.sendEmptyMessageDelayed(Message_Wait, 4500);
				} else {
					// Each step moves 40/500 of a page, rounded to the nearest pixel. For
					// itemHeight 500 that is 40 px, or 480 px over 12 steps, and the next wait
					// message's snap covers the last 20 px.
					int distance = (int) (40f * itemHeight / 500f+0.5f);
					scrollView.scrollBy(0, distance);
					scrollStep++;
					handler.sendEmptyMessageDelayed(Message_Scroll, 40);
				}
			}
				break;
			}
		}
	};

	private final static int Message_Wait = 1;
	private final static int Message_Reset = 2;
	private final static int Message_Scroll = 3;

}
