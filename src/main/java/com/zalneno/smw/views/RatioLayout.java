/*
 * Sizes its height from its width using a width-to-height ratio. The ratio is read from the first
 * RatioLayout styleable attribute, with 2.27 as the default, and applies only when the width is
 * exact.
 */
package com.zalneno.smw.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.guiyang.R;

public class RatioLayout extends LinearLayout {
    private float ratio = 2.27f;

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        ratio = a.getFloat(0, ratio);
        a.recycle();
    }

    public RatioLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // The ratio is applied to the width inside the padding; for example, 1080 wide with 20
            // padding on each side gives 1040, and 1040 / 2.27 truncates to 458 before vertical
            // padding is added back.
            int height = (int) (width / ratio);
            int h = height + getPaddingBottom() + getPaddingTop();
            measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), h);
        } else {
            // With a width that is not exact there is nothing fixed to derive the height from, so
            // normal LinearLayout measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
