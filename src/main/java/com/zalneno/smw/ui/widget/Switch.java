package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关: the platform's two-state switch, read through CompoundButton's setChecked and
 * OnCheckedChangeListener.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
