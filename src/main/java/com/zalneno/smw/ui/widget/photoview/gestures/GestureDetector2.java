/*
 * Contract for detectors that take MotionEvents through onTouchEvent and report the gestures they
 * find to the listener set on them.
 */
package com.zalneno.smw.ui.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector2 {

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract boolean isScaling();

	public abstract void setGestureListener(OnGestureListener listener);

}
