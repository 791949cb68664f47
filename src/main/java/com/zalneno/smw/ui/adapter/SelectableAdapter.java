/*
 * Abstract BaseAdapter that keeps one protected checked flag for subclasses, set through
 * setChecked.
 */
package com.zalneno.smw.ui.adapter;

import android.widget.BaseAdapter;

public abstract class SelectableAdapter extends BaseAdapter {

	protected boolean checked;
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
