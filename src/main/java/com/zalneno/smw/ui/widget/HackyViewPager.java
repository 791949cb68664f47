package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager for the PhotoView pages. A pinch can lift the pointer ViewPager is following, and
 * ViewPager then throws IllegalArgumentException ("pointerIndex out of range") from
 * onInterceptTouchEvent; that event is then not intercepted instead of crashing.
 */
public class HackyViewPager extends ViewPager {

	private static final String TAG = "HackyViewPager";

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, e.getMessage());
			return false;
		}
	}
}
