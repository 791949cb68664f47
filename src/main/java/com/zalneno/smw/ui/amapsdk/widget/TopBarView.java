/*
 * Builds a title bar by inflating view_top_bar into this LinearLayout. Setters fill its left,
 * title and right slots: each makes a slot visible, sets its text or image and attaches a click
 * listener. Every constructor calls findViews, which sizes the space view to the status bar height
 * and adds the inflated bar at main_title_height. setStatusBarVisibility later shows or hides that
 * space and changes the bar height to match. The public view fields let callers reach the slots
 * directly too.
 */
package com.zalneno.smw.ui.amapsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.utils.KeyboardUtils;

public class TopBarView extends LinearLayout {
	private ImageView ivActionbarLeft,ivActionbarRight;
	private TextView tvActionbarLeft,  tvActionbarTitle,tvActionbarRight;
    private RelativeLayout rlLeft,rlRight;
    /**
     * Stored before findViews runs because findViews, called from every constructor, uses it for
     * inflation and dimension lookups.
     */
    private Context mContext;
    private View statusBar;
    /**
     * The inflated bar root; setStatusBarVisibility resizes it in place.
     */
    private View view;
    private View space;
    public ImageView iv_actionbar_left;
    public TextView tv_actionbar_left;
    public TextView tv_actionbar_title;
    public TextView tv_actionbar_right;
    public ImageView iv_actionbar_right;
    public ImageView iv_actionbar_right_left;
    
	public TopBarView(Context context) {
		super(context);
        mContext = context;
		findViews();
	}
	
	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
		findViews();
	}
	
	public TopBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
		findViews();
	}
	
	protected void findViews(){
        // Status bar height in pixels; it is written below into the height of the view with id
        // space, so that view reserves the status bar's area.
        int statusHeight = KeyboardUtils.getStatusBarHeight(getContext());
        // Inflated with a null root, so the bar has no parent-supplied params until addView gives
        // it the ones built below.
        view = inflate(mContext, R.layout.view_top_bar, null);
        rlLeft = (RelativeLayout) view.findViewById(R.id.rl_left);
        rlRight = (RelativeLayout) view.findViewById(R.id.rl_right);
        iv_actionbar_left = (ImageView) view.findViewById(R.id.iv_actionbar_left);
        tv_actionbar_left = (TextView) view.findViewById(R.id.tv_actionbar_left);
        tv_actionbar_title = (TextView) view.findViewById(R.id.tv_actionbar_title);
        tv_actionbar_right = (TextView) view.findViewById(R.id.tv_actionbar_right);
        iv_actionbar_right = (ImageView) view.findViewById(R.id.iv_actionbar_right);
        iv_actionbar_right_left = (ImageView) view.findViewById(R.id.iv_actionbar_right_left);
        statusBar = view.findViewById(R.id.space);
        // Mutated in place before addView, so the first layout pass already uses the status bar
        // height.
        statusBar.getLayoutParams().height = statusHeight;
        // The height comes from a dimension rather than wrap_content, so the space view and the
        // title row must fit inside main_title_height.
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.main_title_height)));
	}

    public void setActionbarLeftText(String str){
        tv_actionbar_left.setVisibility(View.VISIBLE);
        tv_actionbar_left.setText(str);
    }
    public void setActionbarRightText(String str){
        tv_actionbar_right.setVisibility(View.VISIBLE);
        tv_actionbar_right.setText(str);
    }

    public void setActionbarTitle(String str){
        tv_actionbar_title.setVisibility(View.VISIBLE);
        tv_actionbar_title.setText(str);
    }

    public void setBackKeyEnable() {
        iv_actionbar_left.setVisibility(View.VISIBLE);
    }

    public void setBackKeyUnEnable() {
        iv_actionbar_left.setVisibility(View.GONE);
    }

	/**
	 * Both right image setters show the view and replace any listener attached earlier to that
	 * same image.
	 */
	public void setRightImageButton(int resIds, OnClickListener listener) {
		iv_actionbar_right.setVisibility(View.VISIBLE);
		iv_actionbar_right.setImageResource(resIds);
		iv_actionbar_right.setOnClickListener(listener);
	}

    public void setRightLeftImageButton(int resIds, OnClickListener listener) {
        iv_actionbar_right_left.setVisibility(View.VISIBLE);
        iv_actionbar_right_left.setImageResource(resIds);
        iv_actionbar_right_left.setOnClickListener(listener);
    }


    public void setRightTextButton(int resId, OnClickListener listener) {
		tv_actionbar_right.setVisibility(View.VISIBLE);
		tv_actionbar_right.setText(resId);
		tv_actionbar_right.setOnClickListener(listener);
	}
	
	public void setRightTextButton(String szButton, OnClickListener listener) {
		tv_actionbar_right.setVisibility(View.VISIBLE);
		tv_actionbar_right.setText(szButton);
		tv_actionbar_right.setOnClickListener(listener);
	}
	
	public void changeRightText(String szButton) {
		tv_actionbar_right.setText(szButton);
	}


	/**
	 * Unlike the text setters, the listener goes on the rlLeft container, not the image, so the
	 * whole left area responds to taps.
	 */
	public void setLeftImageButton(int resId, OnClickListener listener) {
		iv_actionbar_left.setVisibility(View.VISIBLE);
		iv_actionbar_left.setImageResource(resId);
		rlLeft.setOnClickListener(listener);
	}

    /**
     * Shows both left views but sets no text or image, so whatever the layout or earlier setters
     * put there is shown.
     */
    public void setBackBtn(OnClickListener listener) {
        tv_actionbar_left.setVisibility(View.VISIBLE);
        iv_actionbar_left.setVisibility(View.VISIBLE);
        rlLeft.setOnClickListener(listener);
    }

    /**
     * Attaches to the left text only, while setLeftImageButton and setBackBtn attach to rlLeft;
     * both listeners can be active together.
     */
    public void setLeftTextButton(int resId, OnClickListener listener) {
		tv_actionbar_left.setVisibility(View.VISIBLE);
		tv_actionbar_left.setText(resId);
		tv_actionbar_left.setOnClickListener(listener);
	}
	
	public void setLeftTextButton(String szButton, OnClickListener listener) {
		tv_actionbar_left.setVisibility(View.VISIBLE);
		tv_actionbar_left.setText(szButton);
		tv_actionbar_left.setOnClickListener(listener);
	}

    /**
     * With VISIBLE the bar height is main_title_height; otherwise it switches to
     * main_title_height_not_space.
     */
    public void setStatusBarVisibility(int visibility) {
        // Any value other than View.VISIBLE, INVISIBLE as well as GONE, selects the shorter
        // main_title_height_not_space height.
        statusBar.setVisibility(visibility);
        view.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(
                visibility == View.VISIBLE ? R.dimen.main_title_height : R.dimen.main_title_height_not_space);
    }

}
