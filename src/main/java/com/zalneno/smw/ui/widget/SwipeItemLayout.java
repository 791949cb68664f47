package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单行: a row whose first child is its content and whose second child is a menu laid out
 * just right of it. Swiping left slides the content aside and shows the menu. In a RecyclerView
 * whose rows are SwipeItemLayouts, OnSwipeItemTouchListener drives the swipes: a horizontal
 * swipe on a row opens its menu (or closes it), and a touch outside an open menu closes it.
 */
public class SwipeItemLayout extends ViewGroup {

	private final Scroller scroller;

	public SwipeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = getChildAt(0);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int width = content.getMeasuredWidth();
		int height = content.getMeasuredHeight();
		if (getChildCount() > 1) {
			// The menu is as tall as the content and as wide as it asks.
			View menu = getChildAt(1);
			measureChild(menu, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		if (getChildCount() > 1) {
			View menu = getChildAt(1);
			menu.layout(content.getMeasuredWidth(), 0, content.getMeasuredWidth() + menu.getMeasuredWidth(),
					menu.getMeasuredHeight());
		}
	}

	int getMenuWidth() {
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	/**
	 * Shows x pixels of the menu, within 0 and the menu's width.
	 */
	void showMenuPart(int x) {
		scroller.forceFinished(true);
		scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
	}

	void open() {
		slideTo(getMenuWidth());
	}

	void close() {
		slideTo(0);
	}

	private void slideTo(int x) {
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		}
	}

	/**
	 * Drives the swipes of a RecyclerView's SwipeItemLayout rows.
	 */
	public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

		private final int touchSlop;
		/** Row the current gesture went down on, null if that is no SwipeItemLayout. */
		private SwipeItemLayout touchedItem;
		/** Row whose menu is open. */
		private SwipeItemLayout openItem;
		private boolean swiping;
		private float downX;
		private float downY;
		private float lastX;

		public OnSwipeItemTouchListener(Context context) {
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				downY = e.getY();
				lastX = downX;
				swiping = false;
				View child = rv.findChildViewUnder(downX, downY);
				touchedItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
				// A touch anywhere but on the open menu closes it, and the gesture ends there.
				if (openItem != null && (openItem != touchedItem
						|| downX < openItem.getRight() - openItem.getScrollX())) {
					openItem.close();
					openItem = null;
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = e.getX() - downX;
				float dy = e.getY() - downY;
				if (touchedItem != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					swiping = true;
					lastX = e.getX();
					rv.getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
			}
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {
			if (!swiping) {
				return;
			}
			switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE:
				touchedItem.showMenuPart(touchedItem.getScrollX() + (int) (lastX - e.getX()));
				lastX = e.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// More than half of the menu shown opens it, less closes it.
				if (touchedItem.getScrollX() > touchedItem.getMenuWidth() / 2) {
					touchedItem.open();
					openItem = touchedItem;
				} else {
					touchedItem.close();
					if (openItem == touchedItem) {
						openItem = null;
					}
				}
				swiping = false;
				break;
			}
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
	}
}
