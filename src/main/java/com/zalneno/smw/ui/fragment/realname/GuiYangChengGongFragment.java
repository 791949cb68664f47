/*
 * Shows the success screen of real-name verification, with a back image and a confirm button. The
 * back image pops this fragment. The confirm button reads the logged-in user's role from
 * UserSession and clears the back stack by the name of either GuiYangRealNameFragment or
 * EnterpriseRealNameFragment, depending on that role. ButterKnife binds the views in onCreateView,
 * and they are released in onDestroyView.
 */
package com.zalneno.smw.ui.fragment.realname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalneno.guiyang.R;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.fragment.BaseFragment;

public class GuiYangChengGongFragment extends BaseFragment {


    @BindView(R.id.guiyang_real_name_backimage)
    ImageView guiyangRealNameBackimage;
    @BindView(R.id.guiyang_real_name_title)
    TextView guiyangRealNameTitle;
    @BindView(R.id.guiyang_chenggong_btn)
    Button guiyangChenggongBtn;
    /**
     * Set in onCreateView; it is never nulled after unbinding.
     */
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gui_yang_cheng_gong, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // There is no null check, so this relies on onCreateView having run once before each
        // onDestroyView; unbinding the same binding twice throws.
        unbinder.unbind();
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.guiyang_real_name_backimage, R.id.guiyang_chenggong_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.guiyang_real_name_backimage:
                popBack();
                break;
            // Only a role exactly equal to "01" passes the GuiYangRealNameFragment name. Any other
            // value, including different case or added padding, passes EnterpriseRealNameFragment.
            case R.id.guiyang_chenggong_btn:
                //实名认证成功
                if(UserSession.getInstance().getUser().getmRole().equals("01")){
                    //个人
                    clearAllBackStackFragment("GuiYangRealNameFragment");
                }else{
                    //企业
                    clearAllBackStackFragment("EnterpriseRealNameFragment");
                }

                break;
        }
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this fragment never claims a key event.
        return false;
    }


    /**
     * The binding calls this right after onViewClicked for the back image and the button, and as
     * the only handler for the title.
     */
    @OnClick({R.id.guiyang_real_name_backimage, R.id.guiyang_chenggong_btn, R.id.guiyang_real_name_title})
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
