package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 滚动通知: shows the given texts one after another, each for the still time, the next one
 * sliding in from below while the old one slides out at the top. After the last text it starts
 * again at the first.
 */
public class TextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private String[] resources;
	private int index;
	private long textStillTime = 3000L;
	private final Handler handler = new Handler();
	private final Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			index = (index + 1) % resources.length;
			setText(resources[index]);
			handler.postDelayed(this, textStillTime);
		}
	};

	public TextSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(300);
		return animation;
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(getContext());
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(0xFF333333);
		return textView;
	}

	/**
	 * How long each text stays, in milliseconds; used from the next switch on.
	 */
	public void setTextStillTime(long time) {
		textStillTime = time;
	}

	/**
	 * Replaces the texts and starts again at the first one, shown at once. A single text stays;
	 * null or none empties the view.
	 */
	public void setResources(String[] resources) {
		handler.removeCallbacks(switchTask);
		this.resources = resources;
		index = 0;
		if (resources == null || resources.length == 0) {
			setCurrentText("");
			return;
		}
		setCurrentText(resources[0]);
		if (resources.length > 1) {
			handler.postDelayed(switchTask, textStillTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(switchTask);
		if (resources != null && resources.length > 1) {
			handler.postDelayed(switchTask, textStillTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The switching stops while the view is off screen, so the view is not held by the handler.
		handler.removeCallbacks(switchTask);
		super.onDetachedFromWindow();
	}
}
