/*
 * Builds a popup for one pushed message, centered over the host activity and narrower than the
 * screen. The constructor inflates the layout and reads the message's obligate JSON. That JSON
 * decides whether an image is shown and loaded, and what tapping the image opens: an in-app web
 * page or a detail fragment. showDimmedAt dims the host window. The internal dismiss listener
 * restores the window's opacity, then calls whatever listener the caller set through the
 * overridden setOnDismissListener.
 */
package com.zalneno.smw.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.MessageDetailFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePopupWindow extends PopupWindow{

	private View contentView;
	private Activity activity;
	private Window window;
	private WindowManager.LayoutParams windowParams;

	private OnDismissListener dismissListener;

	private boolean dismissed;
	private DisplayImageOptions imageOptions = null;

	private MessageModel message = null;

	/**
	 * Filled from the obligate JSON. optString returns "" for a missing key, so these fields are
	 * null only if obligate is null or parsing fails.
	 */
	private String multimediaImg,category,popup,html5Url,isBasic;

	public MessagePopupWindow(Activity activity, MessageModel mm) {
		this.activity = activity;

		window = this.activity.getWindow();
		message = mm;
		Drawable defaultDrawable = DeviceUtils.getSplashBackground(activity);
		// One splash drawable covers empty URLs, loading and failure. RGB_565 uses two bytes per
		// pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultDrawable)
				.showImageOnLoading(defaultDrawable)
				.showImageOnFail(defaultDrawable)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				// 图片加载好后渐入的动画时间
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// This is the host window's attribute object; showDimmedAt and the dismiss callback both
		// change its alpha and write it back.
		windowParams = window.getAttributes();
		LayoutInflater inflater =(LayoutInflater)activity.getSystemService(Context. LAYOUT_INFLATER_SERVICE);
		contentView =inflater.inflate(ResourceHelper.getInstance(activity).getLayoutId("popup_message_window"), null);
		activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(contentView);
		// The popup is 100 pixels narrower than the display; for example, a 1080-pixel display
		// gives 980.
		this.setWidth(w-100);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(false);
		
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		ImageView msgImage =(ImageView) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("message_img"));
		
		msgImage.getLayoutParams();
		
		ImageView msgCloseBt =(ImageView) contentView.findViewById(ResourceHelper.getInstance(this.activity).getViewId("close_message_ic"));
		
		// This field is already set here, because instance field initializers run before the
		// constructor body.
		msgImage.setOnClickListener(onContentClickListener);
		
		msgCloseBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});

		// super is required, since this class's own setOnDismissListener only stores the caller's
		// listener and never registers it.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
				// Undoes the 0.5 alpha set by showDimmedAt before the caller's listener runs.
				windowParams.alpha = 1.0f;
				window.setAttributes(windowParams);

				if (dismissListener != null) {
					dismissListener.onDismiss();
				}

				dismissed = false;
			}
		});
		
		String obligate = message.getObligate();
		if (obligate != null) {
			try {
				JSONObject ob = new JSONObject(obligate);
				multimediaImg = ob.optString("multimediaImg");
				category = ob.optString("category");
				popup = ob.optString("popup");
				html5Url = ob.optString("html5");
				isBasic = ob.optString("isbasic");
				// Category "1" hides the image and "2" shows and loads it; any other value leaves
				// the visibility the layout defines.
				if (category != null) {
					if (category.equals("1")) {//无图片
						msgImage.setVisibility(View.GONE);
					}else if (category.equals("2")) {//有图片
						msgImage.setVisibility(View.VISIBLE);
						if (multimediaImg != null && !multimediaImg.isEmpty()) {
							// multimediaImg is appended directly after "image/get", so any path
							// separator has to come from the value itself.
							String imageUrl = ServerConfig.baseUrl + "image/get" + multimediaImg;
							ImageLoader.getInstance().displayImage(imageUrl,msgImage, imageOptions, null);
						}
					}
				}
			} catch (JSONException e) {
			}
			
		}
		
		
	}
	
	/**
	 * Acts only for category "2". Category "1", any other category, or fields left null by a
	 * failed parse make a tap do nothing.
	 */
	private View.OnClickListener onContentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (message != null) {
				if (category != null) {
					if (category.equals("1")) {//无图片

					}else if (category.equals("2")) {//有图片
						// Only isbasic "0" opens the web page through PluginActivity; every other
						// value, including "", shows MessageDetailFragment with the whole message.
						if (isBasic != null && isBasic.equals("0")) {
							Intent intent = new Intent(activity, PluginActivity.class);
							intent.putExtra("url", html5Url);
							intent.putExtra("is_micro_topic", true);
							intent.putExtra("is_hide_right", true);//隐藏右上角
							intent.putExtra("display_top_bar", false);
							intent.putExtra("is_hide_collect", true);
							intent.putExtra("superState", false); 
							activity.startActivity(intent);
							dismiss();
						}else {
							MessageDetailFragment mdf = new MessageDetailFragment();
							Bundle arg = new Bundle();
							arg.putSerializable("MESSAGE_MODEL", message);
							mdf.setArguments(arg);
							// The host must be a FragmentActivity whose layout has a
							// fragment_container view; otherwise the cast or the replace fails.
							FragmentTransaction transaction = ((FragmentActivity) activity)
									.getSupportFragmentManager()
									.beginTransaction();
							// Putting the transaction on the back stack lets Back return to the
							// fragment that was replaced.
							transaction.addToBackStack("BroadcastListFragment");
							transaction.replace(
									ResourceHelper.getInstance(activity).getViewId("fragment_container"),
									mdf);
							// Allows the commit even after the activity has saved its state; in
							// that case the change may be lost on restore.
							transaction.commitAllowingStateLoss();
							dismiss();
						}
					}
				}
			}
		}
	};

	/**
	 * Only stores the listener; it is called from the internal listener registered in the
	 * constructor, after the window alpha is restored.
	 */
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
		// getHeight returns the WRAP_CONTENT value -2 set in the constructor, so the y offset
		// works out to 1 pixel below center.
		showAtLocation(parent, Gravity.CENTER, 0, -getHeight()/2);
	}
}
