/*
 * Lets a signed-in user change their password by entering the old and new password. The fragment
 * inflates its layout first, and findView then looks up the views and resource ids by name.
 * setListener must run after findView because it uses the fields findView fills. Text and focus
 * callbacks keep each field's eye icon visible only while that field is focused and non-empty, and
 * they enable the confirm button only when both fields hold text. On confirm, the new password is
 * checked locally, a login ticket is ensured, and SHA-1 hex digests of both passwords are sent
 * through UserProxy, whose callbacks return to the UI thread to show a toast.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.TitleView;
import com.zalneno.smw.utils.Sha1;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.DialogUtil;
import com.umeng.analytics.dplus.UMADplus;

public class ResetPasswordFragment extends BaseFragment implements
        TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    TitleView titleView;
    View tv_forgot_password;
    ClearEditText et_new_password,et_old_password;
    View iv_new_password_eye,iv_old_password_eye;
    View root;
    ImageView iv_new_password_cap,iv_old_password_cap;
    Button btn_login;
    TextView tv_support;

    int hide_drawable;//隐藏密码时的图片资源
    int show_drawable;//显示密码时的图片资源
    int enable_drawable;// 可操作的按钮背景
    int disable_drawable;// 禁用的按钮背景

    boolean old_password_state =true;
    boolean new_password_state =true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is resolved by name through ResourceHelper and is not attached to the
        // container. The returned view is kept in root because findView searches it.
        root = inflater.inflate(
                ResourceHelper.getInstance(mContext).getLayoutId("reset_password_fragment"),
                container, false);
        return root;
    }

    @Override
    protected void findView() {
        ResourceHelper res = ResourceHelper.getInstance(mContext);

        // Drawable ids are looked up once here so later state changes only swap stored ints.
        hide_drawable=res.getDrawableId("hide_password");
        show_drawable=res.getDrawableId("show_password");

        enable_drawable = res.getDrawableId("btn_login");
        disable_drawable = res.getDrawableId("btn_login_disable");

        // TitleView wraps the included title bar. onClick identifies its back button by comparing
        // the clicked view with getLeftButton().
        titleView = new TitleView(root.findViewById(res.getViewId("top_title")));
        titleView.setLeftButtonImage(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        titleView.setRightButtonVisible(false);
        titleView.setTitle("");
        titleView.setLeftButtonVisibility(View.VISIBLE);

        tv_forgot_password = root.findViewById(res.getViewId("tv_forgot_password"));
        et_old_password = (ClearEditText) root.findViewById(res.getViewId("et_old_password"));
        et_new_password = (ClearEditText) root.findViewById(res.getViewId("et_new_password"));
        // Focus changes update the eye icons too, because the icon for a field must hide as soon
        // as focus leaves it, even when no text changes.
        et_old_password.setOnFocusChangeListener(this);
        et_new_password.setOnFocusChangeListener(this);

        iv_new_password_eye = root.findViewById(res.getViewId("iv_new_password_eye"));
        iv_old_password_eye = root.findViewById(res.getViewId("iv_old_password_eye"));
        iv_old_password_cap = (ImageView) root.findViewById(res.getViewId("iv_old_password_cap"));
        iv_new_password_cap = (ImageView) root.findViewById(res.getViewId("iv_new_password_cap"));
        btn_login = (Button) root.findViewById(res.getViewId("btn_login"));



        // Both fields start empty, so the button starts disabled. onTextChanged re-enables it once
        // both fields have text.
        setNextButtonState(false);
        tv_support = (TextView)root.findViewById(res.getViewId("tv_support"));
        // For these two city settings the support line is hidden, but it is still filled below.
        if(AppConfig.currentCity==AppConfig.CITYLIST.WUPING||AppConfig.currentCity==AppConfig.CITYLIST.GUIZHOU) {
            tv_support.setVisibility(View.GONE);
        }
        // The service phone comes from the city table, using the city code saved in preferences.
        // AppConfig.defaultServiceTel is used when that city has no number.
        String telNumber = CityListDbAdapter.getInstance(getActivity())
                .getCityByCode(PrefsUtil.getString(mContext,
                        "selected_city_code")).getServiceTel();
        if (null == telNumber) {
            telNumber = AppConfig.defaultServiceTel;
        }

        String ss = ""+telNumber;
        SpannableStringBuilder builder = new SpannableStringBuilder(ss);
        ForegroundColorSpan span1 = new ForegroundColorSpan(0xff999999);//灰色
        ForegroundColorSpan span2 = new ForegroundColorSpan(0xff1eb6b7);
        builder.setSpan(span1,0, "".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(span2,"".length(),ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_support.setText(builder);

        // The title's current text is passed on as the page name for the statistics call.
        setFragmentYouMengTongJi(""+titleView.getTitleTextView().getText().toString());
    }
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Only the keyboard is hidden. Returning false reports the key as unhandled, so the usual
        // back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideSoftKeyboard();
        }
        return false;
    }

    @Override
    protected void setListener() {
        titleView.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_support.setOnClickListener(this);
        // One watcher serves both fields. onTextChanged rereads both fields rather than using its
        // arguments, so it does not matter which field fired.
        et_new_password.addTextChangedListener(this);
        et_old_password.addTextChangedListener(this);


        iv_new_password_eye.setOnClickListener(this);
        iv_old_password_eye.setOnClickListener(this);
        iv_new_password_cap.setOnClickListener(this);
        iv_old_password_cap.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        // Clicks are told apart by comparing view identity, so each branch matches exactly one
        // view.
        if (titleView.getLeftButton() == v) {
            hideSoftKeyboard();
            getActivity().finish();

        } else if (tv_forgot_password == v) {//忘记密码

            hideSoftKeyboard();
            ForgetPasswordFragment fragment = new ForgetPasswordFragment();
            pushFragment(fragment);

        } else if (btn_login == v) {//确认按钮

            hideSoftKeyboard();

            // Both strings are read now and captured as finals by the asynchronous callbacks
            // below.
            final String oldPassword = et_old_password.getText().toString();
            final String newPassword = et_new_password.getText().toString();
            // Length is counted in chars. For example, "abc12" (5) and a 21-char string are
            // rejected with a toast, while "abc123" (6) passes to the next check.
            if (newPassword.length() < 6
                    || newPassword.length() > 20){
                DialogUtil.showToast(mContext, "新密码应为6-20位字符");
                return;
            }
            // Only the space character is tested here. The toast names the allowed characters, but
            // no other character class is checked.
            if (newPassword.contains(" ")) {
                DialogUtil.showToast(mContext, "新密码只能包含大小写字母、数字和符号（除空格）");
                return;
            }
            // The password request is sent only from onSuccess2, which supplies the atspname value
            // the change call needs.
            AccessTicketProxy.ensureLoggedIn(mContext, new AccessTicketProxy.TicketListener() {

                @Override
                public void onSuccess2(String atspname) {
                    // Both passwords are hashed the same way, using getBytes with the platform
                    // default charset, so the plain text is never handed to UserProxy.
                    String enCodeoldPassword = Sha1.hexDigest(oldPassword.getBytes());
                    String enCodenewPassword = Sha1.hexDigest(newPassword.getBytes());
                    // The strength score from DeviceUtils is sent as a string.
                    String strengthLevel = DeviceUtils.getPasswordStrength(newPassword)+"";
                    UserProxy.getInstance(mContext).changePassword(enCodeoldPassword, enCodenewPassword, strengthLevel, atspname, new UserProxy.MessageCallback() {

                        @Override
                        public void onSuccess() {
                            // The screen may have been left before the answer came.
                            if (getActivity() == null) {
                                return;
                            }
                            // runOnUiThread lets the toast and finish run on the main thread,
                            // whichever thread delivered the callback.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtil.showToast(mContext, "修改密码成功");
                                    getActivity().finish();
                                }
                            });
                        }

                        @Override
                        public void onErrorMessage(String pwderr) {

                            final String errInfo = "".equals(pwderr)?"用户旧密码错误！ ":"";

                            // The null check again covers a screen left before the answer arrives.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs on the main thread for the same reason as in onSuccess.
                                    DialogUtil.showToast(mContext, errInfo);
                                }
                            });
                        }
                    });
                }
            });
        }else if(v == tv_support){
            hideSoftKeyboard();
            // The number is looked up again at click time, so it matches the currently saved city,
            // with the same fallback as findView.
            String telNumber = CityListDbAdapter.getInstance(getActivity())
                    .getCityByCode(PrefsUtil.getString(mContext,
                            "selected_city_code")).getServiceTel();
            if (null == telNumber) {
                telNumber = AppConfig.defaultServiceTel;
            }
            Uri uri = Uri.parse(""+telNumber);
            // ACTION_CALL places the call directly. Android needs the CALL_PHONE permission for
            // this, or startActivity throws a SecurityException.
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);

        }else if(v == iv_new_password_eye){
            // Clearing the text fires onTextChanged. With an empty field, that hides this icon and
            // disables the confirm button.
            et_new_password.setText("");
        }else if(v == iv_old_password_eye){
            et_old_password.setText("");
        }else if(v==iv_new_password_cap){
            // The cap icons only dismiss the keyboard.
            hideSoftKeyboard();
        }else if(v==iv_old_password_cap){
            hideSoftKeyboard();
        }
    }




    private boolean changeState(EditText edit, ImageView view, boolean change) {
        if (change) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            view.setImageResource(hide_drawable);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            view.setImageResource(show_drawable);
        }
        edit.setSelection(edit.getText().length());

        return change;
    }


    /**
     * Hidden for both fields because the keyboard may belong to either one.
     */
    void hideSoftKeyboard(){
        KeyboardUtils.hideSoftInput(mContext, et_old_password);
        KeyboardUtils.hideSoftInput(mContext, et_new_password);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: old "abc" and new "" with focus in the new field gives an invisible
        // new-password icon, an invisible old-password icon (its field is unfocused) and a
        // disabled button. Typing one char into the new field shows its icon and enables the
        // button.
        boolean isNewPasswordNotEmpty = et_new_password.getText().length() > 0;
        boolean isOldPasswordNotEmpty = et_old_password.getText().length() > 0;

        if(et_new_password.isFocused()) {
            iv_new_password_eye.setVisibility(isNewPasswordNotEmpty ? View.VISIBLE : View.INVISIBLE);
        }else{
            iv_new_password_eye.setVisibility(View.INVISIBLE);
        }

        if(et_old_password.isFocused()) {
            iv_old_password_eye.setVisibility(isOldPasswordNotEmpty ? View.VISIBLE : View.INVISIBLE);
        }else{
            iv_old_password_eye.setVisibility(View.INVISIBLE);
        }

        if (isOldPasswordNotEmpty && isNewPasswordNotEmpty) {
            this.setNextButtonState(true);
        } else {
            this.setNextButtonState(false);
        }

    }

    /**
     * Clickability and background are always set together, so the look of the button matches
     * whether it reacts.
     */
    void setNextButtonState(boolean isClickable) {
        if (isClickable) {
            btn_login.setClickable(true);
            btn_login.setBackgroundResource(enable_drawable);
        } else {
            btn_login.setClickable(false);
            btn_login.setBackgroundResource(disable_drawable);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Repeats the icon rules from onTextChanged but leaves the button alone, because focus
        // does not change the text.
        boolean isNewPasswordNotEmpty = et_new_password.getText().length() > 0;
        boolean isOldPasswordNotEmpty = et_old_password.getText().length() > 0;

        if(et_new_password.isFocused()) {
            iv_new_password_eye.setVisibility(isNewPasswordNotEmpty ? View.VISIBLE : View.INVISIBLE);
        }else{
            iv_new_password_eye.setVisibility(View.INVISIBLE);
        }

        if(et_old_password.isFocused()) {
            iv_old_password_eye.setVisibility(isOldPasswordNotEmpty ? View.VISIBLE : View.INVISIBLE);
        }else{
            iv_old_password_eye.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A page event with CommonParams' shared parameters is reported on each resume, and a
        // "stop" event is reported on each pause.
        UMADplus.track(mContext, "", CommonParams.getCommonParams(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        UMADplus.track(mContext, "stop");
    }


    @Override
    public String getUmsAgentPageName() {
        return null;
    }
}
