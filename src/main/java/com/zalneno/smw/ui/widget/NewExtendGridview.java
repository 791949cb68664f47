package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height grid with divider lines, ExtendGridview, under the name the service modules'
 * layouts use.
 */
public class NewExtendGridview extends ExtendGridview {

	public NewExtendGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
