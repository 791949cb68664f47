package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Full-height picture grid inside a list row. A tap on the grid's blank part (between or after
 * the pictures) goes to the OnTouchBlankPositionListener, so the row can act on it as if the row
 * itself had been tapped.
 */
public class ExtendPhotoGridView extends ExtendGridview {

	public interface OnTouchBlankPositionListener {
		void onTouchBlankPosition(MotionEvent event);
	}

	private OnTouchBlankPositionListener onTouchBlankPositionListener;
	/** Whether the current gesture went down on the blank part. */
	private boolean blankTouch;

	public ExtendPhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		this.onTouchBlankPositionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture is judged where it goes down, so a press on a picture stays with the grid.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			blankTouch = onTouchBlankPositionListener != null
					&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION;
		}
		if (blankTouch) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				onTouchBlankPositionListener.onTouchBlankPosition(event);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
