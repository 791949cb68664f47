/*
 * Hosts one ContentCustomizedFragment, built with the boolean NEWS extra from the starting Intent,
 * in the fragment_container of the linearlayout layout, which replaces the layout that
 * BaseActivity.onCreate set.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.utils.ResourceHelper;

public class ContentCustomizedActivty extends BaseActivity{

    public static final String NEWS = "__NEWS_";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance(this).getLayoutId("linearlayout"));
        initLoginFragment();
    }

    /**
     * The back key goes to currentFragment first; the default handling runs only when the fragment
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null &&  currentFragment.onkeyDown(keyCode,event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private  void initLoginFragment(){
        // A missing NEWS extra counts as false.
        boolean isNews = getIntent().getBooleanExtra(NEWS,false);
        ContentCustomizedFragment contentCustomizedFragment = new ContentCustomizedFragment(isNews);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(
                ResourceHelper.getInstance(this).getViewId("fragment_container"),
                contentCustomizedFragment);
        transaction.commitAllowingStateLoss();
    }
}
