package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 标签栏图标: an ImageView that can draw a red dot at its top-right corner, e.g. for unread news
 * on a tab.
 */
@SuppressLint("AppCompatCustomView")
public class NumImageView extends ImageView {

	private boolean showRedBall;
	private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Radius of the dot, 4dp. */
	private final float ballRadius;

	public NumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ballPaint.setColor(Color.RED);
		ballRadius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setShowRedBall(boolean show) {
		showRedBall = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showRedBall) {
			canvas.drawCircle(getWidth() - getPaddingRight() - ballRadius, getPaddingTop() + ballRadius, ballRadius, ballPaint);
		}
	}
}
