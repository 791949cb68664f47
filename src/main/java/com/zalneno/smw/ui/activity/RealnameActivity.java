/*
 * Picks which real-name verification fragment to show in fragment_container, based on the build
 * city and the ROLE extra. Each fragment gets the CallbackContext string from the Intent. The back
 * key goes to the current fragment first.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.fragment.realname.EnterpriseRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.utils.ResourceHelper;

public class RealnameActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutRes("linearlayout"));
		initRealnameFragment();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//自己的处理事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(currentFragment != null){
				// A true return means the fragment handled the press, so the activity is not
				// closed.
				if(currentFragment.onkeyDown(keyCode,event)){
					return true;//已经处理
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initRealnameFragment() {
		// Only the GUIYANG build looks at ROLE; every other city always gets RealNameFragment.
		if (AppConfig.city == AppConfig.CITYLIST.GUIYANG) {
			String role = getIntent().getStringExtra("ROLE");
			// With a missing or empty ROLE no fragment is added, and the container stays empty.
			if (TextUtils.isEmpty(role))
				return;

			// ROLE "01" selects the personal form; any other non-empty value selects the
			// enterprise form.
			if (role.equals("01")) {
				GuiYangRealNameFragment realnameFragment = new GuiYangRealNameFragment(getIntent().getStringExtra("CallbackContext"));
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(ResourceHelper.getInstance(this).getIdRes("fragment_container"), realnameFragment);
				transaction.commitAllowingStateLoss();
			} else {
				EnterpriseRealNameFragment realnameFragment = new EnterpriseRealNameFragment(getIntent().getStringExtra("CallbackContext"));
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(ResourceHelper.getInstance(this).getIdRes("fragment_container"), realnameFragment);
				transaction.commitAllowingStateLoss();
			}
		} else {
			RealNameFragment realnameFragment = new RealNameFragment(getIntent().getStringExtra("CallbackContext"));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(ResourceHelper.getInstance(this).getIdRes("fragment_container"), realnameFragment);
			transaction.commitAllowingStateLoss();
		}
	}
}
