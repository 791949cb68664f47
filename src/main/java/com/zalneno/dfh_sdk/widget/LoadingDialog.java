/*
 * A LinearLayout rather than a dialog window: every constructor inflates the dialog_loading layout
 * into itself. When a drawable named progress_round resolves, it becomes the image background and
 * is started as a frame animation.
 */
package com.zalneno.dfh_sdk.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalneno.guiyang.R;
import com.zalneno.smw.utils.ResourceHelper;

public class LoadingDialog extends LinearLayout{
	
	private Context context;
	private ImageView imageView;
	private RelativeLayout contentLayout;
	private AnimationDrawable animation ;
	
	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public LoadingDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public LoadingDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		View.inflate(context, R.layout.dialog_loading, this);
		contentLayout = (RelativeLayout) findViewById(R.id.loading_content);
		imageView = (ImageView) findViewById(R.id.img);
		// A result above zero means the drawable was found; the cast below needs it to be an
		// AnimationDrawable, or it throws ClassCastException.
		if (ResourceHelper.getInstance(context).getDrawable("progress_round") > 0) {
			imageView.setBackgroundResource(ResourceHelper.getInstance(context).getDrawable("progress_round"));
			animation = (AnimationDrawable) imageView.getBackground();
			animation.start();
		}
	}
    
}
