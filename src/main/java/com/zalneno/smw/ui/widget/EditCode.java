/*
 * A row of one-character EditText boxes for entering a code, built in the attribute constructor
 * from styled values: codeLength boxes with blank divider views between them. Typing into a box
 * moves focus forward through the shared focusIndex. Delete on an empty box moves focus back and
 * clears that earlier box. getVerificationCode joins all the boxes' text in order.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalneno.guiyang.R;
import com.zalneno.smw.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class EditCode extends LinearLayout  implements TextWatcher,View.OnKeyListener{
	private int codeLength;
	private int dividerWidth;
	private int boxSize;
	private float textSize;
	private int textColor=0xff000000;
	private Context context;
	private int inputType=InputType.TYPE_CLASS_NUMBER;
	private LayoutParams boxParams;
	private LayoutParams dividerParams;
	private List<EditText> editTexts = new ArrayList<EditText>();
	private int focusIndex = 0;
	
	
	
	public EditCode(Context context) {
		super(context);
	}
	public EditCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// Attributes are read by index 0 to 4. Their defaults are 6 boxes, divider 20, box size 20
		// for text and 50 for boxes, and number input.
		TypedArray t = context.obtainStyledAttributes(attrs,R.styleable.code);
		codeLength=t.getInteger(0, 6);
		dividerWidth=t.getInteger(1, 20);
		boxSize=t.getInteger(2, 50);
		textSize=t.getFloat(3, 20);
		inputType=t.getInteger(4, InputType.TYPE_CLASS_NUMBER);
		t.recycle();
		// Sizes go through KeyboardUtils.dpToPx. A divider is as tall as a box, so the row keeps
		// one height.
		boxParams=new LayoutParams(KeyboardUtils.dpToPx(context, boxSize), KeyboardUtils.dpToPx(context, boxSize));
		dividerParams=new LayoutParams(KeyboardUtils.dpToPx(context, dividerWidth), KeyboardUtils.dpToPx(context, boxSize));
		buildBoxes();
	}
	
	private void buildBoxes() {
		for(int i=0;i<codeLength;i++){
			EditText editText=new EditText(context);
			editText.setCursorVisible(true);
			editText.setOnKeyListener(this);
			editText.setTextSize(textSize);
			editText.setInputType(inputType);
			editText.setTextColor(textColor);
			editText.setPadding(0, 0, 0, 0);
			// The LengthFilter keeps each box to one character, so a new entry always lands at
			// position 0 of an empty box.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
			editText.addTextChangedListener(this);
			editText.setLayoutParams(boxParams);
			editText.setGravity(Gravity.CENTER);
			editText.setBackgroundResource(R.drawable.shape_edit);
			addView(editText);
			editTexts.add(editText);
			// Dividers go only between boxes, so 6 boxes give 5 dividers and 11 children.
			if(i!=codeLength-1){
				View view=new View(context);
				view.setLayoutParams(dividerParams);
				addView(view);
			}
		}
	}
	
	public void focusLastBox() {
		// This needs codeLength of at least 1, otherwise get(-1) throws.
		editTexts.get(codeLength-1).requestFocus();
	}
	
	public void clearLastFocus() {
		editTexts.get(codeLength-1).clearFocus();
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets touches reach the individual boxes.
		return false;
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A character typed into a box moves focusIndex one step forward unless it already points
		// at the last box. For example, after typing into box 0, focusIndex becomes 1 and box 1
		// takes focus.
		if (start == 0 && count >= 1) {
			if (focusIndex != (editTexts.size() - 1)) {
				focusIndex++;
				editTexts.get(focusIndex+0).requestFocus();
			}
		}
		
	}
	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		EditText etxtTemp = (EditText) v;
		// Delete is handled only when the box is already empty. The ACTION_DOWN check keeps the
		// matching key-up from stepping back a second time.
		if (keyCode == KeyEvent.KEYCODE_DEL && etxtTemp.getText().length() == 0) {
			int event_action = event.getAction();
			if (focusIndex != 0) {
				if (event_action == event.ACTION_DOWN) {
					focusIndex--;
					editTexts.get(focusIndex).requestFocus();
					editTexts.get(focusIndex).setText("");
				}
			}
		}
		// Returning false leaves normal delete handling to the EditText.
		return false;
	}
	
	public String getVerificationCode() {
		// Empty boxes add nothing, so the result can be shorter than codeLength.
		StringBuffer buffer=new StringBuffer();
		for (EditText editTextInput : editTexts) {
			buffer.append(editTextInput.getText().toString());
		}
		return buffer.toString();
	}
	
}
