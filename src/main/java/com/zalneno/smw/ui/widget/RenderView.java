package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 帧渲染视图: the pull-to-refresh library's RenderView under this package's name. CircleView and
 * the guide pages draw in drawContent and use its startRendering, stopRendering and getDelayTime.
 */
public abstract class RenderView extends com.handmark.pulltorefresh.library.internal.RenderView {

	public RenderView(Context context) {
		super(context);
	}

	public RenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
