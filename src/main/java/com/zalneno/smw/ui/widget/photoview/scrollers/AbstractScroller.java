package com.zalneno.smw.ui.widget.photoview.scrollers;

import android.content.Context;
import android.os.Build;

/**
 * A fling scroller: fling starts it, and while computeScrollOffset returns true getCurrX/getCurrY
 * give the position of the current frame.
 */
public abstract class AbstractScroller {

	/**
	 * Picks an implementation by API level: below 9 LegacyScroller (no OverScroller), 9 to 13
	 * OverScrollerWrapper, 14 and up IcsOverScroller.
	 */
	public static AbstractScroller getScroller(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return new LegacyScroller(context);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new OverScrollerWrapper(context);
		} else {
			return new IcsOverScroller(context);
		}
	}

	public abstract boolean computeScrollOffset();

	public abstract void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract boolean isFinished();

	public abstract int getCurrX();

	public abstract int getCurrY();
}
