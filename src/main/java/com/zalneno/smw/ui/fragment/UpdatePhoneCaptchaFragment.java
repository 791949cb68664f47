/*
 * Verifies an SMS captcha and then rebinds the account's phone number. When the view is first
 * created, a captcha is requested for AppContext.registName. Every proxy callback only posts a
 * message to mHandler, which changes the views, starts a 100-second resend countdown and shows the
 * result toasts. Next shows a progress dialog and makes sure the access ticket is usable,
 * refreshing it or logging in again if needed. It then checks the typed code against
 * AppContext.updatePhoneNum; on success it requests points and writes the new number into the
 * active profile.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.zalneno.smw.dao.AppDao;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

/**
 * Acts as the click listener for the back, resend and Next buttons, and tells them apart by
 * comparing view ids resolved through ResourceHelper.
 */
public class UpdatePhoneCaptchaFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll;
    public LinearLayout llTitlebar, llMainContainer;
    public TextView tvTitle;
    public NumButton btn_topleft, btn_topright;
    private AppDao dao;
    private ClearEditText etCaptcha;
    private TextView btnGetCaptcha, tvMessage;
    private String noticeMessage;
    private Button btnNext;
    /**
     * Despite its name, this is true when the captcha field holds text; the watcher sets it and
     * onResume reads it, and it decides whether Next is clickable.
     */
    private boolean isPhoneNumOk = false;
    /**
     * A new timer is created on each successful send; the back button cancels the current one.
     */
    private CaptchaCountDownTimer countDownTimer;
    /**
     * Set once a captcha has been sent, so that a view recreated on the same instance does not
     * request another one automatically.
     */
    private boolean hasGaptcha = false;
    /**
     * Created by Next and dismissed by each result message except the two bind-success toasts,
     * which follow a message that has already dismissed it.
     */
    private Dialog mdialog;
    private final static String TAG = "UpdatePhoneCaptchaFragment";
    private final static long totalMills = 100000L;
    /**
     * The message codes below are the "what" values that mHandler switches on; each names one
     * outcome of a proxy call.
     */
    private final static int CAPTCHA_GET_ERROR = 1;
    private final static int CAPTCHA_GET_SUCCESS = 2;
    private final static int UPDATE_PONENUM_SUCCESS = 3;
    private final static int UPDATE_PONENUM_ERROR = 4;
    private final static int CAPTCHA_CODE_ERROR = 5;
    private final static int GET_POINT_SUCCESS = 6;
    private final static int ALERT_PONENUM_SUCCESS = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView reads ll, so it can only work after this assignment; attachToRoot is false
        // because the fragment manager adds the returned view.
        ll = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(this.mContext).getLayout("captcha_fragment"),
                container, false);
        if (!this.hasGaptcha) {
            GetCaptcha();
        }
        return ll;
    }

    @Override
    protected void findView() {
        llTitlebar = (LinearLayout) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("top_title"));
        tvTitle = (TextView) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("tv_toptitle"));
        tvTitle.setText("绑定手机号码");
        btn_topleft = (NumButton) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setVisibility(View.VISIBLE);
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(this.mContext).getDrawable("btn_back"));
        btn_topright = (NumButton) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);

        tvMessage = (TextView) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("tvMessage"));
        final String registName = AppContext.registName;
        // Masks the fourth to seventh characters, e.g. "13812345678" gives "1234" and shows
        // "138****5678". registName needs at least 7 characters or substring throws. Only the
        // characters at index 3 to 6 are masked.
        final String phoneNumPreseven = registName.substring(3, 7);
        final String phoneOmitted = registName.substring(0, 3) + "****" + registName.substring(7);
        noticeMessage = getResources().getString(
                ResourceHelper.getInstance(this.mContext).getString("captcheString"), phoneOmitted);
        tvMessage.setText(noticeMessage);


        etCaptcha = (ClearEditText) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("etCaptcha"));
        btnGetCaptcha = (TextView) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("btnGetCaptcha"));
        btnNext = (Button) ll.findViewById(ResourceHelper.getInstance(this.mContext).getId("btnNext"));

    }

    @Override
    protected void setListener() {
        // The watcher keeps Next enabled only while the captcha field has text.
        etCaptcha.addTextChangedListener(watcher);
        btnGetCaptcha.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Runs before the branch, so the keyboard is hidden for every button, including back.
        KeyboardUtils.hideKeyboard(mContext, etCaptcha);

        if (view.getId() == ResourceHelper.getInstance(this.mContext).getId("btn_topleft")) {
            // The timer is stopped before leaving so it no longer rewrites the resend button's
            // label.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (view.getId() == ResourceHelper.getInstance(this.mContext).getId("btnGetCaptcha")) {
            GetCaptcha();
        } else if (view.getId() == ResourceHelper.getInstance(this.mContext).getId("btnNext")) {
            // The dialog stays up until mHandler handles one of the result messages.
            mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
            refreshToken();
        }
    }

    /**
     * Takes one of three paths: with no stored ticket the submit fails at once; with a fresh
     * ticket the code is verified directly; with a stale ticket, a successful refresh leads to
     * verification and a failure leads to an error, a new login or a logout.
     */
    private void refreshToken() {
        String accToken = PrefsUtil.getString(getActivity(), "current_access_ticket");
        // An empty ticket cannot be refreshed, so it is reported as a submit error.
        if (!accToken.isEmpty()) {
            boolean ticketFresh = AccessTicketProxy.getInstance(getActivity()).isTicketFresh();
            if (!ticketFresh) {
                //重新获取票据
                AccessTicketProxy.getInstance(getActivity()).refreshTicket(accToken, new AccessTicketProxy.TicketCallback() {
                    @Override
                    public void onSuccess(String s) {
                        updateBindPhoneNum();
                    }

                    @Override
                    public void onFailed(String s) {
                        // Error "900902" is handled below. Any other failure, string or int,
                        // reports a submit error.
                        if (s.equalsIgnoreCase("900902")) {
                            // When the stored flag equals 1, the saved name and password are used
                            // for a new login that retries the verification; any other value logs
                            // the user out.
                            if (PrefsUtil.getInt(getActivity(), "user_info03") == 1) {
                                // log in again with the saved credentials
                                String userName = PrefsUtil.getString(getActivity(), "user_info01");
                                String password = PrefsUtil.getString(getActivity(), "user_info02");
                                UserProxy.getInstance(getActivity()).loginByAccount(userName, password, "", new UserProxy.StringCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        updateBindPhoneNum();
                                    }

                                    @Override
                                    public void onFailed(String s) {
                                        mHandler.sendEmptyMessage(UPDATE_PONENUM_ERROR);
                                    }
                                });
                            } else {
                                // log out and go to the login page
                                UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                                // The status update is skipped when there is no active profile,
                                // but the ticket is still removed and the login screen still
                                // opens.
                                if (userModel != null) {
                                    String userID = userModel.getmUserid();
                                    AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userID, false);
                                }
                                PrefsUtil.remove(getActivity(), "current_access_ticket");
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            mHandler.sendEmptyMessage(UPDATE_PONENUM_ERROR);
                        }
                    }

                    // Numeric failures are not checked for the special code and always report a
                    // submit error.
                    @Override
                    public void onFailed(int errorCode) {
                        mHandler.sendEmptyMessage(UPDATE_PONENUM_ERROR);
                    }
                });
            } else {
                updateBindPhoneNum();
            }
        } else {
            mHandler.sendEmptyMessage(UPDATE_PONENUM_ERROR);
        }
    }

    /**
     * 修改绑定的电话号码
     */
    private void updateBindPhoneNum() {
        // The code is checked against the new number held in AppContext.updatePhoneNum, not the
        // registered one; BindPhoneCallback turns the result into a handler message.
        UserProxy.getInstance(getActivity()).verifySmsCode(AppContext.updatePhoneNum, etCaptcha.getText().toString(),
                        new BindPhoneCallback());
    }

    //获取验证码
    private void GetCaptcha() {
        final String username = AppContext.registName;
        // The captcha goes to the current registered number, the same one shown masked in the
        // notice text.
        UserProxy.getInstance(mContext).checkBusinessLimit(username, "01", new SendCaptchaHandler());
    }

    /**
     * Maps the send result to a message; the numeric error code is dropped, so every failure shows
     * the same toast.
     */
    private class SendCaptchaHandler implements UserProxy.CityCallback {
        @Override
        public void onSuccess() {
            mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
        }

        @Override
        public void onErrorCode(int errorCode) {
            mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs when the countdown ends and restores the enabled look, with a resend label in place of
     * the countdown text.
     */
    private void resetGetVerifyCodeButton() {
        btnGetCaptcha.setEnabled(true);
        btnGetCaptcha.setTextColor(Color.WHITE);
        btnGetCaptcha.setText("重新发送");
        btnGetCaptcha.setBackgroundResource(ResourceHelper.getInstance(this.mContext).getDrawable("btn_login"));
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, and all view changes
     * from proxy callbacks go through here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CAPTCHA_GET_SUCCESS:
                    if (mdialog != null) mdialog.dismiss();
                    DialogUtil.showToast(mContext, "验证码已发送，请注意查收");
                    hasGaptcha = true;
                    // The button stays disabled until the countdown's onFinish calls
                    // resetGetVerifyCodeButton.
                    btnGetCaptcha.setEnabled(false);
                    btnGetCaptcha.setTextColor(getResources().getColor(
                            ResourceHelper.getInstance(mContext).getColor("white")));
                    btnGetCaptcha.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_login_disable"));
                    // A tick every 1000 ms updates the label; onFinish re-enables the button after
                    // totalMills.
                    countDownTimer = new CaptchaCountDownTimer(totalMills, 1000);
                    countDownTimer.start();
                    break;
                case CAPTCHA_GET_ERROR:
                    if (mdialog != null) mdialog.dismiss();
                    DialogUtil.showToast(mContext, "验证码发送失败，请重新发送或更换手机号");

                    break;
                case UPDATE_PONENUM_SUCCESS:
                    if (mdialog != null) mdialog.dismiss();
                    //获取绑定手机号码兑换积分
                    String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
                    String accToken = PrefsUtil.getString(getActivity(), "current_access_ticket");

                    // Both outcomes of the points request post a bind-success message, so a points
                    // failure never reports the rebind as failed.
                    PointProxy.getInstance(mContext).getPointsChange("PT00000000001005", cityCode, accToken, new PointProxy.PointCallback() {

                        @Override
                        public void onError(String errorCode, String message) {
                           mHandler.sendEmptyMessage(ALERT_PONENUM_SUCCESS);
                        }

                        @Override
                        public void onSuccess(String message) {
                            mHandler.obtainMessage(GET_POINT_SUCCESS, message).sendToTarget();
                        }
                    });
                    // The profile update runs at once, without waiting for the points request;
                    // login and mobile number both become the new number, so the stored account
                    // follows the rebind.
                    UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                    userModel.setmMobileNum(AppContext.updatePhoneNum);    //更新手机号码
                    userModel.setmLogin(AppContext.updatePhoneNum);    //更新登录账号
                    AccountsDbAdapter.getInstance(getActivity()).insertOrUpdateProfile(getActivity(), userModel);    //更新数据库
                    break;
                case UPDATE_PONENUM_ERROR:
                    if (mdialog != null) mdialog.dismiss();
                    DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");

                    break;
                case CAPTCHA_CODE_ERROR:
                    if (mdialog != null) mdialog.dismiss();
                    DialogUtil.showToast(mContext, "验证码错误");
                    break;
                case GET_POINT_SUCCESS:
                    // msg.obj is the message string passed from PointProxy's onSuccess and is
                    // shown as the custom toast's second line.
                    DialogUtil.showCustomToast(mContext, "已成功绑定手机号", msg.obj.toString());
                    // Both success paths end with the same popBack(3) call after their toast.
                    popBack(3);
                    break;
                case ALERT_PONENUM_SUCCESS:
                    DialogUtil.showToast(mContext, "已成功绑定手机号");
                    popBack(3);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Drives the resend countdown and writes the remaining seconds onto the button each tick.
     */
    class CaptchaCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture
         *            The number of millis in the future from the call
         *            to {@link #start()} until the countdown is done and
         *            {@link #onFinish()} is called.
         * @param countDownInterval
         *            The interval along the way to receive
         *            {@link #onTick(long)} callbacks.
         */
        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (btnGetCaptcha != null) {
                // Integer division floors the value, so 45800 ms left shows as "已发送(45)".
                btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
            }
        }

        @Override
        public void onFinish() {
            if (countDownTimer != null) countDownTimer.cancel();
            // The null check keeps a late finish from touching a button that was never found.
            if (btnGetCaptcha != null)resetGetVerifyCodeButton();
        }
    }

    /**
     * Keeps the hint in the view's tag while focused and puts it back on blur; a blur with no
     * earlier focus gain finds a null tag.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            if (!hasFocus) {
                //如果没有选中,恢复成原来获取焦点之前的状态
                editText.setHint(editText.getTag().toString());
            } else {
                //获取焦点
                //先保存原来的状态，再把hint设置成空的
                editText.setTag(editText.getHint().toString());
                // The field shows no hint while it has focus.
                editText.setHint("");
            }
        }
    };

    /**
     * Enables or disables Next from the field's content and toggles the clear icon.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The flag changes only while the field has focus, but the button state below is
            // reapplied on every change.
            if (etCaptcha.isFocused()) {
                if (s.length() > 0) {
                    isPhoneNumOk = true;
                } else {
                    isPhoneNumOk = false;
                }
            }
            if (isPhoneNumOk) {
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_login"));
            } else {
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_login_disable"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon is shown only when there is text to clear.
            etCaptcha.setClearIconVisible(s.length() > 0);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the Next state from the flag, because the watcher only runs when the text
        // changes.
        if (isPhoneNumOk) {
            btnNext.setClickable(true);
            btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_login"));
        } else {
            btnNext.setClickable(false);
            btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_login_disable"));
        }

        // With no active profile, the page view is recorded with an empty user id.
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        String userID = "";
        if (userModel != null) {
            userID = userModel.getmUserid();
        }
        String cityCode= PrefsUtil.getString(getActivity(),"selected_city_code");
        String clientCode="m051002";
        // The page-view timestamp is taken when the fragment resumes.
        Long startTime=System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(),clientCode,cityCode,DeviceUtils.getAppVersionName(getActivity()),
                "",userID,
                "APP_绑定手机号验证身份页", "UpdatePhoneCaptchaFragment", startTime);
        UMADplus.track(mContext,"绑定手机号验证身份页", CommonParams.getCommonParams(mContext));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the page event tracked in onResume.
        UMADplus.track(mContext, "stop");
    }

    @Override
    public String getUmsAgentPageName() {
        return "绑定手机号_验证码";
    }

    /**
     * Returns false for every key.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Turns the verification result into one of three messages: success, wrong code, or submit
     * error.
     */
    private class BindPhoneCallback implements UserProxy.SmsCheckCallback {
        @Override
        public void onResult(boolean success) {
            if (success) {
                mHandler.obtainMessage(UPDATE_PONENUM_SUCCESS).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(CAPTCHA_CODE_ERROR);
            }
        }

        @Override
        public void onErrorMessage(String message) {
            // The message string is attached as obj, but the UPDATE_PONENUM_ERROR case ignores it
            // and shows a fixed toast.
            mHandler.obtainMessage(UPDATE_PONENUM_ERROR, message).sendToTarget();
    }
    }
}
