package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * 滚轮选择器: a vertical wheel of texts. The focused item sits in the middle row between two
 * divider lines, in the focused colour; visibleItemCount rows are shown. Dragging or flinging
 * turns the wheel, and it always comes to rest with an item in the middle row. Sizes are pixels.
 */
public class ItemPicker extends View {

	private String[] displayValues = new String[0];
	private int visibleItemCount = 5;
	private int verticalPadding;
	private int textColor = 0xFF777777;
	private int focusedItemColor = 0xFF333333;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint();

	/** Scroll position in items: 0 puts the first item in the middle row, 1.5 is half way past the second. */
	private float offset;
	private float lastY;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	public ItemPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		dividerPaint.setColor(0xFFCCCCCC);
		dividerPaint.setStrokeWidth(1);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setDisplayValues(String[] values) {
		displayValues = values;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItemCount(int count) {
		visibleItemCount = count;
		requestLayout();
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	/**
	 * Space above and below the text of each row.
	 */
	public void setVerticalPadding(int padding) {
		verticalPadding = padding;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setFocusedItemColor(int color) {
		focusedItemColor = color;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerPaint.setColor(color);
		invalidate();
	}

	public void setDividerWidth(float width) {
		dividerPaint.setStrokeWidth(width);
		invalidate();
	}

	/**
	 * Turns the wheel to the first item equal to value; an unknown value leaves it where it is.
	 */
	public void setFocusedItem(String value) {
		for (int i = 0; i < displayValues.length; i++) {
			if (displayValues[i].equals(value)) {
				setFocusedItemPosition(i);
				return;
			}
		}
	}

	public void setFocusedItemPosition(int position) {
		scroller.forceFinished(true);
		offset = position;
		invalidate();
	}

	/**
	 * The item nearest the middle row, null when there are no items.
	 */
	public String getSelectedItem() {
		if (displayValues.length == 0) {
			return null;
		}
		return displayValues[focusedIndex()];
	}

	private int focusedIndex() {
		return Math.max(0, Math.min(displayValues.length - 1, Math.round(offset)));
	}

	private int getItemHeight() {
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		return metrics.descent - metrics.ascent + 2 * verticalPadding;
	}

	private float maxOffset() {
		return Math.max(0, displayValues.length - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = 0;
		for (String value : displayValues) {
			textWidth = Math.max(textWidth, (int) Math.ceil(textPaint.measureText(value)));
		}
		int width = resolveSize(textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(getItemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Moves a baseline from the row's middle so the text is centred in the row.
		float baselineShift = -(metrics.ascent + metrics.descent) / 2;
		int focused = focusedIndex();
		int first = Math.max(0, (int) Math.floor(offset - visibleItemCount / 2f) - 1);
		int last = Math.min(displayValues.length - 1, (int) Math.ceil(offset + visibleItemCount / 2f) + 1);
		for (int i = first; i <= last; i++) {
			float rowCenter = centerY + (i - offset) * itemHeight;
			textPaint.setColor(i == focused ? focusedItemColor : textColor);
			canvas.drawText(displayValues[i], centerX, rowCenter + baselineShift, textPaint);
		}
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, dividerPaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up brings later items into the middle.
			offset += (lastY - event.getY()) / itemHeight;
			offset = Math.max(0, Math.min(maxOffset(), offset));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(0, (int) (offset * itemHeight), 0, (int) -velocity, 0, 0, 0, (int) (maxOffset() * itemHeight));
			} else {
				settle();
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Turns the wheel to the nearest item.
	 */
	private void settle() {
		int itemHeight = getItemHeight();
		int from = (int) (offset * itemHeight);
		scroller.startScroll(0, from, 0, focusedIndex() * itemHeight - from);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = (float) scroller.getCurrY() / getItemHeight();
			if (scroller.isFinished() && offset != focusedIndex()) {
				// A fling ends anywhere; the wheel then settles on an item.
				settle();
			}
			invalidate();
		}
	}
}
