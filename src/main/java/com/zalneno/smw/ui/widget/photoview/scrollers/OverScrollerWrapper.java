/*
 * Adapts OverScroller to the AbstractScroller methods. It passes overX and overY through, so a
 * fling can travel past its bounds by up to those amounts.
 */
package com.zalneno.smw.ui.widget.photoview.scrollers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerWrapper extends AbstractScroller {

	/**
	 * When true, the next computeScrollOffset runs the scroller once extra before the call whose
	 * result is returned, then clears the flag.
	 */
	private boolean needsFlush = false;
	/**
	 * Protected so subclasses can call the OverScroller directly.
	 */
	protected final OverScroller scroller;

	public OverScrollerWrapper(Context context) {
		scroller = new OverScroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		if (needsFlush) {
			scroller.computeScrollOffset();
			needsFlush = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY, overX, overY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
