/*
 * Draws a range of text over a rounded rectangle in its own background and text colors. getSize
 * reserves the text's measured width, and draw fills exactly that width from line top to bottom,
 * then draws the text on top.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角文本背景
 *
 */
public class RoundedBackgroundSpan extends ReplacementSpan{

	private int backgroundColor = 0;
	private int textColor = 0;
	
	/**
	 * Radius in pixels; it is the same on every screen density.
	 */
	private static int CORNER_RADIUS = 8;
	
	public RoundedBackgroundSpan(Context context,int textcolor,int backcolor){
		super();
		
		// Both arguments are color resource ids, resolved to color values once here.
		backgroundColor = context.getResources().getColor(backcolor);
		textColor = context.getResources().getColor(textcolor);
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		RectF rect = new RectF(x, top, x + measureText(paint, text, start, end), bottom);

		// The background is painted first and the text after it, so the text stays on top; both
		// change the shared paint's color.
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);

		paint.setColor(textColor);
		canvas.drawText(text, start, end, x, y, paint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// Leaves fm untouched, so the line keeps the height of the surrounding text.
		return Math.round(paint.measureText(text, start, end));
	}

	private float measureText(Paint paint, CharSequence text, int start,
			int end) {
		return paint.measureText(text, start, end);
	}
}
