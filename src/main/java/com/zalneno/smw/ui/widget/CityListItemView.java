/*
 * A list row that finds its name label and section header by resource name once inflation
 * finishes. Callers then set the name text and colour, show or hide the header, and read or flip a
 * checked flag through Checkable.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

public class CityListItemView extends RelativeLayout implements
		View.OnClickListener, Checkable {  
	private int cityCode;
	private int position;
	private Context context;
	private boolean checked = false;
	private Handler listItemHandler;
	private TextView nameText;
	private TextView headerText;
	private View headerParent;

	public CityListItemView(Context context) {
		super(context);
		this.context = context;
	}

	public CityListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Ids are looked up by name through ResourceHelper at run time. If a name has no matching
		// view, findViewById gives null, and bindName, showHeader or hideHeader would then throw.
		nameText = (TextView) findViewById(ResourceHelper.getInstance(context).getId("friend_name"));
		headerParent = findViewById(ResourceHelper.getInstance(context).getId("friends_item_header_parent"));
		headerText = (TextView) findViewById(ResourceHelper.getInstance(context).getId("friends_item_header_text"));
	}

	public void bindName(CharSequence city,String analCityName) {
		nameText.setText(city);
		// Only the exact string "2" gives the lighter grey 0xffaaaaaa. Any other value, null
		// included, gives 0xff555555, and calling equals on the literal keeps null from throwing.
		if("2".equals(analCityName)){
			nameText.setTextColor(0xffaaaaaa);
		}else{
			nameText.setTextColor(0xff555555);
		}
	}

	public void setNewMessageIconVisible(boolean show) {
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Rows can be reused, so a row shown with a header needs hideHeader before it is bound to an
	 * item without one.
	 */
	public void showHeader(CharSequence header) {
		headerParent.setVisibility(View.VISIBLE);
		headerText.setText(header);
	}

	public void hideHeader() {
		headerParent.setVisibility(View.GONE);
	}

	@Override
	public void setChecked(boolean checked) {
		// The flag is only stored and nothing is redrawn. toggle flips it through this same
		// method.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public void setListItemHandler(Handler handler) {
		this.listItemHandler = handler;
	}

}
