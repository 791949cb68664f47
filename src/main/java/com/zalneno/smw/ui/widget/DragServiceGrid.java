package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalneno.smw.ui.adapter.DragServiceAdapter;

/**
 * 我的应用: the user's service groups. A DragGrid (edit state, long-press reordering, first two
 * cells fixed) over a DragServiceAdapter, with the edit-mode names the service pages use.
 */
public class DragServiceGrid extends DragGrid {

	public DragServiceGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startEditMode() {
		startEdit();
	}

	/**
	 * Leaves edit mode; false when the grid was not in it, so Back can close the page instead.
	 */
	public boolean exitEditMode() {
		if (!isEditing()) {
			return false;
		}
		stopEdit();
		return true;
	}

	public boolean isEditMode() {
		return isEditing();
	}

	/**
	 * The adapter draws the cells editable (border and badge) while this is true.
	 */
	public boolean isEditable() {
		return isEditing();
	}

	@Override
	protected void moveItem(int from, int to) {
		((DragServiceAdapter) getAdapter()).moveItem(from, to);
	}

	@Override
	protected void setDragging(boolean dragging) {
		((DragServiceAdapter) getAdapter()).setSuppressSelect(dragging);
	}
}
