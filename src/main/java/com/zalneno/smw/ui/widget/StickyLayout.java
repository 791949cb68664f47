package com.zalneno.smw.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可折叠头部布局: a vertical LinearLayout whose first child is a header. Pushing the content up
 * folds the header away first; pulling down unfolds it again, but only when the listener gives
 * the gesture up (onGiveUpTouchEvent returns true, e.g. because the list below is at its top).
 * On release the header goes fully open or fully folded, whichever is nearer.
 */
public class StickyLayout extends LinearLayout {

	public interface OnGiveUpTouchEventListener {
		boolean onGiveUpTouchEvent(MotionEvent event);
	}

	private OnGiveUpTouchEventListener onGiveUpTouchEventListener;
	private View header;
	/** The header's laid-out height, taken on the first layout. */
	private int originalHeaderHeight;
	private int headerHeight;
	private float downX;
	private float downY;
	private float lastY;
	private final int touchSlop;
	private ValueAnimator settleAnimator;

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		this.onGiveUpTouchEventListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (header == null && getChildCount() > 0) {
			header = getChildAt(0);
			originalHeaderHeight = header.getMeasuredHeight();
			headerHeight = originalHeaderHeight;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (header == null || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
				return false;
			}
			boolean fold = dy < 0 && headerHeight > 0;
			boolean unfold = dy > 0 && headerHeight < originalHeaderHeight
					&& onGiveUpTouchEventListener != null && onGiveUpTouchEventListener.onGiveUpTouchEvent(ev);
			if (fold || unfold) {
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (settleAnimator != null) {
				settleAnimator.cancel();
			}
			setHeaderHeight(headerHeight + (int) (ev.getY() - lastY));
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle(headerHeight > originalHeaderHeight / 2 ? originalHeaderHeight : 0);
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, Math.min(originalHeaderHeight, height));
		header.getLayoutParams().height = headerHeight;
		header.requestLayout();
	}

	private void settle(int target) {
		if (settleAnimator != null) {
			settleAnimator.cancel();
		}
		ValueAnimator animator = ValueAnimator.ofInt(headerHeight, target);
		settleAnimator = animator;
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
