package com.zalneno.smw.ui.widget;

import android.view.View;
import android.widget.TextView;

/**
 * 标题栏: TopBarHolder over an included top bar, with the setter names of the pages written
 * against TitleView.
 */
public class TitleView extends TopBarHolder {

	public TitleView(View parent) {
		super(parent);
	}

	public void setLeftButtonImage(int resId) {
		setLeftBackground(resId);
	}

	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setRightButtonVisible(boolean visible) {
		setRightVisible(visible);
	}

	/**
	 * The same listener serves both buttons; it tells them apart with getLeftButton and
	 * getRightButton.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		setLeftClickListener(listener);
		setRightClickListener(listener);
	}

	public TextView getTitleTextView() {
		return getTitleText();
	}
}
