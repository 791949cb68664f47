/*
 * Shows the points earned at login in a popup over the host activity, with the city name and a
 * result message. Both buttons dismiss it, and the "goto task" button also raises a flag first.
 * The internal dismiss listener restores the window's opacity, calls the caller's listener (which
 * can read isGotoTaskClicked), and only then clears the flag. So the flag is readable only inside
 * that callback.
 */
package com.zalneno.smw.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

public class PointPopupWindow extends PopupWindow {

	private View contentView;
	private Activity activity;
	private Window window;
	private WindowManager.LayoutParams windowParams;

	private OnDismissListener dismissListener;

	/**
	 * True only from a "goto task" tap until the dismiss callback finishes.
	 */
	private boolean gotoTaskClicked;

	public PointPopupWindow(Activity activity, String result, String point) {
		this.activity = activity;

		window = this.activity.getWindow();
		windowParams = window.getAttributes();
		LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context. LAYOUT_INFLATER_SERVICE);
		contentView =inflater.inflate(ResourceHelper.getInstance(activity).getLayoutId("point_popupwindow"), null);
		activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(contentView);
		this.setWidth(w-100);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		TextView preTv =(TextView) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("pre_point"));
		TextView cityTv  =(TextView) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("mypoint_mycity"));
		// Nantong shows a fixed city label and hides the prefix view; every other city reads its
		// name from the "selected_city_name" preference.
		if (AppConfig.city == AppConfig.CITYLIST.NANTONG){
			preTv.setVisibility(View.INVISIBLE);
			cityTv.setText("我的南通");
		}else{
			String cityName = PrefsUtil.getString(this.activity,"selected_city_name");
			cityTv.setText(cityName);
		}
		final TextView pointTv=(TextView) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("login_point"));
		// The point string is shown with a plus sign; for example, "5" becomes "+5".
		pointTv.setText("+"+point);
		final TextView tv=(TextView) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("login_text"));
		// Result "0" means login success and "1" a consecutive-login reward; other values keep the
		// layout's text, and a null result throws here.
		if (result.equals("0")) {
			tv.setText("登录成功");
		}else if (result.equals("1")) {
			tv.setText("连续登录奖励");
		}

		Button cancelbtn =(Button) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("cancel_task"));
		Button gotobtn =(Button) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("goto_task"));

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		gotobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dismiss so the dismiss callback already sees it as true.
				gotoTaskClicked = true;
				dismiss();
			}
		});

		// super is needed because the overridden setOnDismissListener only stores the caller's
		// listener.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
				windowParams.alpha = 1.0f;
				window.setAttributes(windowParams);

				if (dismissListener != null) {
					dismissListener.onDismiss();
				}

				// Cleared after the caller's listener returns, so a later read of
				// isGotoTaskClicked gives false.
				gotoTaskClicked = false;
			}
		});
	}

	public boolean isGotoTaskClicked() {
		return gotoTaskClicked;
	}

	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
	}

	/**
	 * 让popupwindow背景变暗
	 * @param parent
	 */
	public void showDimmedAt(View parent) {
		windowParams.alpha = 0.5f;
		window.setAttributes(windowParams);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// The y offset works out to 1 pixel, because getHeight returns the WRAP_CONTENT value -2.
		showAtLocation(parent, Gravity.CENTER, 0, -getHeight()/2);
	}
}
