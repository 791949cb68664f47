/*
 * Shows one full-width image banner for a group's first child and then collapses it. bindData
 * sizes the host ImageView to the width times the screen ratio, loads the image through Universal
 * Image Loader and schedules message 1 five seconds later; it sends message 1 at once when there
 * is no data. Message 1 calls startFade, which posts message 0. Each message 0 shrinks the height
 * by the elapsed time and reposts itself every 40 ms until alpha reaches zero. It then stores a
 * preference flag keyed by the module id and hides the view.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class StrengthView extends ServiceModule implements AnimationListener{

	/**
	 * startFade and the handler share startTime and alpha. alpha is the remaining height fraction,
	 * from 1 down to 0.
	 */
	private long startTime;
	private float alpha = 1.0F;
	private TranslateAnimation slideAnimation;
	private ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F);
	private boolean isShowing = true;
	private DisplayImageOptions displayOptions = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, so
	 * every message is handled on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				long now = SystemClock.elapsedRealtime();
				float elapsedSeconds = (now - StrengthView.this.startTime) / 1000.0F;
				StrengthView.this.startTime = now;
				// alpha drops by 2 for each elapsed second, so the collapse takes about half a
				// second; for example, a 40 ms step lowers it by 0.08.
				StrengthView.this.alpha = (StrengthView.this.alpha - (2.0F * elapsedSeconds));
				if (StrengthView.this.alpha > 0.0F) {
					Log.d("crashbugssss","1");
					ViewGroup.LayoutParams layoutParams = StrengthView.this.hostView.getLayoutParams();
					Log.d("crashbugssss","2");
					// When the host view has no layout params, the loop stops without hiding the
					// view or writing the flag.
					if (layoutParams != null) {
						Log.d("crashbugssss","3");
						// The height is the width times the ratio times alpha, using the pixel
						// width that bindData stored; for example, 1080 * 0.5 * 0.5 gives 270.
						layoutParams.height = (int) (layoutParams.width * AppConfig.getScreenRatio() * StrengthView.this.alpha);
						StrengthView.this.hostView.setLayoutParams(layoutParams);
						Log.d("crashbugssss","4");
						sendEmptyMessageDelayed(0, 40L);
					}
				} else {
					// This is the same "StrengthView_" + moduleId key that onAnimationEnd writes,
					// set to true once the banner has collapsed.
					PrefsUtil.put(StrengthView.this.context, "StrengthView_"
							+ StrengthView.this.moduleId, Boolean.valueOf(true));
					StrengthView.this.hostView.setVisibility(View.GONE);
				}
				break;
			case 1:
				StrengthView.this.startFade();
				break;
			}
		}
	};
	
	
	public StrengthView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public StrengthView(View view, String moduleId) {
		super(view, moduleId);
		init();
	}
	
	@Override
	public void bindData(Object obj, int width){
			if (obj != null) {
			GroupResponse group = (GroupResponse) obj;
			final List<GroupResponse> contents = group.contents;
			ImageView imageView = (ImageView) this.hostView;
			int h = (int) (width * AppConfig.getScreenRatio() + 0.5F);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, h);
	 		
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			this.scaleAnimation.setDuration(500L);
			this.scaleAnimation.setAnimationListener(this);
			this.slideAnimation.setAnimationListener(this);
			params.height = (int) (width * AppConfig.getScreenRatio());
			params.width = width;
			imageView.setLayoutParams(params);
			// Resetting alpha makes a rebind start its collapse from full height.
			this.alpha = 1.0F;
			if ((contents != null) && (contents.size() > 0)) {
				group = contents.get(0);
				String imagePath = group.contentImage;
				if (imagePath != null) {

					final String filePath = ServerConfig.baseUrl + "image/get" + imagePath;
					ImageLoader.getInstance().displayImage(filePath, imageView,
							this.displayOptions, null);
					// The fade is scheduled 5 seconds after the image request. A null image path
					// schedules no fade on this branch.
					handler.sendEmptyMessageDelayed(1, 5000L);
				}
				imageView.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, group, moduleId));
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}
	
	public void startFade() {
		this.handler.sendEmptyMessage(0);
		// startTime is set after posting. When this runs on the handler's own thread, as it does
		// for message 1, message 0 is handled only after this method returns, so it sees the new
		// value.
		this.startTime = SystemClock.elapsedRealtime();
	}
	
	@Override
	protected void init(){
		if (hostView == null) {
			this.hostView = new ImageView(this.context);
		}
		Drawable d = DeviceUtils.getSplashBackground(this.context);
		// The splash background is shown for an empty URI, while loading and on failure. RGB_565
		// stores each pixel in two bytes instead of the four used by ARGB_8888.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(d).showImageOnLoading(d)
				.showImageOnFail(d).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Moves the view up by its own height over 500 ms.
		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
		slideAnimation.setDuration(500);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// bindData registers this listener on both animations, so either one ending stores the
		// same flag as the fade loop and hides the view.
		PrefsUtil.put(this.context, "StrengthView_" + this.moduleId, Boolean.valueOf(true));
		this.hostView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
