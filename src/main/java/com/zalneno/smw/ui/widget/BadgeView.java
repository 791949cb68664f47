package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: a small view on the top-right corner of another view, e.g. a delete icon set as its
 * background. The target is wrapped in a FrameLayout that takes the target's place and layout
 * params in its parent; the badge lies over the target in that frame and starts hidden.
 */
@SuppressLint("AppCompatCustomView")
public class BadgeView extends TextView {

	private boolean shown;

	/**
	 * The target must already be in a parent.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(this);
	}

	/**
	 * Distance of the badge from the target's top and right edges, in pixels.
	 */
	public void setBadgeMargin(int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.topMargin = margin;
		params.rightMargin = margin;
		setLayoutParams(params);
	}

	/**
	 * Shows a hidden badge, hides a shown one.
	 */
	public void toggle() {
		shown = !shown;
		setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * The badge's own state, also before its frame is on screen.
	 */
	@Override
	public boolean isShown() {
		return shown;
	}
}
