/*
 * Registration screen that switches between three fragments with a three-button radio group and
 * shows the chosen one in the frame layout. onCreate fills homeFragmentList. onStart attaches this
 * activity as the group's listener and checks the first button, which runs onCheckedChanged and
 * then setNativeTabColor and selectTabFragment for index 0. Each fragment is added to the
 * container the first time its tab is picked. After that it is only hidden or shown, so the same
 * instances are reused across switches.
 */
package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.ZhangJiaGangShimiKaFragment;
import com.zalneno.smw.ui.fragment.regist.RegistFragment;

import java.util.ArrayList;
import java.util.List;

public class RegistTypeActivity
        extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * ButterKnife fills these fields in ButterKnife.bind(this), so they are null until that call
     * in onCreate and must not be touched before it.
     */
    @BindView(R.id.zhangjiagang_base_back_iamge)
    ImageView      zhangjiagangBaseBackIamge;
    @BindView(R.id.zhangjiagang_base_title_tv)
    TextView       zhangjiagangBaseTitleTv;
    @BindView(R.id.zhangjiagang_titlebar)
    RelativeLayout zhangjiagangTitlebar;
    @BindView(R.id.regist_type_radio_btn_1)
    RadioButton    registTypeRadioBtn1;
    @BindView(R.id.regist_type_radio_btn_2)
    RadioButton    registTypeRadioBtn2;
    @BindView(R.id.regist_type_radio_btn_3)
    RadioButton    registTypeRadioBtn3;
    @BindView(R.id.regist_type_radiogroup)
    RadioGroup     registTypeRadiogroup;
    @BindView(R.id.regist_type_native_linear)
    LinearLayout   registTypeNativeLinear;
    @BindView(R.id.regist_type_frame_layout)
    FrameLayout    registTypeFrameLayout;


    /**
     * Maps tab index to fragment and is read by selectTabFragment and hideAllFragment. Positions 0
     * to 2 must exist, since get throws for any index outside the list.
     */
    private List<BaseFragment> homeFragmentList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_type);
        ButterKnife.bind(this);
        zhangjiagangBaseTitleTv.setText("立即注册");
        // Position 0, shown for the first radio button.
        homeFragmentList.add(new RegistFragment("张家港"));

        ZhangJiaGangShimiKaFragment zhangJiaGangShimiKaFragment = new ZhangJiaGangShimiKaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putString("RegistTypeActivity", "0");
        zhangJiaGangShimiKaFragment.setArguments(bundle);

        ZhangJiaGangShimiKaFragment zhangJiaGangShimiKaFragment1 = new ZhangJiaGangShimiKaFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("index",1);
        bundle1.putString("RegistTypeActivity", "1");
        zhangJiaGangShimiKaFragment1.setArguments(bundle1);

        // In this order, position 1 (second button) holds the fragment whose "index" argument is
        // 1, and position 2 (third button) holds the one whose "index" is 0.
        homeFragmentList.add(zhangJiaGangShimiKaFragment1);
        homeFragmentList.add(zhangJiaGangShimiKaFragment);



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is attached before the check so that setChecked reaches onCheckedChanged
        // and the first fragment is shown. A check made before attaching would not select any
        // fragment.
        registTypeRadiogroup.setOnCheckedChangeListener(this);
        registTypeRadioBtn1.setChecked(true);
    }

    @OnClick(R.id.zhangjiagang_base_back_iamge)
    public void onViewClicked() {
        finish();
    }



    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each button id maps to one position, used both for the enabled child of
        // registTypeNativeLinear and for the fragment in homeFragmentList. Any other id is
        // ignored.
        switch(checkedId){
            case R.id.regist_type_radio_btn_1:
                setNativeTabColor(0);
                selectTabFragment(0);
                break;
            case R.id.regist_type_radio_btn_2:
                setNativeTabColor(1);
                selectTabFragment(1);
                break;
            case R.id.regist_type_radio_btn_3:
                setNativeTabColor(2);
                selectTabFragment(2);
                break;
            default:
                break;
        }
    }

    /**
     * Enables only the child at index and disables every other child, so the current tab's
     * indicator stands apart. An index past the child count leaves all children disabled.
     */
    private void setNativeTabColor(int index){
        int count = registTypeNativeLinear.getChildCount();
        for (int i = 0; i < count; i++) {
            if(i == index) {
                registTypeNativeLinear.getChildAt(i).setEnabled(true);
            } else {
                registTypeNativeLinear.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Hides every added fragment, then shows the chosen one if it is already added, or adds it to
     * the frame layout if not, all in one committed transaction.
     */
    private void selectTabFragment(int index) {
        FragmentTransaction fragmentTransaction = getFragmentTransaction();
        hideAllFragment(fragmentTransaction);
        if (homeFragmentList.get(index).isAdded()) {
            fragmentTransaction.show(homeFragmentList.get(index));
        } else {
            fragmentTransaction.add(R.id.regist_type_frame_layout, homeFragmentList.get(index));
        }
        fragmentTransaction.commit();
    }

    private void hideAllFragment(FragmentTransaction transaction) {
        for (int i = 0; i < homeFragmentList.size(); i++) {
            if (homeFragmentList.get(i).isAdded()) {
                transaction.hide(homeFragmentList.get(i));
            }
        }
    }


    private FragmentTransaction getFragmentTransaction() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the top back-stack entry synchronously before the new transaction is started.
        fragmentManager.popBackStackImmediate();
        return fragmentManager.beginTransaction();
    }

    @OnClick({R.id.zhangjiagang_base_back_iamge, 
            R.id.zhangjiagang_base_title_tv, 
            R.id.zhangjiagang_titlebar, 
            R.id.regist_type_radio_btn_1, 
            R.id.regist_type_radio_btn_2, 
            R.id.regist_type_radio_btn_3, 
            R.id.regist_type_radiogroup, 
            R.id.regist_type_native_linear, 
    R.id.regist_type_frame_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_type_radiogroup:
                break;
            case R.id.regist_type_radio_btn_1:
                break;
            case R.id.regist_type_radio_btn_2:
                break;
            case R.id.regist_type_radio_btn_3:
                break;
            case R.id.regist_type_native_linear:
                break;
        }
    }
}
