/*
 * Hosts the sign-in flow in a single fragment container. On first creation it picks the nickname
 * editor, the search screen or the login form, based on the launching intent. While alive it is
 * registered with the shared event watcher, so a registration-success string event can close it.
 * It passes back key presses to the current fragment first and records page analytics on resume
 * and pause. When destroyed while an active profile exists, it takes the ServiceGroupAction
 * registered under the intent's LOGIN_CALLBACK_KEY and dispatches it.
 */
package com.zalneno.smw.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalneno.smw.callback.ServiceGroupAction;
import com.zalneno.smw.callback.CallbackRegistry;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.fragment.LoginFragment;
import com.zalneno.smw.ui.fragment.SearchFragment;
import com.zalneno.smw.ui.fragment.UpdateNicknameFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.WatcherHolder;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.dplus.UMADplus;

/**
 * 用户登录
 *
 */
public class LoginActivity extends BaseActivity {
    /**
     * Static hand-off slot. Whoever opens this screen sets it, and initLoginFragment passes it to
     * the new LoginFragment. initLoginFragment and startSearchFragment both set it back to null,
     * so one value reaches at most one fragment.
     */
    public static AccessTicketProxy.TicketListener callback;
    /**
     * Avatar bitmap kept for registration; this class only stores it and exposes it through the
     * getter and setter below.
     */
    public Bitmap mRegistAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VoicePublicFragment.clearData runs on every creation unless the intent sets
        // not_clear_data to true.
        if (!getIntent().getBooleanExtra("not_clear_data", false)) {
            VoicePublicFragment.clearData(this);
        }
        setContentView(ResourceHelper.getInstance(this).getLayoutId("linearlayout"));
        Bundle nBundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment shown before recreation.
        } else if (null != nBundle && nBundle.getBoolean("SETNICKNAME", false)) {
            // The nickname flag is read from the extras and wins over SEARCH_FRAGMENT when both
            // are set.
            startUpdateNickName();
        } else if (getIntent().getBooleanExtra("SEARCH_FRAGMENT", false)) {
            startSearchFragment();
        } else {
            initLoginFragment();
        }
        // Paired with unregister in onDestroy; finish(String) receives events only while the
        // activity is registered.
        WatcherHolder.getWatcher().register(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        UMADplus.track(this, "登录页",CommonParams.getCommonParams(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMADplus.track(this, "stop");
    }

    // 返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The visible fragment may consume back first; if it returns false, the default back
            // handling runs.
            if (null != currentFragment && currentFragment.onkeyDown(keyCode, event))
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initLoginFragment() {
        LoginFragment loginFragment = new LoginFragment(callback);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(ResourceHelper.getInstance(this).getId("fragment_container"), loginFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved, though the change may be lost if the activity is then recreated.
        mFragmentTransaction.commitAllowingStateLoss();
        callback = null;
    }

    private void startSearchFragment() {
        SearchFragment searchFragment = new SearchFragment();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // Added to the back stack, so back pops this fragment and restores the container to its
        // earlier state.
        mFragmentTransaction.addToBackStack("SearchFragment");
        mFragmentTransaction.replace(ResourceHelper.getInstance(this).getId("fragment_container"), searchFragment);
        mFragmentTransaction.commitAllowingStateLoss();
        callback = null;
    }

    public Bitmap getmRegistAvatar() {
        return mRegistAvatar;
    }

    public void setmRegistAvatar(Bitmap mRegistAvatar) {
        this.mRegistAvatar = mRegistAvatar;
    }

    private void startUpdateNickName() {
        UpdateNicknameFragment updateNicknameFragment = new UpdateNicknameFragment();
        Bundle nickNameBundle = new Bundle();
        nickNameBundle.putInt("SET_OR_CHANGE_NICKNAME", 0);
        updateNicknameFragment.setArguments(nickNameBundle);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.addToBackStack("updateNickFragment");
        mFragmentTransaction.replace(ResourceHelper.getInstance(this).getId("fragment_container"), updateNicknameFragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        WatcherHolder.getWatcher().unregister(this);
        String loginKey = null;
        // The registered action is looked up and dispatched only when a profile is active at
        // teardown.
        if (AccountsDbAdapter.getInstance(this).getActiveProfile() != null) {
            loginKey = getIntent().getStringExtra(
                    "LOGIN_CALLBACK_KEY");
            ServiceGroupAction loginAction = CallbackRegistry.getInstance().take(loginKey);
            if (loginAction != null) {
                loginAction.dispatch();
            }
        }
        super.onDestroy();
    }

    /**
     * 收到市民卡注册成功的事件时关闭此页面
     */
    @Subscribe
    public void finish(String number) {
        // Compared against the exact event text; any other string posted to the watcher is
        // ignored.
        if (number.equals("市民卡注册成功")) {
            finish();
        }
    }
}
