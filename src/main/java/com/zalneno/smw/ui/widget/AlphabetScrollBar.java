/*
 * Draws a vertical index of "#" and A–Z, each in an equal slice of the view's height, and reports
 * which letter the finger is on. onMeasure sets the slice height and text size before draw uses
 * them. A down or move touch maps y to a slice, shows that letter in a centered popup and notifies
 * the listener only when the letter changes. Lifting the finger or calling hidePopup dismisses the
 * popup and clears the letter.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

/**
 * 通讯录右侧滚动字母控件
 */
public class AlphabetScrollBar extends View {

	private Paint paint;
	private float textSize = 0;
	private float itemHeight = 0;
	
	private String currentAlphabet = null;
	
	private AlphabetTouchListener listener;
	
	private String[] alphabets = new String[] {
		"#", "A", "B", "C", "D", "E", "F", "G",
		"H", "I", "J", "K", "L", "M", "N", "O", "P",
		"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
	};
	
	private TextView popupText;
	
	private PopupWindow popupWindow;
	
	
	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AlphabetScrollBar(Context context) {
		super(context);
		init(context);
	}
	

	private void init(Context context) {
		paint = new Paint();
		paint.setColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("alphabet_text_color")));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupText = (TextView)inflate.inflate(ResourceHelper.getInstance(context).getLayoutId("alphabet_popup"), null);
		int size = context.getResources().getDimensionPixelSize(ResourceHelper.getInstance(context).getDimenId("alphabet_popup_size"));
		popupWindow = new PopupWindow(popupText, size,
				size);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int width = getMeasuredWidth();

		// Baseline is the slice top plus (itemHeight + textSize) / 2. For example, height 540
		// gives itemHeight 20 and textSize about 14.29, so "#" sits at about 17.14.
		for (int i = 0; i < alphabets.length; i++) {
			canvas.drawText(alphabets[i], width / 2f, itemHeight
					* i + (itemHeight + textSize) / 2, paint);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The 27 entries share the height equally, and the text takes 1/1.4 of each slice.
		itemHeight = (float)getMeasuredHeight() / (float)alphabets.length;
		textSize  = itemHeight / 1.4F;
		paint.setTextSize(textSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(0);
			invalidate();

			// 无需break
		case MotionEvent.ACTION_MOVE:
			// ACTION_DOWN falls through to here, so the first touch also selects a letter and
			// shows the popup.
			selectAt(event.getY());
			popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
			break;

		case MotionEvent.ACTION_UP:
			hidePopup();
			break;
		}

		// Returning true for every event keeps the move and up events coming to this view.
		return true;
	}

	private void selectAt(float y) {
		int height = getMeasuredHeight();
		// A y equal to the height would index slice 27, past the array, so positions outside the
		// view are ignored.
		if (y < 0 || y >= height) {
			return;
		}
		// For example, y = 45 with itemHeight 20 gives slice 2, which is "B".
		int currentSelected = (int)(Math.floor(y / itemHeight));
		String alphabet = alphabets[currentSelected];
		popupText.setText(alphabet);
		setCurrentTouchedAlphabet(alphabet);
		
	}

	private void setCurrentTouchedAlphabet(String alphabet) {
		//若与上次选中的不同
		if (alphabet != null && !alphabet.equals(currentAlphabet)) {
			if (listener != null) {
				listener.onAlphabetTouched(alphabet);
			}
		}
		// Storing null after hidePopup makes the same letter fire again on the next touch.
		currentAlphabet = alphabet;
	}

	public void hidePopup() {
		setBackgroundResource(0);
		popupWindow.dismiss();
		setCurrentTouchedAlphabet(null);
		invalidate();
	}

	public void setListener(AlphabetTouchListener listener) {
		this.listener = listener;
	}

	public interface AlphabetTouchListener {
		public void onAlphabetTouched(String touchedAlphabet);
	}
}
