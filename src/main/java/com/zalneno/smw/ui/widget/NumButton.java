package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 顶部栏按钮: the Button of the top bars (back, edit, publish...). The pages set its text, colours,
 * background, compound drawables and visibility themselves.
 */
@SuppressLint("AppCompatCustomView")
public class NumButton extends Button {

	public NumButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
