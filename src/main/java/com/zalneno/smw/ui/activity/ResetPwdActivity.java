/*
 * Password-reset screen that inflates a layout found by name through ResourceHelper and puts a
 * ResetPasswordFragment into its container on creation. The back key is offered to the inherited
 * currentFragment first.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.ui.fragment.ResetPasswordFragment;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * description：重置密码
 */

public class ResetPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance(this).getLayoutId("linearlayout"));
        initRealnameFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when currentFragment exists and its onkeyDown returns true;
        // otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null && currentFragment.onkeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initRealnameFragment() {
        ResetPasswordFragment homepage = new ResetPasswordFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The replace needs a view named "fragment_container" in the layout set above.
        ft.replace(ResourceHelper.getInstance(this).getViewId("fragment_container"), homepage);
        // Allows the commit even after the activity state is saved, at the cost that this
        // transaction may be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
