/*
 * Collects a new login password and sends it to the account service, which resets the password
 * using the phone number and code held by the host MainActivity. A tap on Next checks the input,
 * then refreshTicket makes sure a usable access ticket exists. It may refresh the ticket, log in
 * again with saved credentials, or send the user to LoginActivity. updateBindPhoneNum makes the
 * reset call. Every async result is posted to mHandler, which requests a points change and, on
 * either outcome, shows a toast and pops back two levels. The text watcher keeps the Next button
 * enabled only while the field holds text.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * 设置登录密码
 *
 */
public class SettingpasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Sent as the page identifier in the page-view statistics recorded in onResume.
     */
    private static final String TAG = "SettingpasswordFragment";
    public LinearLayout llMainContainer;
    private LinearLayout ll;

    public LinearLayout llTitlebar;
    public TextView tvTitle;
    public NumButton btn_topleft;
    public NumButton btn_topright;

    public TextView tvMessage;
    private ClearEditText etPassword;
    /**
     * True while the focused password field holds at least one character; the watcher uses it to
     * enable or disable btnNext.
     */
    private boolean isPassword = false;
    private Button btnNext;
    /**
     * Message codes for mHandler; the success and error codes come from the reset call, the last
     * two from the points request.
     */
    private static final int UPDATE_PONENUM_SUCCESS = 3;
    private static final int UPDATE_PONENUM_ERROR = 4;
    private static final int GET_POINT_SUCCESS = 5;
    private static final int ALERT_PONENUM_SUCCESS = 6;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at run time through ResourceHelper, so the name
        // must match a layout in the package.
        ll = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("setting_password_fragment"), container, false);
        return ll;
    }

    @Override
    protected void findView() {
        llTitlebar = (LinearLayout) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("top_title"));
        tvTitle = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext)
                .getViewId("tv_toptitle"));
        tvTitle.setText("设置登录密码");
        btn_topleft = (NumButton) ll.findViewById(ResourceHelper.getInstance(mContext)
                .getViewId("btn_topleft"));
        // The back button shows only its drawable, so its text is cleared.
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        btn_topright = (NumButton) ll.findViewById(ResourceHelper.getInstance(mContext)
                .getViewId("btn_topright"));
        // This screen has no right-hand action, so that title button is hidden.
        btn_topright.setVisibility(View.GONE);
        btnNext = (Button) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("btnNext"));
        etPassword = (ClearEditText) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("etPassword"));
        tvMessage = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvMessage"));
        tvMessage.setText("设置登录密码，以后就可以用手机号登录了");
    }

    @Override
    protected void setListener() {
        etPassword.addTextChangedListener(watcher);
        btnNext.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Click targets are matched by comparing ids resolved from view names, so these names must
        // equal the ones used in findView.
        if (view.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
            KeyboardUtils.hideSoftInput(mContext, etPassword);
            this.getActivity().getSupportFragmentManager().popBackStack();//关闭当前fragment
        }
        else if (view.getId() == ResourceHelper.getInstance(mContext).getViewId("btnNext")) {
            // The checks run in order: empty, then length, then spaces. For example, "abc" (3
            // characters) gets the length toast, and "abc def1" (8 characters) passes length but
            // gets the space toast.
            if (etPassword.getText().length() == 0) {
                DialogUtil.showToast(mContext,"请填写密码!");
            } else if (etPassword.getText().length() < 6 || etPassword.getText().length()>20 ) {
                DialogUtil.showToast(mContext,"密码应为6-20位字符");
            }else {
                if(etPassword.getText().toString().contains(" "))
                    DialogUtil.showToast(mContext,"密码只能包含大小写字母、数字和符号（除空格）");
                else {
                    // With no network a toast is shown and the keyboard stays open, and
                    // refreshToken runs only when the network is available.
                    boolean networkAvailable = ((AppContext) this.getActivity().getApplicationContext()).getNetworkAvailable();
                    if (!networkAvailable) {
                        DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
                    } else {
                        KeyboardUtils.hideSoftInput(mContext, etPassword);
                        refreshToken();
                    }
                }
            }
        }
    }
    /**
     * Reads the stored ticket. If it is empty, nothing further happens and no message is shown. A
     * fresh ticket goes straight to the reset call; otherwise the ticket is refreshed before the
     * reset.
     */
    private void refreshToken() {
        String accessTicket = PrefsUtil.getString(getActivity(),"current_access_ticket");
        if (!accessTicket.isEmpty()) {
            boolean isTicketFresh = AccessTicketProxy.getInstance(this.getActivity()).isTicketFresh();
            if(!isTicketFresh){
                AccessTicketProxy.getInstance(this.getActivity()).refreshTicket(accessTicket, new AccessTicketProxy.TicketCallback() {
                    @Override
                    public void onSuccess(String newTicket) {

                        // newTicket is not passed on; the later points request reads the ticket
                        // again from preferences.
                        updateBindPhoneNum();

                    }

                    @Override
                    public void onFailed(String errorCode) {
                        // Only this error code leads to any recovery; other codes return
                        // without feedback.
                        if (errorCode.equalsIgnoreCase("900902")) {
                            // A stored flag of 1 selects silent re-login with the saved account
                            // name and password; any other value logs the user out.
                            int user_info03 = PrefsUtil.getInt(getActivity(),"user_info03");
                            if (user_info03 == 1) { //token失效，用保存的账号重新登录
                                String loginName = PrefsUtil.getString(getActivity(),"user_info01");
                                String password = PrefsUtil.getString(getActivity(),"user_info02");
                                // Uses the same stored name and password; a successful login
                                // continues with the reset call, a failure posts a login-failed
                                // error.
                                UserProxy.getInstance(getActivity())
                                        .loginByAccount(loginName, password, "", new UserProxy.StringCallback() {
                                            @Override
                                            public void onSuccess(String accessTicket) {
                                                updateBindPhoneNum();
                                            }

                                            @Override
                                            public void onFailed(String errorCode) {
                                                mHandler.obtainMessage(UPDATE_PONENUM_ERROR, "登录失败，请稍后再试").sendToTarget();
                                            }
                                        });
                            } else {
                                // Logout path: the active profile is marked inactive, the stored
                                // ticket is removed and LoginActivity is started, with no toast
                                // shown here.
                                UserModel activeProfile = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                                if (activeProfile != null) {

                                    String userid = activeProfile.getmUserid();
                                    AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userid, false);
                                }

                                PrefsUtil.remove(getActivity(),"current_access_ticket");
                                Intent intent = new Intent(
                                        getActivity(),
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int retryCount) {
                        mHandler.obtainMessage(UPDATE_PONENUM_ERROR, "网络异常，请稍后再试").sendToTarget();
                    }
                });
            }else {
                updateBindPhoneNum();
            }
        }
    }
    private void updateBindPhoneNum(){
        // Assumes the host is MainActivity and that its vcode and bindphone fields were filled by
        // an earlier step; any other host makes this cast throw.
        String code = ((MainActivity)this.getActivity()).vcode;
        String bindphone = ((MainActivity) this.getActivity()).bindphone;
        // The password is read from the field when the call is made, so it is the text the user
        // submitted.
        UserProxy.getInstance(this.getActivity()).resetPasswordByCode(bindphone, code, etPassword.getText().toString(), new BindPhoneListener());
    }
    private class BindPhoneListener implements UserProxy.SmsCheckCallback {

        @Override
        public void onResult(boolean status) {
            mHandler.obtainMessage(UPDATE_PONENUM_SUCCESS).sendToTarget();
        }

        @Override
        public void onErrorMessage(String errMessage) {
            // The service's message becomes the message object and is shown as a toast by the
            // handler.
            mHandler.obtainMessage(UPDATE_PONENUM_ERROR, errMessage).sendToTarget();
        }
    }
    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that built the fragment; toasts and back-stack changes run there, not in the proxy
     * callbacks.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PONENUM_SUCCESS:
                    // After a successful reset, a points change is requested with the saved city
                    // code and current ticket; both of its outcomes end the flow.
                    String cityCode = PrefsUtil.getString(mContext,"selected_city_code");
                    String accessTicket = PrefsUtil.getString(getActivity(),"current_access_ticket");
                    PointProxy.getInstance(mContext).getPointsChange("PT00000000001005",cityCode,
                            accessTicket, new PointProxy.PointCallback() {
                                @Override
                                public void onSuccess(String msg) {
                                    mHandler.obtainMessage(GET_POINT_SUCCESS,msg).sendToTarget();
                                }

                                @Override
                                public void onError(String errCode, String errMsg) {
                                    mHandler.sendEmptyMessage(ALERT_PONENUM_SUCCESS);
                                }
                            });

                    break;
                case UPDATE_PONENUM_ERROR:
                    // Requires a non-null message object; every sender of this code shown here
                    // supplies a string.
                    String message = msg.obj.toString();
                    DialogUtil.showToast(mContext,message);
                    break;
                case GET_POINT_SUCCESS:
                    DialogUtil.showCustomToast(mContext,"已成功绑定手机号",msg.obj.toString());
                    // Both points outcomes call popBack(2), so this screen and the one before it
                    // are left the same way either way.
                    popBack(2);
                    break;
                case ALERT_PONENUM_SUCCESS:
                    DialogUtil.showToast(mContext,"已成功绑定手机号");
                    popBack(2);
                default:
                    break;
            }
        }
    };

    @Override
    public String getUmsAgentPageName() {
        // No page name is reported for this screen.
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returns false, so key events are not consumed here.
        return false;
    }
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // The flag is only updated while the field has focus; a change made while unfocused
            // keeps the previous state.
            if (etPassword.isFocused()) {
                if (charSequence.length() > 0) {
                    isPassword = true;
                } else {
                    isPassword = false;
                }
            }
            // Typing "a" sets the flag and enables the button with the normal drawable; deleting
            // back to empty disables it with the disabled drawable.
            if (isPassword) {
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
            } else {
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The clear icon shows whenever the field has text, whatever its focus.
            etPassword.setClearIconVisible(editable.length() > 0);
        }
    };
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText e = (EditText) v;
            if (!hasFocus) {
                e.setHint(e.getTag().toString());
            } else {
                e.setTag(e.getHint().toString());
                e.setHint("");
            }
        }
    };
    @Override
    public void onResume() {
        // Records a page view with the active user's id, or an empty id when no profile is active,
        // plus the selected city, app version and current time in milliseconds.
        super.onResume();
        String userid = "";
        UserModel activeProfile = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        if(activeProfile != null){
            userid = activeProfile.getmUserid();
        }
        String cityCode = PrefsUtil.getString(getActivity(),"selected_city_code");
        Long t = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m051002",cityCode,
                DeviceUtils.getAppVersionName(getActivity()),"", userid,"我_设置_第三方登录绑定手机号_设置登录密码",TAG,t);
    }
}
