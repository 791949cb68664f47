/*
 * Startup screen that only inflates the "splash" layout. It binds no views, sets no listeners, and
 * does not consume key events; its only other job is to report a fixed page name.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalneno.smw.utils.ResourceHelper;

/**
 * 启动页
 *
 */
public class SplashFragment extends BaseFragment {

    private RelativeLayout ll;
    private LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The layout is resolved by name through ResourceHelper and not attached to the container,
        // since the system attaches the returned view.
        ll = (RelativeLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("splash"), container, false);
        return ll;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }


    @Override
    public String getUmsAgentPageName() {
        return "启动页面";
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }


}
