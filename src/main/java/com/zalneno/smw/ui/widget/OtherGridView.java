package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of the channels not yet chosen, under the DragGrid in the content customising page. It
 * lays out every item (ExtendGridview), so getChildAt(getLastVisiblePosition()) is the last
 * channel.
 */
public class OtherGridView extends ExtendGridview {

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
