/*
 * Hosts a single PointFragment in fragment_container and passes the back key to the current
 * fragment before the activity handles it.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.ui.fragment.PointFragment;
import com.zalneno.smw.utils.ResourceHelper;

public class PointActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutRes("linearlayout"));
		initPointFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 自己的处理事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment != null) {
				// If onkeyDown returns true, the press is consumed and the activity stays open;
				// otherwise default back handling runs.
				if (currentFragment.onkeyDown(keyCode, event)) {
					return true;// 已经处理
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initPointFragment() {
		PointFragment pointFragment = new PointFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(ResourceHelper.getInstance(this).getIdRes("fragment_container"), pointFragment);
		// commitAllowingStateLoss lets the commit go through even after state has been saved, but
		// such a transaction is not restored.
		transaction.commitAllowingStateLoss();
	}
}
