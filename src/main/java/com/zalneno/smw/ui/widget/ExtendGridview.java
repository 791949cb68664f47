package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Grid that grows to its full content height, ignores finger moves and can draw divider lines over
 * its items.
 */
public class ExtendGridview extends GridView {
	private float gridLineWidth = 1;
	private int gridMode = 0;
	private int gridColor = 0xFFF1F1F1;
	private Paint gridPaint = new Paint();
	private boolean skipFirstRowBorder;

	public ExtendGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendGridview(Context context) {
		super(context);
	}

	public ExtendGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Measure the grid size
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Generate a noSpec height spec for each grid.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1,
				MeasureSpec.AT_MOST);

		// (1 << 29) - 1 is the largest size a MeasureSpec holds, so AT_MOST with it lets the grid
		// report every row's height, as needed inside a scrolling parent.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Set Grid mode
	 * 
	 * @param mode
	 */
	public void setGridMode(int mode) {
		if (gridMode != mode) {
			// Mode is a bit set: 0 no lines, 1 vertical, 2 horizontal, 3 both.
			if (mode < 0 || mode > 3)
				throw new IllegalArgumentException("Invalid grid mode: " + mode);
			gridMode = mode;
			this.invalidate();
		}
	}

	/**
	 * Set the grid line width
	 * 
	 * @param width
	 */
	public void setGridLineWidth(float width) {
		if (gridLineWidth != width) {
			gridLineWidth = width;
			this.invalidate();
		}
	}

	/**
	 * Set grid color
	 * @param c
	 */
	public void setGridColor(int c) {
		if (gridColor != c) {
			gridColor = c;
			this.invalidate();
		}
	}

	/**
	 * Set if skip to draw the first row top border
	 * 
	 * @param skipFirstRowBorder
	 */
	public void setSkipFirstRowBorder(boolean skipFirstRowBorder) {
		this.skipFirstRowBorder = skipFirstRowBorder;
	}

	/**
	 * Override method, draw border and grid
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (gridMode == 0)
			return;

		int itemCount = getChildCount();
		if (itemCount == 0)
			return;

		int gridWidth = getMeasuredWidth();
		int gridHeight = getMeasuredHeight();

		gridPaint.setColor(gridColor);
		gridPaint.setStrokeWidth(gridLineWidth);

		// Draw vertical line
		if ((gridMode & 1) != 0) {
			// Only one vertical line is drawn, at the horizontal middle.
			float x = gridWidth / 2;
			float y1 = 0;
			float y2 = gridHeight;
			canvas.drawLine(x, y1, x, y2, gridPaint);
		}

		// Draw horizontal line
		if ((gridMode & 2) != 0) {
			// Row count rounds up: 7 items in 3 columns give 3 rows. With a height of 300 the
			// lines fall at 0, 100 and 200.
			int rows = itemCount / getNumColumns();
			if (itemCount % getNumColumns() > 0)
				rows++;

			int gridCellHeight = gridHeight / rows;
			for (int i = skipFirstRowBorder ? 1 : 0; i < rows; i++) {
				float x1 = 0;
				float y1 = gridCellHeight * i;
				float x2 = gridWidth;
				float y2 = y1;

				canvas.drawLine(x1, y1, x2, y2, gridPaint);
			}
		}
	}

	/**
	 * Override method. Disable the finger move event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are consumed here, so the grid never scrolls while taps still reach it.
		if (ev.getAction() == android.view.MotionEvent.ACTION_MOVE)
			return true;
		return super.dispatchTouchEvent(ev);
	}
}
