/*
 * Registration screen that places a RegistFragment inside the llMain layout. It keeps the chosen
 * area name and code and the registration avatar, so the fragment can read them through the
 * getters and setters.
 */
package com.zalneno.smw.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.zalneno.smw.ui.fragment.regist.RegistFragment;
import com.zalneno.smw.utils.ResourceHelper;

public class RegistActivity extends BaseActivity implements OnClickListener {

	private RegistFragment registFragment;
	/**
	 * Area name and code are static, so they are shared by every instance and last beyond this
	 * activity until they are set again.
	 */
	private static String areaName; 
	private static int areaCode;
	private LinearLayout llMain;
	public Bitmap mRegistAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutRes("linearlayout"));
		// The same layout is inflated a second time and added to llMainContainer, which comes from
		// the base class. llMain is looked up in this copy, and that copy holds the fragment.
		View root = localinflater.inflate(ResourceHelper.getInstance(this).getLayoutRes("linearlayout"), null);
		llMainContainer.addView(root);
		llMain = (LinearLayout)root.findViewById(ResourceHelper.getInstance(this).getIdRes("llMain"));
		
		llTitlebar.setVisibility(View.VISIBLE);
		
		initRegistFragment();
	}
	
	public void setArea(String areaname, int areacode){
		areaName = areaname;
		areaCode = areacode;
	}
	
	public String getAreaname(){
		return areaName;
	}
	
	public int getAreaCode(){
		return areaCode;
	}

	public Bitmap getmRegistAvatar() {
		return mRegistAvatar;
	}

	/**
	 * Only the reference is stored; a later setter call replaces it.
	 */
	public void setmRegistAvatar(Bitmap mRegistAvatar) {
		this.mRegistAvatar = mRegistAvatar;
	}

	private void initRegistFragment(){
		registFragment = new RegistFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The fragment is placed in llMain from the inflated copy, not in fragment_container.
		transaction.replace(ResourceHelper.getInstance(this).getIdRes("llMain"), registFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getInstance(this).getIdRes("btn_topleft")) {
			
		}else if (v.getId() == ResourceHelper.getInstance(this).getIdRes("btn_topright")) {
			
		}
	}
}
