/*
 * Builds a full-screen popup from the profile_change_photo layout with three clickable rows
 * (close, capture, select) that all report to the single click listener passed in, so the caller
 * tells them apart by the clicked view. The constructor inflates the layout, sizes the window,
 * sets the content and only then finds the rows and labels, so setTextColor works once
 * construction returns.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

public class PhotoPopupWindow extends PopupWindow {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout rootView;
	public LinearLayout closeButton;
	public LinearLayout captureButton;
	public LinearLayout selectButton;
	/**
	 * Shared by all three rows; initViews attaches it, so it has to be stored before initViews
	 * runs.
	 */
	private View.OnClickListener clickListener;
	public TextView takePictureText;
	public TextView choosePictureText;
	public TextView cancelText;

	public PhotoPopupWindow(Context context, View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's own layout_width and layout_height are not
		// applied; the window size set below decides the size instead.
		rootView = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(this.context).getLayoutId("profile_change_photo"), null);

		// MATCH_PARENT in both directions makes the popup fill the width and height it is shown
		// in.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setContentView(rootView);
		
		initViews();
	}
	
	/**
	 * Recolors all three labels at once; it relies on the views that initViews found.
	 */
	public void setTextColor(int color) {
		takePictureText.setTextColor(color);
		choosePictureText.setTextColor(color);
		cancelText.setTextColor(color);
	}

	private void initViews() {
		closeButton = (LinearLayout) rootView
				.findViewById(ResourceHelper.getInstance(context).getViewId("close_update_avatar"));
		closeButton.setOnClickListener(clickListener);

		captureButton = (LinearLayout) rootView
				.findViewById(ResourceHelper.getInstance(context).getViewId("capture_pic_bt"));
		captureButton.setOnClickListener(clickListener);

		selectButton = (LinearLayout) rootView
				.findViewById(ResourceHelper.getInstance(context).getViewId("select_pic_bt"));
		selectButton.setOnClickListener(clickListener);
		
		takePictureText = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("take_picture"));
		choosePictureText = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("choose_picture"));
		cancelText = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("cancel"));
	}

}
