/*
 * Collects an enterprise's name, credit code, legal representative's name, ID card number and
 * mobile number, and moves on to the next step once these pass local checks. ButterKnife binds the
 * five inputs, the submit button and the title in onCreateView. The fragment then registers itself
 * as the text watcher of all five inputs, so afterTextChanged can keep the submit button enabled
 * only while every field has text. A tap on the button runs checkTextInfo, which stops with a
 * toast at the first failing field, or else builds an EnterpriseVertify and pushes
 * YanZhengMaFragment if the network is up. The back image ends the flow through finish, which
 * reports to a Cordova callback when the host is RealnameActivity.
 */
package com.zalneno.smw.ui.fragment.realname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalneno.guiyang.R;
import com.zalneno.hce.utils.NetworkUtils2;
import com.zalneno.smw.model.realname.EnterpriseVertify;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.IdCardUtil;

import org.apache.cordova.CallbackContext;

public class EnterpriseRealNameFragment extends BaseFragment  implements TextWatcher {


    @BindView(R.id.tv_enterprise_real_name)
    ClearEditText  tvEnterpriseRealName;
    @BindView(R.id.tv_credit)
    ClearEditText tvCredit;
    @BindView(R.id.tv_corporate_name)
    ClearEditText tvCorporateName;
    @BindView(R.id.tv_corporate_id_card)
    ClearEditText tvCorporateIdCard;
    @BindView(R.id.tv_corporate_mobile)
    ClearEditText tvCorporateMobile;
    @BindView(R.id.real_name_btn)
    Button realNameBtn;
    @BindView(R.id.guiyang_real_name_title)
    TextView guiyangRealNameTitle;
    /**
     * Static, so the value set by the one-argument constructor is shared by every instance, and
     * finish later uses it to look up the Cordova callback.
     */
    public static String pluginKey;
    /**
     * Held so onDestroyView can release the ButterKnife bindings; it is null before onCreateView
     * and after onDestroyView.
     */
    private Unbinder unbinder;
    public EnterpriseRealNameFragment() {
    }

    /**
     * Writes to the static pluginKey, so the last fragment built this way decides which callback
     * every instance reports to.
     */
    public EnterpriseRealNameFragment(String pluginKey){
        this.pluginKey  = pluginKey;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_real_name, container, false);
        unbinder = ButterKnife.bind(this, view);
        guiyangRealNameTitle.setText("企业认证");
        // Must run after ButterKnife.bind, because the watchers are attached to the fields that
        // bind fills in.
        setViewLisenner();
        return view;
    }

    private void setViewLisenner() {
        tvEnterpriseRealName.addTextChangedListener(this);
        tvCredit.addTextChangedListener(this);
        tvCorporateName.addTextChangedListener(this);
        tvCorporateIdCard.addTextChangedListener(this);
        tvCorporateMobile.addTextChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the reference after unbind keeps a second onDestroyView from calling unbind
        // again, which throws once the bindings are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * The generated binding routes clicks on these six views here. Each delete icon clears one
     * input, which fires afterTextChanged and so disables the submit button.
     */
    @OnClick({R.id.tv_credit_delete, R.id.tv_corporate_name_delete, R.id.tv_corporate_id_card_delete, R.id.tv_corporate_mobile_delete, R.id.real_name_btn, R.id.guiyang_real_name_backimage})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_credit_delete:
                tvCredit.setText("");
                break;
            case R.id.tv_corporate_name_delete:
                tvCorporateName.setText("");
                break;
            case R.id.tv_corporate_id_card_delete:
                tvCorporateIdCard.setText("");
                break;
            case R.id.tv_corporate_mobile_delete:
                tvCorporateMobile.setText("");
                break;
            case R.id.real_name_btn:
                checkTextInfo();
                break;
            case R.id.guiyang_real_name_backimage:
                finish(false);
                break;
        }
    }

    /**
     * Inside RealnameActivity, this fetches the callback stored under pluginKey, calls enable on
     * it, sends one fixed result string for success and a different one otherwise, and then closes
     * the activity. In any other host it only pops this fragment. The back image always passes
     * false.
     */
    void finish(boolean isSuccess){
        if(getActivity() instanceof RealnameActivity){
            CallbackContext callbackContext = DFHPlugin.getCallbackContext(pluginKey);
            callbackContext.enable();
            callbackContext.success(isSuccess ? "000000" : "999999");
            getActivity().finish();
        }else{
            popBack();
        }
    }

    /**
     * Checks the fields in screen order and returns after a toast at the first failure, so each
     * tap shows at most one message. An EnterpriseVertify is built only when every check passes.
     */
    private void checkTextInfo() {
        //获取企业名称
        String s = tvEnterpriseRealName.getText().toString();
        if (TextUtils.isEmpty(s)) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "请输入公司名称");
            return;
        }
        //获取统一信用代码
        String credit = tvCredit.getText().toString();
        if (TextUtils.isEmpty(credit)) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "请输入统一信用代码");
            return;
        }
        //获取法人姓名
        String corporateName = tvCorporateName.getText().toString();
        if (TextUtils.isEmpty(corporateName)) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "请输入法人姓名");
            return;
        }
        //获取身份证号
        String corporateIdCard = tvCorporateIdCard.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(corporateIdCard)) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "请输入您的身份证号码");
            return;
        }
        // The ID passes only when validateIdCard returns exactly "YES"; any other returned string
        // counts as a format error.
        if (!IdCardUtil.validateIdCard(corporateIdCard).equals("YES")) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "身份证号格式不正确");
            return;
        }


        //获取电话号码
        String number = tvCorporateMobile.getText().toString();
        if (TextUtils.isEmpty(number)) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "请输入您的手机号码");
            return;
        }
        // Length is checked before the pattern test, so a 10-digit entry, for example, gets the
        // length message rather than the general one.
        if (number.length() != 11) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "手机号码应为11位数字");
            return;
        }
        if (!DeviceUtils.isPhoneNumber(number)) {
            com.zalneno.smw.utils.DialogUtil.showToast(mContext, "请输入正确的手机号码");
            return;
        }
        // The ID card value passed here is the lowercased copy, not the raw field text.
        EnterpriseVertify enterpriseVertify= new EnterpriseVertify(s, credit, corporateName, corporateIdCard, number);
        gotoIDCardPicFragment(enterpriseVertify);

    }

    private void gotoIDCardPicFragment(EnterpriseVertify enterpriseVertify) {
        // Connectivity is checked before pushing. When offline, nothing is pushed and the form
        // keeps what the user typed.
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            pushFragment(new YanZhengMaFragment(enterpriseVertify));
        } else {
            DialogUtil.showToast(getContext(), "当前网络异常，稍后再试");
        }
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

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after a change to any of the five inputs, whichever one changed. For example, with
        // four fields filled and the mobile field cleared, the button is disabled, and typing one
        // digit back enables it again.
        if (tvEnterpriseRealName.getText().length() > 0
                && tvCredit.getText().length() > 0
                && tvCorporateName.getText().length() > 0
                && tvCorporateIdCard.getText().length() > 0
                && tvCorporateMobile.getText().length() > 0
                ){

            realNameBtn.setEnabled(true);


        } else {

            realNameBtn.setEnabled(false);
        }
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this fragment never claims a key event.
        return false;
    }
}
