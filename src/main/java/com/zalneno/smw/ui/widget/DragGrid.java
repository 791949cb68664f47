package com.zalneno.smw.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zalneno.smw.ui.adapter.SubscribeCategoryAdapter;

/**
 * 可拖动排序的网格: the user's channels in the content customising page. It lays out every cell,
 * for a scrolling page, and has an edit state (startEdit, stopEdit) that it reports to the
 * EditStateChangedListener; while editing the adapter shows the badge on its cells
 * (isNewIconShown), and a long press picks a cell up. The picked cell follows the finger as a
 * floating copy, the channels reorder under it as it passes other cells, and on release the copy
 * settles into its new cell. The first two cells are fixed. The adapter is a
 * SubscribeCategoryAdapter (DragServiceGrid uses its own).
 */
public class DragGrid extends GridView {

	public interface EditStateChangedListener {
		void onEditStateChanged(boolean isEdit);
	}

	/** Cells before this position neither move nor take a dragged cell. */
	private static final int FIXED_COUNT = 2;

	private EditStateChangedListener editStateChangedListener;
	private boolean editing;

	/** Position of the dragged cell now, INVALID_POSITION when none is dragged. */
	private int dragPosition = INVALID_POSITION;
	/** Copy of the dragged cell, drawn at copyLeft/copyTop while dragging and settling. */
	private Bitmap dragBitmap;
	private float copyLeft;
	private float copyTop;
	/** Finger position inside the picked cell, so the copy keeps its place under the finger. */
	private int dragOffsetX;
	private int dragOffsetY;
	private int touchX;
	private int touchY;
	private final Paint copyPaint = new Paint();

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		copyPaint.setAlpha(0xCC);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!editing || position < FIXED_COUNT) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// (1 << 29) - 1 is the largest size a MeasureSpec holds, so AT_MOST with it lays out every row.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setEditStateChangedListener(EditStateChangedListener listener) {
		this.editStateChangedListener = listener;
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * The adapter shows its badge on the cells while the grid is editing.
	 */
	public boolean isNewIconShown() {
		return editing;
	}

	public void startEdit() {
		setEditing(true);
	}

	public void stopEdit() {
		setEditing(false);
	}

	private void setEditing(boolean editing) {
		this.editing = editing;
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
		if (editStateChangedListener != null) {
			editStateChangedListener.onEditStateChanged(editing);
		}
	}

	/**
	 * Moves the item at from to position to in the adapter, which redraws the grid.
	 */
	protected void moveItem(int from, int to) {
		((SubscribeCategoryAdapter) getAdapter()).moveChannel(from, to);
	}

	/**
	 * Tells the adapter whether a cell is being dragged; it marks the cell a drag ended on only
	 * once the drag is over.
	 */
	protected void setDragging(boolean dragging) {
		((SubscribeCategoryAdapter) getAdapter()).setDragging(dragging);
	}

	private void startDrag(View cell, int position) {
		dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(dragBitmap));
		dragOffsetX = touchX - cell.getLeft();
		dragOffsetY = touchY - cell.getTop();
		copyLeft = cell.getLeft();
		copyTop = cell.getTop();
		dragPosition = position;
		cell.setVisibility(INVISIBLE);
		setDragging(true);
		// A scrolling parent must not take the gesture over while a cell is dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			copyLeft = touchX - dragOffsetX;
			copyTop = touchY - dragOffsetY;
			int target = pointToPosition(touchX, touchY);
			if (target != INVALID_POSITION && target >= FIXED_COUNT && target != dragPosition) {
				moveItem(dragPosition, target);
				dragPosition = target;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			// The grid's own touch state is reset, as the long press left it waiting for this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		return true;
	}

	/**
	 * The copy flies into the dragged cell's slot; the adapter then draws the cells as usual.
	 */
	private void stopDrag() {
		// Every cell is laid out (full height), so the slot is a child.
		View slot = getChildAt(dragPosition - getFirstVisiblePosition());
		final float startLeft = copyLeft;
		final float startTop = copyTop;
		final float dx = slot.getLeft() - startLeft;
		final float dy = slot.getTop() - startTop;
		dragPosition = INVALID_POSITION;
		setDragging(false);
		((BaseAdapter) getAdapter()).notifyDataSetChanged();

		ValueAnimator settle = ValueAnimator.ofFloat(0f, 1f);
		settle.setDuration(200);
		settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				copyLeft = startLeft + dx * fraction;
				copyTop = startTop + dy * fraction;
				invalidate();
			}
		});
		settle.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dragBitmap = null;
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
			}
		});
		settle.start();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// The dragged channel's cell stays empty under the floating copy after each reorder.
		if (dragPosition != INVALID_POSITION) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, copyLeft, copyTop, copyPaint);
		}
	}
}
