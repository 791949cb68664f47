/*
 * OverScroller wrapper whose computeScrollOffset goes straight to the scroller, without the
 * parent's extra first call after the flush flag.
 */
package com.zalneno.smw.ui.widget.photoview.scrollers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IcsOverScroller extends OverScrollerWrapper {

	public IcsOverScroller(Context context) {
		super(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
}
