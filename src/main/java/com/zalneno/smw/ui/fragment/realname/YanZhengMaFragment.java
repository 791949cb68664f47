/*
 * Runs the last step of a real-name check for a person or an enterprise contact. It asks the
 * server to send a code to the stored phone and verifies the six-digit code the user types. It
 * then binds the identity, makes sure an access ticket is usable, submits the certification and
 * reloads the user profile. Network callbacks report results to a shared handler through message
 * codes, and the handler shows the toasts and dialogs and does the navigation. One progress dialog
 * field is shared by every step and is closed through dismiss() when a message ends the flow.
 */
package com.zalneno.smw.ui.fragment.realname;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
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

import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.guiyang.R;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.IdcardModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.realname.EnterpriseVertify;
import com.zalneno.smw.model.realname.GuiYangUser;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.CountdownButton;
import com.zalneno.smw.ui.widget.EditCode;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.WatcherHolder;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;

/**
 * View to collect the phone code to verify the 6 digit number, here the
 * phone code is specified for Guiyang real name process.
 */

public class YanZhengMaFragment extends BaseFragment {
    /**
     * Intent extra key, set to true when the login screen is opened from the ticket re-login path.
     */
    public final static String CLOSE_REALNAME = "CLOSE_REALNAME";

    /**
     * Message codes for the handler. Callbacks send one of these instead of touching views, and
     * each case decides whether the progress dialog closes.
     */
    private final static int CAPTCHA_GET_SUCCESS = 0; //验证码获取成功
    private final static int CAPTCHA_MAX_COUNT_ERROR = 1; //验证码发送超过当日最大次数
    private final static int CAPTCHA_GET_ERROR = 2; //验证码获取异常
    private final static int CAPTCHA_YANZHENG_ERROR = 3; //验证码验证不正确
    private final static int VERIFY_IDCARD_FAIL = 4; //身份证校验失败
    private final static int GET_TICKET_SUCCESS = 5; //获取ticket成功
    private final static int GET_TICKET_FAIL = 6;
    private final static int NO_LOGIN_USER = 7; //没有登录用户
    private final static int UPDATE_REAL_NAME_SUCCESS = 8;
    private final static int GET_POINT_SUCCESS = 9; //获取积分成功
    private final static int ALERT_REAL_NAME_SUCCESS = 10; //弹出实名认证成功提示
    private final static int UPDATE_REAL_NAME_REPEAT_FAIL = 11; //身份证已被实名
    private final static int UPDATE_REAL_NAME_FAIL = 12; //实名认证失败

    /**
     * Set only by the enterprise constructor. The branch of shiMingRenZhengBiDui for roles other
     * than "01" reads it.
     */
    private EnterpriseVertify enterpriseVertify; //企业信息

    @BindView(R.id.yanzhengma_tel)
    TextView yanzhengmaTel;
    @BindView(R.id.yanzhengma_editcode)
    EditCode yanzhengmaEditcode;
    @BindView(R.id.yanzhengma_chongxihuoqu1)
    CountdownButton countdownButton;
    @BindView(R.id.yanzhengma_submit)
    Button yanzhengmaSubmit;
    /**
     * Set only by the personal constructor. The role "01" branch reads name, ID number and phone
     * from it again rather than from the copied fields.
     */
    private GuiYangUser guiYangUser; //贵阳实名认证信息

    /**
     * Copied from whichever model the fragment was built with. tel drives the code request and the
     * masking, while name and idcode go into the certification submit.
     */
    private String name;
    private String tel;
    private String idcode;

    @BindView(R.id.guiyang_real_name_backimage)
    ImageView guiyangRealNameBackimage;
    @BindView(R.id.guiyang_real_name_title)
    TextView guiyangRealNameTitle;

    /**
     * Leaves every field null, so onViewCreated would fail on tel. The flow needs one of the two
     * constructors below.
     */
    public YanZhengMaFragment() {
    }

    public YanZhengMaFragment(GuiYangUser guiYangUser) {
        // Retaining the instance keeps the model and the copied fields across configuration
        // changes, since they are never written to a bundle.
        setRetainInstance(true);
        this.guiYangUser = guiYangUser;
        name = guiYangUser.getName();
        tel = guiYangUser.getTel();
        idcode = guiYangUser.getIdcode();
    }

    public YanZhengMaFragment(EnterpriseVertify enterpriseVertify) {
        setRetainInstance(true);
        this.enterpriseVertify = enterpriseVertify;
        name = enterpriseVertify.getPername();
        tel = enterpriseVertify.getPermobilenum();
        idcode = enterpriseVertify.getPeridcard();
    }

    /**
     * Handler for incoming messages to handle verification state and success
     * processing.
     */
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment.
        // The cases below run there, whatever thread the proxy callbacks used.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAPTCHA_GET_SUCCESS:
                    DialogUtil.showToast(mContext, "验证码已发送，请注意查收");
                    dismiss();
                    break;
                case CAPTCHA_MAX_COUNT_ERROR:
                    DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");
                    dismiss();
                    break;
                case CAPTCHA_GET_ERROR:
                    DialogUtil.showToast(mContext, "验证码发送失败，请重新发送或更换手机号");
                    dismiss();
                    break;
                case CAPTCHA_YANZHENG_ERROR:
                    DialogUtil.showToast(mContext, "验证码不正确，请重新输入");
                    dismiss();
                    // Moves focus back into the code input so the user can correct the wrong code.
                    yanzhengmaEditcode.focusLastBox();
                    break;
                case VERIFY_IDCARD_FAIL:
                    dismiss();
                    DialogUtil.showToast(mContext, "您提交的身份信息不匹配，请重新提交");
                    // The confirm dialog is kept in dialogWin so both button listeners can close
                    // it before acting.
                    dialogWin = DialogUtil.showConfirmDialog(
                            mContext,
                            "认证失败",
                            "您提交的身份信息不匹配，请重新提交",
                            "下次再说",
                            "重新提交",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogWin.dismiss();
                                    // The first button returns to the back stack entry named
                                    // IDCardPicFragment.
                                    clearAllBackStackFragment("IDCardPicFragment");
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogWin.dismiss();
                                    // Inside RealnameActivity the second button reports 999999
                                    // through the plugin callback stored under
                                    // GuiYangRealNameFragment's key instead of navigating. In
                                    // other activities it returns to GuiYangRealNameFragment.
                                    if (getActivity() instanceof RealnameActivity) {
                                        CallbackContext pluginContext = DFHPlugin.getCallbackContext(GuiYangRealNameFragment.pluginKey);
                                        pluginContext.enable();
                                        pluginContext.success("999999");
                                    } else {
                                        clearAllBackStackFragment("GuiYangRealNameFragment");
                                    }
                                }
                            });
                    break;
                // A refreshed or re-obtained ticket restarts from queRenYanZhengMa. The entered
                // code is verified again and the identity step repeats before the submit, and the
                // progress dialog stays open meanwhile.
                case GET_TICKET_SUCCESS: //获取ticket成功，调用实名认证
                    queRenYanZhengMa();
                    break;
                case GET_TICKET_FAIL:
                    dismiss();
                    DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
                    break;
                case NO_LOGIN_USER:
                    dismiss();
                    break;
                case UPDATE_REAL_NAME_SUCCESS:
                    // This case does not close the dialog itself. It posts
                    // ALERT_REAL_NAME_SUCCESS, which closes it.
                    WatcherHolder.getWatcher().post("贵阳认证");
                    PrefsUtil.getString(mContext, "selected_city_code");
                    PrefsUtil.getString(getActivity(), "current_access_ticket");
                    //发送实名认证成功信息
                    LogUtils.log("YanZhengMaFragment", "接口6 开始：" + DateUtils.getCurrentDateTime());

                    this.sendEmptyMessage(ALERT_REAL_NAME_SUCCESS);
                    break;
                case GET_POINT_SUCCESS:
                    dismiss();
                    //实名认证获取积分
                    DialogUtil.showCustomToast(mContext, "实名认证获得积分", msg.obj.toString());
                    finish(true);
                    break;
                case ALERT_REAL_NAME_SUCCESS:
                    // finish(true) acts only inside RealnameActivity. In other activities only the
                    // success fragment is pushed onto the current stack.
                    dismiss();
                    finish(true);
                    goToChengGongYeMian();
                    break;
                case UPDATE_REAL_NAME_REPEAT_FAIL:
                    dismiss();
                    DialogUtil.showToast(mContext, "此身份证号已被实名认证过，请选择其他身份证。");
                    break;
                case UPDATE_REAL_NAME_FAIL:
                    dismiss();
                    // msg.obj holds a server error string only when updateRealName sends it. The
                    // other senders pass no object, so null falls through to the last text. For
                    // example, "004001" selects the empty-name text, while null gives
                    // "提交失败，请稍后重新提交".
                    String message = "";
                    if ("001001".equals(msg.obj)) {
                        message = "提交失败";
                    } else if ("004001".equals(msg.obj)) {
                        message = "用户姓名为空";
                    } else if ("004002".equals(msg.obj)) {
                        message = "用户正面照片为空";
                    } else if ("004003".equals(msg.obj)) {
                        message = "用户反面照片为空";
                    } else if ("004004".equals(msg.obj)) {
                        message = "用户申请站点ID为空";
                    } else if ("999999".equals(msg.obj)) {
                        message = "请求过程中产生未知异常";
                    } else if ("001024".equals(msg.obj)) {
                        message = "用户身份证号为空";
                    } else {
                        message = "提交失败，请稍后重新提交";
                    }
                    DialogUtil.showToast(mContext, message);
                    break;
            }
        }
    };
    /**
     * Progress dialog shared by both network entry points. It is created on first use and shown
     * again later.
     */
    private Dialog dialog;
    /**
     * Holds the identity-mismatch confirm dialog so its listeners can dismiss it.
     */
    private Dialog dialogWin;

    @Override
    protected void findView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yan_zheng_ma, container, false);
        // ButterKnife fills the annotated view fields here, so they are null before onCreateView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requesting the code and starting the countdown both happen as soon as the view exists,
        // so opening the page sends the first code.
        huoQuYanZhengMa();
        countdownButton.startCountdown();
        // tel needs at least 8 characters or substring throws. For 13812345678 the head is 1381
        // and the tail from index 7 is 5678, shown as 1381****5678.
        String telHead = tel.substring(0, 4);
        String telTail = tel.substring(7);
        yanzhengmaTel.setText(telHead + "****" + telTail);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @OnClick({R.id.guiyang_real_name_backimage, R.id.yanzhengma_editcode, R.id.yanzhengma_chongxihuoqu1, R.id.yanzhengma_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.guiyang_real_name_backimage:
                popBack();
                break;
            case R.id.yanzhengma_chongxihuoqu1:
                // Resend restarts the countdown and then requests a new code with the same phone.
                countdownButton.startCountdown();
                huoQuYanZhengMa();
                break;
            case R.id.yanzhengma_submit:
                yanzhengmaEditcode.clearLastFocus();
                queRenYanZhengMa();
                break;
        }
    }

    /**
     * Entry point both for the submit button and for the retry after a ticket refresh. The length
     * and network checks run before the dialog is shown. verifyBusinessCode uses the same "10"
     * that checkBusinessLimit sends, and either posts CAPTCHA_YANZHENG_ERROR or continues to
     * shiMingRenZhengBiDui.
     */
    private void queRenYanZhengMa() {
        String input = yanzhengmaEditcode.getVerificationCode();
        if (input.length() != 6) {
            DialogUtil.showToast(mContext, "验证码长度不正确");
            return;
        }
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            DialogUtil.showToast(mContext, "请检查当前网络");
            return;
        }
        // Reuses one dialog, showing it only when it is hidden and creating it otherwise, so
        // repeated submits do not stack dialogs.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog = DialogUtil.showProgressDialog(mContext);
        }
        LogUtils.log("YanZhengMaFragment", "接口1 开始时间：" + DateUtils.getCurrentDateTime());

        UserProxy.getInstance(mContext).verifyBusinessCode(tel, "10", input, new UserProxy.CodeVerifyCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    handler.obtainMessage(CAPTCHA_YANZHENG_ERROR).sendToTarget();
                } else {
                    shiMingRenZhengBiDui();
                }
            }

            @Override
            public void onErrorCode(int code) {
                // onErrorCode passes no object, so the handler shows its default failure text.
                handler.obtainMessage(UPDATE_REAL_NAME_FAIL).sendToTarget();
            }
        });
    }

    /**
     * Binds the identity once the code passes. The current user's role picks the branch: "01"
     * sends the personal data from guiYangUser with the selected city code, and any other role
     * registers the enterprise from enterpriseVertify. Both success paths lead to queRenTiJiao,
     * and the role must be non-null because equals is called on it.
     */
    private void shiMingRenZhengBiDui() {
        LogUtils.log("YanZhengMaFragment", "接口2 开始时间：" + DateUtils.getCurrentDateTime());

        if (UserSession.getInstance().getUser().getmRole().equals("01")) {
            //贵阳市民卡绑定接口
            UserProxy.getInstance(mContext).bindCitizenCard(guiYangUser.getName(), guiYangUser.getIdcode(), PrefsUtil.getString(getActivity(), "selected_city_code"), guiYangUser.getTel(), new UserProxy.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    IdcardModel idcardResult = new Gson().fromJson(result, IdcardModel.class);
                    // A body that parses to null or has no status ends the flow here with the
                    // generic failure message sent to the handler.
                    if (idcardResult == null || TextUtils.isEmpty(idcardResult.status)) {
                        handler.obtainMessage(UPDATE_REAL_NAME_FAIL).sendToTarget();
                        return;
                    }
                    String status = idcardResult.status;
                    // Status "1" or "2" counts as a match. Any other non-empty status shows the
                    // identity-mismatch dialog.
                    if ("1".equals(status) || "2".equals(status)) {
                        queRenTiJiao();
                    } else {
                        LogUtils.log("YanZhengMaFragment", "接口2 失败：" + DateUtils.getCurrentDateTime());

                        handler.obtainMessage(VERIFY_IDCARD_FAIL).sendToTarget();
                    }
                }

                @Override
                public void onFailed(String error) {
                    LogUtils.log("YanZhengMaFragment", "接口2 失败：" + DateUtils.getCurrentDateTime());
                    handler.obtainMessage(UPDATE_REAL_NAME_FAIL).sendToTarget();
                }
            });
        } else {
            //企业绑定
            UserProxy.getInstance(mContext).registerEnterprise(enterpriseVertify.getCorname(),
                    enterpriseVertify.getCorcode(), enterpriseVertify.getPername(), enterpriseVertify.getPeridcard(),
                    enterpriseVertify.getPermobilenum(),
                    new UserProxy.StringCallback() {

                        @Override
                        public void onSuccess(String result) {
                            // The enterprise branch does not inspect the response body, and any
                            // success callback moves on.
                            queRenTiJiao();
                        }

                        @Override
                        public void onFailed(String error) {
                            LogUtils.log("YanZhengMaFragment", "接口2 失败：" + DateUtils.getCurrentDateTime());
                            handler.obtainMessage(UPDATE_REAL_NAME_FAIL).sendToTarget();
                        }
                    });
        }
    }

    private void dismiss() {
        // Closes the progress dialog only if it exists and is showing, so several handler cases
        // can call this safely in sequence.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void goToChengGongYeMian() {
        pushFragment(new GuiYangChengGongFragment());
    }

    /**
     * 关闭实名认证页面
     */
    void finish(boolean success) {
        // Acts only inside RealnameActivity. It reports 000000 on success or 999999 otherwise
        // through the plugin callback stored under EnterpriseRealNameFragment's key, then closes
        // the activity.
        if (getActivity() instanceof RealnameActivity) {
            CallbackContext pluginContext = DFHPlugin.getCallbackContext(EnterpriseRealNameFragment.pluginKey);
            pluginContext.enable();
            pluginContext.success(success ? "000000" : "999999");
            getActivity().finish();
        }
    }

    /**
     * 通知个人中心改变用户状态
     */
    private void updateUserModel() {
        Intent intent = new Intent("user_status_success");
        mContext.sendBroadcast(intent);
    }

    /**
     * 获取验证码
     */
    private void huoQuYanZhengMa() {
        // Asks the server to send a code to tel. Error 500501 maps to the daily-limit message and
        // any other code to the generic send failure. Success and both failures close the dialog
        // in the handler.
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            DialogUtil.showToast(mContext, "请检查当前网络");
            return;
        }
        if (dialog != null) {
            // Unlike queRenYanZhengMa, an existing dialog is shown here without an isShowing
            // check.
            dialog.show();
        } else {
            dialog = DialogUtil.showProgressDialog(mContext);
        }

        UserProxy.getInstance(mContext).checkBusinessLimit(tel, "10", new UserProxy.CityCallback() {
            @Override
            public void onSuccess() {
                handler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
            }

            @Override
            public void onErrorCode(int code) {
                if (code == 500501) {
                    handler.obtainMessage(CAPTCHA_MAX_COUNT_ERROR).sendToTarget();
                } else {
                    handler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
                }
            }
        });
    }

    /**
     * 认证提交
     */
    private void queRenTiJiao() {
        // Makes sure an access ticket is usable before submitting. A fresh ticket goes straight to
        // updateRealName. A stale one is refreshed, and success re-enters the flow through
        // GET_TICKET_SUCCESS rather than calling updateRealName directly.
        String ticket = PrefsUtil.getString(getActivity(), "current_access_ticket");
        // With no stored ticket the method reports a failure to the handler and returns.
        if (ticket.isEmpty()) {
            handler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
            return;
        }
        //获取ticket之前需要验证ticket是否过期
        if (!AccessTicketProxy.getInstance(getActivity()).isTicketFresh()) {
            LogUtils.log("YanZhengMaFragment", "接口3 开始时间：" + DateUtils.getCurrentDateTime());

            AccessTicketProxy.getInstance(getActivity()).refreshTicket(ticket, new AccessTicketProxy.TicketCallback() {
                @Override
                public void onSuccess(String result) {
                    handler.obtainMessage(GET_TICKET_SUCCESS).sendToTarget();
                }

                @Override
                public void onFailed(int code) {
                    handler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
                }

                @Override
                public void onFailed(String error) {
                    // Error string 900902 triggers a re-login. With the user_info03 flag at 1, the
                    // stored account logs in again and the flow restarts on success. Any other
                    // flag marks the active profile inactive, drops the stored ticket and opens
                    // LoginActivity with CLOSE_REALNAME set, while NO_LOGIN_USER closes the
                    // dialog.
                    if (error.equalsIgnoreCase("900902")) {
                        //鉴权失败重新登录
                        int login = PrefsUtil.getInt(getActivity(), "user_info03");
                        if (login == 1) {
                            String username = PrefsUtil.getString(getActivity(), "user_info01");
                            String encodedPw = PrefsUtil.getString(getActivity(), "user_info02");
                            UserProxy.getInstance(getActivity()).loginByAccount(username, encodedPw, "", new UserProxy.StringCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    handler.obtainMessage(GET_TICKET_SUCCESS).sendToTarget();
                                }

                                @Override
                                public void onFailed(String error) {
                                    handler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
                                }
                            });
                        } else {
                            UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                            if (user != null) {
                                String userId = user.getmUserid();
                                AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userId, false);
                            }
                            PrefsUtil.remove(getActivity(), "current_access_ticket");
                            //后台登录后重新走实名认证
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra(CLOSE_REALNAME, true);
                            startActivityForResult(intent, 3);
                            handler.sendEmptyMessage(NO_LOGIN_USER);
                        }
                    } else {
                        // Any other error string ends with the generic ticket failure.
                        handler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
                    }
                }
            });
        } else {
            //已获取ticket，调用实名
            updateRealName();
        }
    }

    protected String encodeBase64(byte[] value) {
        // Returns null for null input. Otherwise it uses Base64 with the DEFAULT flags, which
        // insert line breaks into long output.
        return value == null ? null : Base64.encodeToString(value, Base64.DEFAULT);
    }

    private Bitmap mPositivePicture;

    /**
     * 认证提交
     */
    private void updateRealName() {
        // Submits the certification with the first three arguments null, then the selected city
        // code, idcode, name and the ticket. The ticket is read once into a final local so the
        // follow-up profile load uses the same value. UPDATE_REAL_NAME_SUCCESS is posted only
        // after loadUserInfo succeeds.
        LogUtils.log("YanZhengMaFragment", "接口4 开始时间：" + DateUtils.getCurrentDateTime());

        final String ticket = PrefsUtil.getString(getActivity(), "current_access_ticket");
        UserProxy.getInstance(mContext).submitCertification(null, null, null, PrefsUtil.getString(getActivity(), "selected_city_code"), idcode, name, ticket,
                new UserProxy.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The isRecycled check skips a bitmap that has already been freed.
                        if (mPositivePicture != null && !mPositivePicture.isRecycled()) {
                            mPositivePicture.recycle();
                        }
                        LogUtils.log("YanZhengMaFragment", "接口5 开始时间：" + DateUtils.getCurrentDateTime());

                        UserProxy.getInstance(mContext).loadUserInfo(ticket, new UserProxy.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                LogUtils.log("YanZhengMaFragment", "接口5 结束：" + DateUtils.getCurrentDateTime());
                                handler.obtainMessage(UPDATE_REAL_NAME_SUCCESS).sendToTarget();
                            }

                            @Override
                            public void onErrorCode(int code) {
                                LogUtils.log("YanZhengMaFragment", "接口5 失败：" + DateUtils.getCurrentDateTime());
                                handler.obtainMessage(UPDATE_REAL_NAME_FAIL).sendToTarget();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String error) {
                        // 001035 marks an ID number that is already certified and gets its own
                        // message. Every other error string is passed as msg.obj for the handler's
                        // code table.
                        if (error.equals("001035")) {
                            handler.obtainMessage(UPDATE_REAL_NAME_REPEAT_FAIL).sendToTarget();
                        } else {
                            handler.obtainMessage(UPDATE_REAL_NAME_FAIL, error).sendToTarget();
                        }
                    }
                });
    }

    @OnClick({ R.id.guiyang_real_name_backimage, R.id.guiyang_real_name_title, R.id.yanzhengma_chongxihuoqu1, R.id.yanzhengma_submit, R.id.yanzhengma_tel, R.id.yanzhengma_editcode })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guiyang_real_name_backimage:
                break;
            case R.id.guiyang_real_name_title:
                break;
            case R.id.yanzhengma_chongxihuoqu1:
                break;
            case R.id.yanzhengma_submit:
                break;
            case R.id.yanzhengma_tel:
                break;
            case R.id.yanzhengma_editcode:
                break;
        }
    }
}
