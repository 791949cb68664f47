/*
 * Hosts a demo screen whose buttons send a native click statistic, open a local HTML page in
 * PluginActivity, or show H5AppListFragment. onCreateView inflates subfragment_layout, and
 * findView looks up and reveals the views. setListener routes all three buttons to onClick, which
 * compares the view id with each resource id. The remaining helpers each build a
 * FragmentTransaction that replaces either frContent or fragment_container, some with a back-stack
 * entry and some without, and commit it with commitAllowingStateLoss.
 */
package com.zalneno.smw.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * 名称： FourthFragment<br>
 */
public class FourthFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView titleTv = null;
    private TextView descriptionTv = null;
    private Button h5Button = null;
    private Button h5listButton = null;
    private TextView btn_button;

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("subfragment_layout"), container, false);
        return rootView;
    }



    @Override
    protected void findView() {
        // The label is set in code; this view is the native click statistics button.
        btn_button = (TextView) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_button"));
        btn_button.setText("原生点击事件统计");

        titleTv = (TextView) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("titiel_tv"));
        titleTv.setVisibility(View.VISIBLE);
        descriptionTv = (TextView) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("description_tv"));
        descriptionTv.setVisibility(View.VISIBLE);

        h5listButton = (Button) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("go_h5_list_button"));
        h5Button = (Button) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("go_h5_button"));
        // Only h5Button is made visible here; h5listButton keeps the visibility given in the
        // layout.
        h5Button.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setListener() {
        btn_button.setOnClickListener(this);
        h5Button.setOnClickListener(this);
        h5listButton.setOnClickListener(this);

    }

    /**
     * 点击忘记密码跳转至输入手机号验证页面
     */
    void toForgetPassword() {
        // ForgetPasswordFragment replaces frContent under the back-stack name loginfragment, so
        // popping the stack returns here.
        ForgetPasswordFragment frag = new ForgetPasswordFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("loginfragment");
        ft.replace(ResourceHelper.getInstance(mContext).getViewId("frContent"), frag);
        ft.commitAllowingStateLoss();
    }

    void toSetting() {
        // Chooses the real-name page by comparing AppConfig.city's ordinal with GUIYANG's. Neither
        // branch adds a back-stack entry, so popBackStack does not bring this fragment back.
        if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
            GuiYangRealNameFragment frag = new GuiYangRealNameFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ResourceHelper.getInstance(mContext).getViewId("frContent"), frag);
            ft.commitAllowingStateLoss();
        } else {
            RealNameFragment frag = new RealNameFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ResourceHelper.getInstance(mContext).getViewId("frContent"), frag);
            ft.commitAllowingStateLoss();
        }

    }


    void toPulishView() {
        // Same pattern as toSetting: FeedbackFragment replaces frContent without a back-stack
        // entry.
        FeedbackFragment frag = new FeedbackFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ResourceHelper.getInstance(mContext).getViewId("frContent"), frag);
        ft.commitAllowingStateLoss();
    }

    void toVoicePublicView() {
        // Takes the fragment from VoicePublicFragment.getInstance() instead of creating one, and
        // places it in fragment_container under the back-stack name VoiceFragment.
        VoicePublicFragment frag = VoicePublicFragment.getInstance();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("VoiceFragment");
        ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), frag);
        ft.commitAllowingStateLoss();
    }

    void toWeatherFragment() {
        // WeatherFragment goes into fragment_container with the back-stack name Weather.
        WeatherFragment frag = new WeatherFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("Weather");
        ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), frag);
        ft.commitAllowingStateLoss();
    }

    void toPlugin() {
        Intent intent = new Intent(mContext, PluginActivity.class);
        // The url extra points at an HTML file inside the app's assets folder.
        intent.putExtra("url", "file:///android_asset/jqmobi/index.html");
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onClick(View v) {
        // Each id is tested in its own if. The statistics branch sends an event made of fixed
        // literal values and a null argument, then confirms with a dialog whose only button closes
        // it.
        if (ResourceHelper.getInstance(mContext).getViewId("btn_button") == v.getId()) {
            StatisticProxy.getInstance().onEvent(getActivity(), "cat-value", "ct-value", "av-value", "et-value", "el-value", null, "usr-value");
            new AlertDialog.Builder(getActivity())
                    .setNegativeButton("确定", null)
                    .setMessage("原生点击事件统计数据已发送")
                    .show();
        }

        if (ResourceHelper.getInstance(mContext).getViewId("go_h5_button") == v.getId()) {
            toPlugin();
        }
        if (ResourceHelper.getInstance(mContext).getViewId("go_h5_list_button") == v.getId()) {
            toH5List();
        }
    }

    void toH5List() {
        // H5AppListFragment replaces fragment_container under its own class name as the back-stack
        // entry.
        H5AppListFragment frag = new H5AppListFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("H5AppListFragment");
        ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), frag);
        ft.commitAllowingStateLoss();

    }

    @Override
    public String getUmsAgentPageName() {
        // No page name is reported for this fragment.
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, android.view.KeyEvent event) {
        // Returns false for every key.
        return false;
    }
}
