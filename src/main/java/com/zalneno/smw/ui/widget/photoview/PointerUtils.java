package com.zalneno.smw.ui.widget.photoview;

import android.view.MotionEvent;

public class PointerUtils {

	/**
	 * Pointer index carried by an ACTION_POINTER_DOWN or ACTION_POINTER_UP action, e.g. 1 when the
	 * second finger goes down or up.
	 */
	public static int getPointerIndex(int action) {
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
