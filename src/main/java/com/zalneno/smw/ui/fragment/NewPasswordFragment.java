/*
 * Runs the last step of phone-based password recovery: it requests an SMS captcha for the phone
 * number in AppContext.registName, takes a captcha and a new password, submits both, and then logs
 * in with the new password. Network answers come back through proxy callbacks that only post
 * message codes to mHandler, which does all toasts, preference writes, dialog dismissal and
 * navigation. A per-day send counter kept in preferences limits captcha requests to ten a day. A
 * countdown timer locks the resend button after each successful send. After a successful reset the
 * fragment logs in and loads the user profile, then either finishes the activity or opens the
 * nickname page.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.Sha1;
import com.umeng.analytics.dplus.UMADplus;

import org.apache.cordova.CallbackContext;

public class NewPasswordFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "NewPasswordFragment";
    /**
     * Codes 1 to 4 cover the captcha and reset steps, and 1001 upward cover the login steps; all
     * share mHandler, so each value must stay distinct.
     */
    private static final int MODIFY_PASSWORD_SECCESS = 1;
    private static final int MODIFY_PASSWORD_FAILED = 2;
    private static final int GET_VCODE_FAILED = 3;
    private static final int GET_VCODE_SUCCESS = 4;
    private static final int LOGIN_SUCCESS = 1001;
    private static final int LOGIN_NET_ERROR = 1005;
    private static final int LOGIN_FAIL_NO_NICKNAME = 1006;
    private static final int CAPTCHA_MAX_COUNT_ERROR = 1017;
    /**
     * Lockout length of the resend button in milliseconds, counted down by CaptchaCountDownTimer
     * in one-second ticks, so about 100 seconds.
     */
    private static final long totalMills = 100000;
    /**
     * Progress dialog opened by modifyPassword; it stays open through the follow-up login and is
     * dismissed only by the failure or login outcome cases in mHandler.
     */
    private Dialog mdialog;
    private LinearLayout rootLayout;
    public LinearLayout llTitlebar;
    public TextView tvTitle;
    public NumButton btn_topleft;
    public NumButton btn_topright;
    private Button btnNext;
    private TextView tvMessage;
    private CaptchaCountDownTimer countDownTimer;
    /**
     * Set by the reset callback before MODIFY_PASSWORD_SECCESS is posted, so the handler logs in
     * with the exact password the server accepted.
     */
    private String newPassword;
    private String noticeMessage;
    private ClearEditText etNewPassword;
    /**
     * Together these two flags decide whether btnNext is clickable; both text watchers write them,
     * and both must be true.
     */
    private boolean isNewPasswordOk;
    private boolean isCaptchaOk;
    private ClearEditText etCaptcha;
    /**
     * Becomes true after the first successful send and keeps onCreateView from requesting another
     * captcha when the view is rebuilt for the same fragment instance.
     */
    private boolean hasGaptcha = false;
    private Button btnGetCaptcha;

    /**
     * The handler is created without a Looper, so it is bound to the thread that constructs the
     * fragment; callbacks post codes here so that views and toasts are touched on that thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODIFY_PASSWORD_SECCESS:
                    // Saves the account and the registration password from AppContext before
                    // logging in; the login itself uses newPassword.
                    PrefsUtil.put(mContext, "account", AppContext.registName);
                    PrefsUtil.put(mContext, "password", AppContext.registPsw);
                    DialogUtil.showToast(mContext, "设置新密码成功");
                    toGetUserInfo(AppContext.registName, newPassword);
                    break;
                case MODIFY_PASSWORD_FAILED:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    // msg.obj is the error text passed in by the reset callback's onErrorMessage.
                    DialogUtil.showToast(mContext, msg.obj.toString());
                    break;
                case LOGIN_SUCCESS:
                    // Device info is uploaded only while this preference is still empty.
                    String lastUpload1 = PrefsUtil.getString(getActivity(), "HAVE_UPLOADED_DEVICE_INFO");
                    if (lastUpload1.isEmpty()) {
                        uploadBaseInfo();
                    }
                    UserSession.getInstance().init(mContext);
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    // Finishing the hosting activity ends the whole recovery flow once login and
                    // profile loading have succeeded.
                    getActivity().finish();
                    break;
                case LOGIN_FAIL_NO_NICKNAME:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    startUpdateNickName();
                    break;
                case LOGIN_NET_ERROR:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.showToast(mContext, "登录失败，请稍后重新登录");
                    break;
                case CAPTCHA_MAX_COUNT_ERROR:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");
                    break;
                case GET_VCODE_FAILED:
                    DialogUtil.showToast(mContext, "验证码发送失败，请重新发送或更换手机号");
                    break;
                case GET_VCODE_SUCCESS:
                    DialogUtil.showToast(mContext, "验证码已发送，请注意查收");
                    hasGaptcha = true;
                    // The page may have gone before the answer; the send is still counted below.
                    if (isAdded()) {
                        btnGetCaptcha.setEnabled(false);
                        btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColorId("white")));
                        btnGetCaptcha.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
                        countDownTimer = new CaptchaCountDownTimer(totalMills, 1000);
                        countDownTimer.start();
                    }
                    // Per-day counter that GetCaptcha reads: the first send ever, or the first on
                    // a new day, stores the current time and count 1, and a later send on the same
                    // day adds one. Example: a stored time of today with count 9 becomes count 10,
                    // and GetCaptcha then refuses further sends today.
                    String send_time = PrefsUtil.getString(getActivity(), "login_verify_send_time_04");
                    if (send_time.isEmpty()) {
                        PrefsUtil.put(getActivity(), "login_verify_send_time_04", DateUtils.getCurrentDateTime());
                        PrefsUtil.put(getActivity(), "login_verify_send_count_04", Integer.valueOf(1));
                    } else {
                        if (DateUtils.isToday(send_time)) {
                            int count = PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count_04", 0);
                            PrefsUtil.put(getActivity(), "login_verify_send_count_04", Integer.valueOf(count + 1));
                        } else {
                            PrefsUtil.put(getActivity(), "login_verify_send_time_04", DateUtils.getCurrentDateTime());
                            PrefsUtil.put(getActivity(), "login_verify_send_count_04", Integer.valueOf(1));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootLayout must be inflated here before findView runs, since every view lookup goes
        // through it.
        rootLayout = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("newpassword_fragment"), container, false);
        // Sends a captcha as soon as the page is first created, so the user does not need to tap
        // the button.
        if (!hasGaptcha)
            GetCaptcha();
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops it from writing to btnGetCaptcha after its view is gone.
        super.onDestroyView();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // Both fields lose the keyboard, whichever view was clicked.
        KeyboardUtils.hideKeyboard(mContext, etNewPassword);
        KeyboardUtils.hideKeyboard(mContext, etCaptcha);
        if (v.getId() == ResourceHelper.getInstance(mContext).getId("btnGetCaptcha")) {
            GetCaptcha();
        } else if (v.getId() == ResourceHelper.getInstance(mContext).getId("btnNext")) {
            // The running countdown is stopped and the resend button re-enabled before submitting,
            // so after a failed reset the user can still request a new code.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                resetGetVerifyCodeButton();
            }
            modifyPassword();
        } else if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")) {
            if (countDownTimer != null)
                countDownTimer.cancel();
            // The back button also cancels the timer, then pops this fragment off the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void findView() {
        llTitlebar = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("top_title"));
        tvTitle = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
        tvTitle.setText("设置新密码");
        btn_topleft = (NumButton) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        btn_topright = (NumButton) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);
        btnNext = (Button) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btnNext"));
        tvMessage = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("tvMessage"));
        btnGetCaptcha = (Button) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btnGetCaptcha"));
        etCaptcha = (ClearEditText) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("etCaptcha"));
        etNewPassword = (ClearEditText) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("etNewPassword"));
        // Masks the middle four digits of the phone number for the notice text. The name needs at
        // least seven characters, or substring(7) throws. For example, an eleven-digit number
        // keeps its first three and last four digits.
        String mobilePhone = AppContext.registName;
        mobilePhone = mobilePhone.substring(0, 3) + "****" + mobilePhone.substring(7);
        // The masked number is passed as a format argument to the notice string resource.
        noticeMessage = getResources().getString(ResourceHelper.getInstance(mContext).getStringId("captcheString"), mobilePhone);
        tvMessage.setText(noticeMessage);
        setFragmentYouMengTongJi("设置_" + tvTitle.getText().toString());
    }

    @Override
    protected void setListener() {
        btnNext.setOnClickListener(this);
        btnGetCaptcha.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
        etCaptcha.addTextChangedListener(capwatcher);
        etNewPassword.addTextChangedListener(watcher);

    }

    /**
     * Watcher on the captcha field; it shares its flag logic with watcher below and differs only
     * in which clear icon it toggles.
     */
    TextWatcher capwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the focused field's flag is set from s, since s belongs to that field; the
            // other flag keeps the value from the last afterTextChanged.
            if (etCaptcha.isFocused()) {
                if (s.length() > 0) {
                    isCaptchaOk = true;
                } else {
                    isCaptchaOk = false;
                }
            }

            if (etNewPassword.isFocused()) {
                if (s.length() > 0) {
                    isNewPasswordOk = true;
                } else {
                    isNewPasswordOk = false;
                }
            }
            // btnNext is clickable and drawn as enabled only while both fields are non-empty.
            if (isNewPasswordOk && isCaptchaOk) {
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
            } else {
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            etCaptcha.setClearIconVisible(s.length() > 0);
            // Recomputes both flags from the real field contents, so text that changed while
            // neither field had focus is still counted by the next onTextChanged.
            if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
                isNewPasswordOk = false;
            } else {
                isNewPasswordOk = true;
            }

            if (TextUtils.isEmpty(etCaptcha.getText().toString())) {
                isCaptchaOk = false;
            } else {
                isCaptchaOk = true;
            }
        }
    };
    /**
     * Watcher on the new-password field; it follows the same rules as capwatcher but toggles the
     * password field's clear icon.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etCaptcha.isFocused()) {
                if (s.length() > 0) {
                    isCaptchaOk = true;
                } else {
                    isCaptchaOk = false;
                }
            }

            if (etNewPassword.isFocused()) {
                if (s.length() > 0) {
                    isNewPasswordOk = true;
                } else {
                    isNewPasswordOk = false;
                }
            }
            if (isNewPasswordOk && isCaptchaOk) {
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
            } else {
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            etNewPassword.setClearIconVisible(s.length() > 0);
            if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
                isNewPasswordOk = false;
            } else {
                isNewPasswordOk = true;
            }

            if (TextUtils.isEmpty(etCaptcha.getText().toString())) {
                isCaptchaOk = false;
            } else {
                isCaptchaOk = true;
            }
        }
    };

    /**
     * Checks the daily limit locally before asking the server. A stored send time from an earlier
     * day skips the check, so that day's count no longer matters. Example: a time of today with
     * count 10 shows the over-limit toast and sends nothing.
     */
    private void GetCaptcha() {
        boolean sendMoreThanTenTimes = false;
        // 检查今天是否超出发送次数
        String send_time = PrefsUtil.getString(getActivity(), "login_verify_send_time_04");
        if (DateUtils.isToday(send_time)) {
            int count = PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count_04", 0);
            if (count >= 10) {
                sendMoreThanTenTimes = true;
            }
        }
        if (sendMoreThanTenTimes) {
            DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");
        } else {
            String phone = AppContext.registName;
            // The same "04" appears as the suffix of the preference keys that count the sends; the
            // answer comes back through SendCodeCallback.
            UserProxy.getInstance(mContext).checkBusinessLimit(phone, "04", new SendCodeCallback());
        }
    }

    /**
     * 重置获取验证码的按钮
     */
    private void resetGetVerifyCodeButton() {

        // Undoes the locked state set in GET_VCODE_SUCCESS: the button is enabled again, with the
        // enabled background and a resend label. It runs when the countdown ends or when the user
        // submits.
        btnGetCaptcha.setEnabled(true);
        btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColorId("white")));
        btnGetCaptcha.setText("重新发送");
        btnGetCaptcha.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
    }

    /**
     * Checks the password locally in this order: empty, length, spaces; only the first rule that
     * fails shows a toast. Example: "abc12" has five characters and fails the length rule, while
     * "abc 1234" passes the length rule and fails on the space.
     */
    private void modifyPassword() {
        String password = etNewPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            DialogUtil.showToast(mContext, "密码不能为空!");
        } else if (password.length() < 6 || password.length() > 20) {
            DialogUtil.showToast(mContext, "密码应为6-20位字符");
        } else if (password.contains(" ")) {
            DialogUtil.showToast(mContext, "密码只能包含大小写字母、数字和符号（除空格）");
        } else {
            String phone = AppContext.registName;
            ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
            // The dialog is kept in mdialog so that later handler cases can dismiss it.
            mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
            // The captcha is sent as typed, with no local check; whether it is empty only affects
            // whether btnNext is clickable.
            UserProxy.getInstance(mContext).retrievePassword(phone, etCaptcha.getText().toString(), password, new UserProxy.MessageCallback() {
                @Override
                public void onSuccess() {
                    // newPassword is written before the message is posted, so the handler sees it
                    // when it runs.
                    newPassword = password;
                    mHandler.obtainMessage(MODIFY_PASSWORD_SECCESS).sendToTarget();
                }

                @Override
                public void onErrorMessage(String error) {
                    mHandler.obtainMessage(MODIFY_PASSWORD_FAILED, error).sendToTarget();
                }
            });
        }
    }

    /**
     * Turns the send answer into handler codes: error 500501 gets its own over-limit toast, and
     * any other code gets the generic failure toast.
     */
    private class SendCodeCallback implements UserProxy.CityCallback {
        @Override
        public void onSuccess() {
            mHandler.obtainMessage(GET_VCODE_SUCCESS).sendToTarget();
        }

        @Override
        public void onErrorCode(int code) {
            if (code == 500501) {
                mHandler.obtainMessage(CAPTCHA_MAX_COUNT_ERROR).sendToTarget();
            } else {
                mHandler.obtainMessage(GET_VCODE_FAILED).sendToTarget();
            }
        }
    }

    @Override
    public String getUmsAgentPageName() {
        return "设置新密码";
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /*
     *倒计时
     */
    class CaptchaCountDownTimer extends CountDownTimer {
        //参数依次为总时长,和计时的时间间隔
        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, truncated by integer division; for example, 4500 ms
            // remaining shows 4.
            btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
        }

        public void onFinish() {
            if (countDownTimer != null)
                countDownTimer.cancel();
            resetGetVerifyCodeButton();//改变button颜色和可点击属性
        }
    }

    /**
     * 跳转至得到用户信息
     */
    private void toGetUserInfo(final String phone, final String newPsd) {

        // The password is hashed as a SHA-1 hex digest of its bytes in the platform default
        // charset. That hash, not the plain text, is stored and sent to login.
        String passwordSha1 = Sha1.hexDigest(newPsd.getBytes());
        PrefsUtil.put(mContext, "user_info01", phone);
        PrefsUtil.put(mContext, "user_info02", passwordSha1);
        // The phone, the hash and the integer 1 are stored before the login request is made, so
        // they are written whatever the login outcome.
        PrefsUtil.put(mContext, "user_info03", Integer.valueOf(1));

        UserProxy.getInstance(mContext).loginByAccount(phone, passwordSha1, "", new UserProxy.StringCallback() {
            @Override
            public void onSuccess(String userId) {
                Log.e("BaseAgent", "onSucces: " + userId);
                // A successful login goes straight on to loading the profile; no handler message
                // is posted yet.
                getUserInfo(userId);
            }

            @Override
            public void onFailed(String error) {
                Log.e("BaseAgent", "onFailed: " + error);
                mHandler.obtainMessage(LOGIN_NET_ERROR).sendToTarget();

                // The Cordova callback is looked up by the id passed in the activity intent under
                // "CallbackContext"; if one is found, it receives the login error.
                CallbackContext callbackContext = DFHPlugin.getCallbackContext(getActivity().getIntent().getStringExtra("CallbackContext"));
                if (callbackContext != null) {
                    callbackContext.error("Login Failed: " + error);
                }
            }
        });

    }

    private final void getUserInfo(String userId) {
        // Loads the profile for the logged-in user and maps the result to handler codes: success
        // gives LOGIN_SUCCESS, code 5555 opens the nickname page, and any other code reports a
        // network error.
        UserProxy.getInstance(mContext).loadUserInfo(userId, new UserProxy.SimpleCallback() {
            @Override
            public void onSuccess() {
                String token = PrefsUtil.getString(getActivity(), "current_access_ticket");
                // Points are requested only when an access ticket is stored; the null callback
                // means the result is not used here.
                if (!token.isEmpty()) {
                    String selectedCityId = PrefsUtil.getString(getActivity(), "selected_city_code");
                    PointProxy.getInstance(getActivity()).getUserPoints(selectedCityId, token, (PointProxy.PointCallback) null);
                }

                mHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
            }

            @Override
            public void onErrorCode(int code) {
                if (code == 5555) {
                    mHandler.obtainMessage(LOGIN_FAIL_NO_NICKNAME).sendToTarget();
                } else {
                    mHandler.obtainMessage(LOGIN_NET_ERROR).sendToTarget();
                }
            }
        });

        // Runs right after the profile request is issued, not in its callback, so the Cordova
        // caller gets success with userId even if loading the profile later fails.
        CallbackContext callbackContext = DFHPlugin.getCallbackContext(getActivity().getIntent().getStringExtra("CallbackContext"));
        if (callbackContext != null) {
            callbackContext.success(userId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String userId = "";
        UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        // Page-view statistics use the active profile's user id, or an empty string when no
        // profile is active, along with the selected city, the app version and the current time.
        userId = user != null ? user.getmUserid() : "";
        String selected_city_code = PrefsUtil.getString(getActivity(), "selected_city_code");
        Long currentTimestamp = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0503",
                selected_city_code, DeviceUtils.getAppVersionName(getActivity()), "", userId, "APP_找回密码设置页", "NewPasswordFragment", currentTimestamp);

        UMADplus.track(mContext, "找回密码设置页", CommonParams.getCommonParams(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records a stop event each time the page pauses, matching the page event sent in
        // onResume.
        UMADplus.track(mContext, "stop");
    }

    /**
     * 上传设备信息
     */
    private void uploadBaseInfo() {
        // Gathers the user id, device id, OS version and Wi-Fi MAC address and registers them for
        // push with the fixed value "1".
        UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        String userId = user != null ? user.getmUserid() : "";
        Build build = new Build();
        String devToken = DeviceUtils.getDeviceId(mContext);
        String osVersion = DeviceUtils.getOsVersion(getActivity());
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();
        String channelId = PrefsUtil.getString(getActivity(), "BAIDU_PUSH_CHANNEL_ID");
        UserProxy.getInstance(getActivity()).registerPush(userId, devToken, "1", mac, osVersion);
    }

    /**
     * 启动昵称设置页面
     */
    private void startUpdateNickName() {
        UpdateNicknameFragment fragment = new UpdateNicknameFragment();
        Bundle bundle = new Bundle();
        // Argument 0 is passed to the nickname page under SET_OR_CHANGE_NICKNAME.
        bundle.putInt("SET_OR_CHANGE_NICKNAME", 0);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The transaction is added to the back stack so that Back returns to this fragment.
        transaction.addToBackStack("updateNickFragment");
        transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
        // commitAllowingStateLoss lets the replace run even when the activity state has already
        // been saved, which can happen because this is called from a handler message; the
        // transaction is then not kept with that saved state.
        transaction.commitAllowingStateLoss();
    }
}
