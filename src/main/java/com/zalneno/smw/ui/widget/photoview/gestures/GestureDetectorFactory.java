/*
 * Picks a detector by the running API level: the single-pointer base class below ECLAIR,
 * MultiPointerGestureDetector below FROYO, and FroyoGestureDetector otherwise. It binds the
 * listener before returning the detector.
 */
package com.zalneno.smw.ui.widget.photoview.gestures;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {
	
	public static GestureDetector2 create(Context context, OnGestureListener listener) {
		GestureDetector2 gestureDetector;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			gestureDetector = new BaseGestureDetector(context);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			gestureDetector = new MultiPointerGestureDetector(context);
		} else {
			gestureDetector = new FroyoGestureDetector(context);
		}

		gestureDetector.setGestureListener(listener);
		
		return gestureDetector;
	}

}
