/*
 * Runs the login screen, which offers account-and-password login and third-party login through the
 * Umeng social SDK for QQ, WeChat and Sina. An account login hashes the password, saves it and
 * calls UserProxy.loginByAccount; on success it fires a fast-login API request, whose reply
 * reportBackContent handles, and then loads the user info. A third-party login goes from
 * authorization to a platform-info fetch, then veryfifyThirdLogin, a UserProxy login and
 * getUserInfo. Results arrive as mHandler messages, which dismiss the progress dialog, show
 * toasts, answer any Cordova callback and call finish. setListener uses views that findView
 * assigns, so findView has to run first.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.UpdateService;
import com.zalneno.hce.http.request.ProtocolResponse;
import com.zalneno.hce.http.request.ResponseCallback;
import com.zalneno.hce.session.AppSession;
import com.zalneno.hce.utils.ApiRequests;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.PreferenceHelper;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PointActivity;
import com.zalneno.smw.ui.fragment.regist.RegistFragment;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.PointPopupWindow;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.Sha1;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;

public class LoginFragmentBackup extends BaseFragment implements View.OnClickListener, ResponseCallback,
        SocializeListeners.UMAuthListener, SocializeListeners.UMDataListener {

    /**
     * Log tag for the android.util.Log calls in this class; it differs from the class name, so
     * filter logs by this value.
     */
    private static final String TAG = "BaseAgent";

    /**
     * Tags that reportBackContent compares against ProtocolResponse.getTag() to tell the
     * fast-login reply from the card-progress reply.
     */
    public static String TAG_LOGIN = "tag_login";
    public static String TAG_GET_PREOCESS = "tag_get_process";
    /**
     * Static, so registrations are shared by every instance and outlive any one fragment; an entry
     * stays until removeLoginCallback is called with it.
     */
    private static final List<LoginCallback> callbacks = new LinkedList<>();
    /**
     * What codes handled by mHandler.handleMessage; the values only need to be distinct from each
     * other.
     */
    private static final int LOGIN_SUCCESS = 1001;
    private static final int LOGIN_FAIL = 1002;
    private static final int THIRD_LOGIN_SUCCESS = 1003;
    static final int THIRD_LOGIN_FAIL = 1004;
    private static final int LOGIN_NET_ERROR = 1005;
    private static final int LOGIN_FAIL_NO_NICKNAME = 1006;
    private static final int GET_POINT_SUCCESS = 1007;
    private static final int ALERT_SUCCESS = 1008;
    private static final int BIND_PHONE_NUMBER = 1009; // 绑定手机号

    /**
     * Leaves callback null, so finish and the close button skip the ticket listener.
     */
    public LoginFragmentBackup() {

    }

    /**
     * The listener gets onSuccess2 with the access ticket in finish and onStart when the close
     * button is tapped.
     */
    public LoginFragmentBackup(AccessTicketProxy.TicketListener callback) {
        this.callback = callback;
    }

    /**
     * Null and already-registered callbacks are ignored (contains uses equals), so each registered
     * callback gets onLoginFinished once per finish call.
     */
    public static void registerLoginCallback(LoginCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    /**
     * A null argument is ignored; removing a callback that was never registered leaves the list
     * unchanged.
     */
    public static void removeLoginCallback(LoginCallback callback) {
        if (callback == null) {
            return;
        }
        callbacks.remove(callback);
    }

    /**
     * A single SDK controller is used for authorization, platform-info fetches, deleteOauth and
     * the SSO handler lookup in onActivityResult.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    /**
     * Platform of the third-party flow in progress; it is set before each SDK call and read by
     * veryfifyThirdLogin to choose the login request.
     */
    private SHARE_MEDIA platform;
    private UMQQSsoHandler qqSsoHandler;
    private UMWXHandler wxHandler;

    /**
     * Progress dialog created by showDialog; every result branch of mHandler except ALERT_SUCCESS
     * and GET_POINT_SUCCESS dismisses it when it is set.
     */
    Dialog mdialog;
    /**
     * Filled from the authorization bundle for QQ and WeChat and also saved to preferences;
     * veryfifyThirdLogin reloads them from there when accessToken is null.
     */
    private String accessToken, openid;

    /**
     * Raw user info from the last successful getPlatformInfo; the non-WeChat branch of
     * veryfifyThirdLogin reads its access_token and openid keys.
     */
    private Map<String, Object> thirdInfo; //用户在第三方平台上的信息在授权完成中进行回填
    /**
     * True while an install prompt is open; installAlert returns early on it, and
     * DialogButtonListener.dismissDialog clears it.
     */
    private boolean hasDialog;
    /**
     * Enables the login button only while both fields are non-empty; it shares isUserNameOk and
     * isPswOk with watcher, so each watcher sees the other field's last state.
     */
    TextWatcher namewatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the full field text after the edit, so its length is the current content length
            // and not the size of the change.
            if (s.length() > 0) {
                isUserNameOk = true;
            } else {
                isUserNameOk = false;
            }
            if (isUserNameOk && isPswOk) {
                btn_login.setClickable(true);
                btn_login.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
            } else {
                btn_login.setClickable(false);
                btn_login.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon follows emptiness on every edit, so clearing the field by hand also
            // hides it.
            et_username.setClearIconVisible(s.length() > 0);
        }
    };
    /**
     * Mirror of namewatcher for the password field; it sets isPswOk and applies the same
     * both-fields rule to the button.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isPswOk = true;
            } else {
                isPswOk = false;
            }

            if (isUserNameOk && isPswOk) {
                btn_login.setClickable(true);
                btn_login.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
            } else {
                btn_login.setClickable(false);
                btn_login.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            et_password.setClearIconVisible(s.length() > 0);
        }
    };

    /**
     * Root view inflated in onCreateView; findView resolves every child through it,
     * reportBackContent takes its Context, and the points popup is anchored to it.
     */
    View ll;
    /**
     * 手机号
     **/
    ClearEditText et_username;
    /**
     * 密码
     */
    ClearEditText et_password;
    /**
     * 登录按钮
     */
    Button btn_login;
    /**
     * 忘记密码
     */
    TextView tvForgetPassword;

    ImageView ivContent;

    public TextView tvTitle;
    public NumButton btn_topleft, btn_topright;
    /**
     * 微信登录按钮
     */
    ImageView iv_weixin;
    /**
     * QQ登录按钮
     */
    ImageView iv_qq;
    /**
     * 微博按钮
     */
    ImageView iv_weibo;
    /**
     * 登录页的标题栏
     */
    public LinearLayout llTitlebar, third_panel;
    public View topLine, topbar;


    private AccessTicketProxy.TicketListener callback;
    public TextView tv_welcome;
    /**
     * Starts false; findView sets it from the saved username. isPswOk stays false until a password
     * is typed, so the button starts disabled.
     */
    private boolean isUserNameOk = false;
    private boolean isPswOk = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on the Umeng social utility log flag before any SDK call is made from this
        // fragment.
        Log.LOG = true;
        Intent intent = getActivity().getIntent();
        // Either extra sets isToLogin, and that suppresses only the "登录成功" toast in ALERT_SUCCESS.
        isToLogin = intent.getBooleanExtra("TO_LOGIN", false) || intent.getBooleanExtra("not_clear_data", false);
        // These two flags decide the activity result in finish and in the close-button branch of
        // onClick.
        isFromRealname = intent.getBooleanExtra("CLOSE_REALNAME", false);
        isFromService = intent.getBooleanExtra("from_service", false);
        android.util.Log.i("Cordova", "isFromService = " + isFromService);
        // The layout id is looked up by name through ResourceHelper; the same pattern is used for
        // every view, drawable and color here.
        ll = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("login_fragment"), container, false);
        return ll;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty user id is reported when no profile is active.
        String userid = "";
        UserModel currentUser = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        if (currentUser != null) {
            userid = currentUser.getmUserid();
        }
        StatisticProxy statProxy = StatisticProxy.getInstance();
        if (statProxy != null) {
            String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
            Long tsLong = System.currentTimeMillis();
            statProxy.onPageViews(getActivity(), "m0501", cityCode, DeviceUtils.getAppVersionName(getActivity()), "", userid, "登录", "LoginFragment", tsLong);
        }
        // elapsedRealtime counts from boot, so resetting to 0 makes the next QQ or WeChat tap
        // after resuming pass the DELAY check.
        qqLastDoauther = 0;
        wxLastDoauther = 0;
    }

    /**
     * Binds the push alias to the active user id (empty when there is none), gathers device id, OS
     * version and Wi-Fi MAC, and registers them through UserProxy.registerPush. mHandler calls it
     * on LOGIN_SUCCESS only while the HAVE_UPLOADED_DEVICE_INFO preference is empty.
     */
    final void uploadBaseInfo() {
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        if (userModel != null)
            userId = userModel.getmUserid();
        PushManager.getInstance().bindAlias(mContext.getApplicationContext(), userId);
        String dtoken = DeviceUtils.getDeviceId(mContext);
        String osVersion = DeviceUtils.getOsVersion(getActivity());
        WifiManager wifiMan = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddress = wifiInf.getMacAddress();
        PrefsUtil.getString(getActivity(), "BAIDU_PUSH_CHANNEL_ID");
        UserProxy.getInstance(getActivity()).registerPush(userId, dtoken, "1", macAddress, osVersion);
    }

    /**
     * Opened when loadUserInfo reports code 5555; the argument value 0 is passed through unchanged
     * to UpdateNicknameFragment.
     */
    final void startUpdateNickName() {
        UpdateNicknameFragment updateNicknameFragment = new UpdateNicknameFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SET_OR_CHANGE_NICKNAME", 0);
        updateNicknameFragment.setArguments(bundle);
        pushFragment(updateNicknameFragment);
    }

    /**
     * 配置分享平台参数
     */
    private void configPlatforms() {
        // 添加QQ支持
        String qqAppId = AppConfig.tencentAppId;
        // Registers the QQ and WeChat handlers with the social SDK; onClick calls
        // isClientInstalled on both fields, so this must run (from findView) before any
        // third-party click.
        qqSsoHandler = new UMQQSsoHandler(getActivity(),
                qqAppId,
                AppConfig.appKey);
        qqSsoHandler.addToSocialSDK();
        String wxAppId = AppConfig.wechatAppId;
        String appSecret = AppConfig.secondaryHash;
        // 添加微信平台
        wxHandler = new UMWXHandler(getActivity(), wxAppId, appSecret);
        wxHandler.addToSocialSDK();
        // Turns off WeChat token refresh in the SDK handler.
        wxHandler.setRefreshTokenAvailable(false);

    }

    
    @Override
    protected void findView() {
        llTitlebar = (LinearLayout) ll
                .findViewById(ResourceHelper.getInstance(mContext).getViewId("top_title"));
        third_panel = (LinearLayout)ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("third_panel"));
        llTitlebar.setBackgroundResource(0);
        tvTitle = (TextView) ll
                .findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
        tvTitle.setText("登录");
        tvTitle.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColorId("white")));
        tv_welcome = (TextView)ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_welcome"));
        tv_welcome.setText("欢迎来到"+AppConfig.shortServiceName);
        btn_topleft = (NumButton) ll
                .findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("ic_close_app"));
        btn_topright = (NumButton) ll
                .findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
        btn_topright.setText("    注册");
        btn_topright.setTextColor(Color.WHITE);
        btn_topright.setVisibility(View.VISIBLE);

        et_username = (ClearEditText) ll
                .findViewById(ResourceHelper.getInstance(mContext)
                        .getViewId("et_username"));
        // Prefilled from user_info01, which the account-login branch writes on submit and a
        // successful non-WeChat third-party login clears.
        String username = PrefsUtil.getString(mContext, "user_info01");
        et_username.setText(username);
        et_username.setClearIconVisible(username.length() > 0);
        et_username.setSelection(username.length());
        // Seeds the username flag so a saved name plus a typed password is enough to enable the
        // button.
        isUserNameOk = !username.isEmpty();

        et_password = (ClearEditText) ll
                .findViewById(ResourceHelper.getInstance(mContext)
                        .getViewId("et_password"));
        tvForgetPassword = (TextView) ll
                .findViewById(ResourceHelper.getInstance(mContext)
                        .getViewId("tvForgetPassword"));

        ivContent = (ImageView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("ivContent"));
        ivContent.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.shiminIconKey));

        iv_weixin = (ImageView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("iv_weixin"));
        iv_qq = (ImageView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("iv_qq"));
        // The DEFAULT city keeps the third-party panel but hides QQ; every other city hides the
        // whole panel. INVISIBLE still reserves layout space.
        if (AppConfig.city == AppConfig.CITYLIST.DEFAULT) {
            iv_qq.setVisibility(View.INVISIBLE);
        } else {
            third_panel.setVisibility(View.INVISIBLE);
        }
        iv_weibo = (ImageView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("iv_weibo"));

        btn_login = (Button) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_login"));
        // Not clickable until the watchers see both fields filled, even when a saved username is
        // present.
        btn_login.setClickable(false);

        topbar = ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("layout_top"));
        topbar.setBackgroundResource(0);
        topLine = ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("top_bar_driver"));
        topLine.setVisibility(View.GONE);
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        RelativeLayout rlHead = (RelativeLayout) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("rlHead"));
        // The header gets 4.3/13.3 of the screen height; on a 1330 px tall display that is 430 px,
        // and the input block below gets 530 px.
        LinearLayout.LayoutParams rlHeadLP = new LinearLayout.LayoutParams(
                display.getWidth(),
                (int) (display.getHeight() * 4.3 / 13.3)
        );
        rlHead.setLayoutParams(rlHeadLP);


        View llInput = ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("llInput"));
        LinearLayout.LayoutParams llInputLP = new LinearLayout.LayoutParams(
                display.getWidth(),
                (int) (display.getHeight() * 5.3 / 13.3)
        );
        llInput.setLayoutParams(llInputLP);
        // Done last in findView so the SDK handlers exist before setListener wires the click
        // targets.
        configPlatforms();
    }

    @Override
    protected void setListener() {
        et_password.addTextChangedListener(watcher);
        et_username.addTextChangedListener(namewatcher);
        // Runs on both gaining and losing focus, and always hides the username icon; the username
        // listener below does the reverse.
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et_password.setClearIconVisible(et_password.getText().length() > 0);
                et_username.setClearIconVisible(false);
            }
        });
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et_username.setClearIconVisible(et_username.getText().length() > 0);
                et_password.setClearIconVisible(false);
            }
        });
        iv_weixin.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
        btn_topright.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }
    
    /**
     * Set from intent extras in onCreateView.
     */
    boolean isToLogin = false; //为true时登录成功后不提示
    private boolean isFromRealname = false; //判断是否从实名认证界面跳转过来的
    private boolean isFromService = false; //是否从服务主界面跳转登录的

    /**
     * Order matters: first the ticket listener, then every static LoginCallback, then
     * UserSession.init, and only then the screen closes. Inside LoginActivity, a caller from
     * real-name verification gets RESULT_CANCELED and a caller from the service screen gets
     * RESULT_OK; the close button sets the opposite codes. Outside LoginActivity the fragment is
     * popped instead.
     */
    final void finish(String accessTicket) {
        android.util.Log.e(TAG, "LoginFragment finish called!");
        if (callback != null) {
            callback.onSuccess2(accessTicket);
        }
        for (LoginCallback c : callbacks) {
            c.onLoginFinished();
        }
        // 初始化Session
        UserSession.getInstance().init(mContext);

        Activity activity = getActivity();
        if (activity instanceof LoginActivity) {
            if (isFromRealname) {
                activity.setResult(Activity.RESULT_CANCELED);
            } else if (isFromService){
                android.util.Log.i("Cordova", "setResult for OK");
                activity.setResult(Activity.RESULT_OK);
            }
            android.util.Log.e(TAG, "activity finish called!");
            activity.finish();
        } else {
            android.util.Log.e(TAG, "LoginFragment popBack, parent Activity is " + activity.getClass().getName());
            popBack();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, including the close and register buttons.
        KeyboardUtils.hideKeyboard(mContext, et_password);
        KeyboardUtils.hideKeyboard(mContext, et_username);
        if (v == btn_login) {

            if (!isNetwrokAvaiable()) {
                DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
                return;
            }

            final String username = et_username.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            // Both fields empty returns silently; only one empty shows a toast naming the missing
            // field.
            if ("".equals(username) && "".equals(password)) {
                return;
            }
            if (TextUtils.isEmpty(username)) {
                DialogUtil.showToast(mContext, "请输入用户名");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                DialogUtil.showToast(mContext, "请输入密码");
                return;
            }
            // The trimmed password is replaced by its SHA-1 hex digest over the default-charset
            // bytes, so only the digest is saved in user_info02 and sent to loginByAccount.
            password = Sha1.hexDigest(password.getBytes());
            PrefsUtil.put(mContext, "user_info01", username);
            PrefsUtil.put(mContext, "user_info02", password);
            // user_info03 records the login type: 1 here, 2 in the third-party success paths.
            PrefsUtil.put(mContext, "user_info03", 1); // 登录类型：1为帐号登录，2为第三方登录
            showDialog();
            UserProxy.getInstance(mContext).loginByAccount(username, password, "", new UserProxy.StringCallback() {
                @Override
                public void onSuccess(String accessTicket) {
                    android.util.Log.e(TAG, "onSucces");
                    Map<String,Object> args = new HashMap<>();
                    args.put(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name(),username);
                    Activity activity = getActivity();
                    // A detached fragment skips the fast-login request but still loads user info.
                    if (activity != null) {
                        ApiRequests.requestFastLogin(activity.getApplicationContext(), TAG_LOGIN, LoginFragmentBackup.this, args);
                    }
                    getUserInfo(accessTicket);
                }

                @Override
                public void onFailed(String errorCode) {
                    android.util.Log.e(TAG, "onFailed: " + errorCode);
                    int errorType = LOGIN_FAIL;
                    // Only the string "600" maps to LOGIN_NET_ERROR; other codes send LOGIN_FAIL
                    // with no obj, so the handler's errorCode stays 0 and the wrong-credentials
                    // toast is shown.
                    if (errorCode.equals(Integer.toString(600))) {
                        errorType = LOGIN_NET_ERROR;
                    }
                    mHandler.obtainMessage(errorType).sendToTarget();
                    Activity activity = getActivity();
                    // The Cordova callback is looked up by the CallbackContext intent extra; when
                    // found, it receives the failure.
                    CallbackContext callback = activity == null ? null : DFHPlugin.getCallbackContext(activity.getIntent().getStringExtra("CallbackContext"));
                    if (callback != null) {
                        callback.error("Login Failed: " + errorCode);
                    }

                }
            });

        } else if (v == iv_weibo) {
            if (!isNetwrokAvaiable()) {
                DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
                return;
            }
            // Cached platform info, when allowed and present, skips authorization and goes
            // straight to the server login.
            if (useThirdInfoCache && thirdInfo != null) {
                veryfifyThirdLogin();
            } else {
                // A still-valid Sina token skips authorization and fetches the user info directly.
                // Otherwise onComplete(Bundle, SHARE_MEDIA) fetches the info after authorization.
                if (OauthHelper.isAuthenticatedAndTokenNotExpired(mContext, SHARE_MEDIA.SINA)) {
                    showDialog();
                    platform = SHARE_MEDIA.SINA;
                    mController.getPlatformInfo(mContext, SHARE_MEDIA.SINA, this);
                } else {
                    platform = SHARE_MEDIA.SINA;
                    mController.doOauthVerify(mContext, SHARE_MEDIA.SINA, this);
                }
            }
        } else if (v == iv_qq) {
            if (!isNetwrokAvaiable()) {
                DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
                return;
            }
            // Once the client is found missing, isQQInstalled stays false, so every later tap
            // prompts until the installer button resets it.
            if (!isQQInstalled || !qqSsoHandler.isClientInstalled()) {
                isQQInstalled = false;
                installAlert("提示", "您没有安装QQ，是否需要安装?", qqInstaller);
                return;
            }
            if (useThirdInfoCache && thirdInfo != null) {
                veryfifyThirdLogin();
            } else {
                //避免过快的启动第三方平台
                long now = SystemClock.elapsedRealtime();
                // A 500 ms debounce: taps 300 ms apart launch authorization once, taps 600 ms
                // apart launch it twice.
                if (now - qqLastDoauther > DELAY) {
                    platform = SHARE_MEDIA.QQ;
                    mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, this);
                    qqLastDoauther = SystemClock.elapsedRealtime();
                }
            }
        } else if (v == iv_weixin) {
            if (!isNetwrokAvaiable()) {
                DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
                return;
            }
            // Same install check as QQ, using isWXInstalled and weixinInstaller.
            if (!isWXInstalled || !wxHandler.isClientInstalled()) {
                isWXInstalled = false;
                installAlert("提示", "您没有安装微信，是否需要安装?", weixinInstaller);
                return;
            }
            if (useThirdInfoCache && thirdInfo != null) {
                veryfifyThirdLogin();
            } else {
                // Like the Sina branch, but fresh authorization is debounced as for QQ.
                if (OauthHelper.isAuthenticatedAndTokenNotExpired(mContext, SHARE_MEDIA.WEIXIN)) {
                    showDialog();
                    platform = SHARE_MEDIA.WEIXIN;
                    mController.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, this);
                } else {
                    //避免过快的启动第三方平台
                    long now = SystemClock.elapsedRealtime();
                    if (now - wxLastDoauther > DELAY) {
                        platform = SHARE_MEDIA.WEIXIN;
                        mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, this);
                        wxLastDoauther = SystemClock.elapsedRealtime();
                    }
                }
            }
        } else if (v == btn_topright) {
            // Replaces this fragment without the back stack; see initRegistFragment.
            initRegistFragment();
        } else if (v == tvForgetPassword) {
            toForgetPassword();
        } else if (v == btn_topleft) {
            // Close button: inside LoginActivity the result is OK for real-name callers and
            // CANCELED for service callers, and otherwise the fragment is popped. The ticket
            // listener gets onStart in both cases.
            Activity activity = getActivity();
            if (activity instanceof LoginActivity) {
                if (isFromRealname) {
                    activity.setResult(Activity.RESULT_OK);
                } else if(isFromService) {
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                activity.finish();
            } else {
                popBack();
            }
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    /**
     * Turns the loadUserInfo outcome into handler messages. Success passes the access ticket as
     * msg.obj on to LOGIN_SUCCESS. Code 5555 opens the nickname screen, and any other code goes to
     * LOGIN_FAIL as a boxed Integer, where 600 gives the network toast.
     */
    final void getUserInfo(final String accessTicket) {
        UserProxy.getInstance(mContext)
                .loadUserInfo(accessTicket, new UserProxy.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        mHandler.obtainMessage(LOGIN_SUCCESS, accessTicket).sendToTarget();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        if (errorCode == 5555) {
                            mHandler.obtainMessage(LOGIN_FAIL_NO_NICKNAME).sendToTarget();
                        } else {
                            mHandler.obtainMessage(LOGIN_FAIL, errorCode).sendToTarget();
                        }
                    }
                });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the fragment, and
     * UserProxy callbacks reach the views through it.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Messages that arrive after the fragment detaches are dropped without dismissing the
            // dialog.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case LOGIN_FAIL:
                    int errorCode = 0;
                    // obj is unboxed only when present; account-login failures send none.
                    if (msg.obj != null) {
                        errorCode = (int) msg.obj;
                    }
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    if (errorCode == 600) {
                        DialogUtil.showToast(mContext, "网络未连接，请稍后重试");
                    } else {
                        DialogUtil.showToast(mContext, "手机号或密码不正确，请重新输入");
                    }
                    break;

                case THIRD_LOGIN_SUCCESS:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.showToast(mContext, "第三方登录成功 ");

                    break;

                case THIRD_LOGIN_FAIL:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.showToast(mContext, "第三方登录失败");
                    break;
                case LOGIN_NET_ERROR:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.showToast(mContext, "登录失败，请稍后重新登录");
                    break;
                case LOGIN_FAIL_NO_NICKNAME:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    startUpdateNickName();
                    break;
                case GET_POINT_SUCCESS:
                    // Shows the points popup with arg2 and arg1 as text, and moves finish into the
                    // dismiss listener so the screen stays open while the popup is visible.
                    final PointPopupWindow window = new PointPopupWindow(
                            getActivity(),
                            Integer.toString(msg.arg2), Integer.toString(msg.arg1));
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            android.util.Log.e(TAG, "PointPopupWindow onDismiss");

                            finish((String) msg.obj);
                            // PointActivity is opened only when the popup reports its task button
                            // was clicked, after finish has already run.
                            if (window.isGotoTaskClicked()) {

                                // 跳转到积分任务界面
                                Intent intent = new Intent(
                                        getActivity(),
                                        PointActivity.class
                                );
                                startActivity(intent);
                            }

                        }
                    });
                    window.showDimmedAt(ll);
                    android.util.Log.e(TAG, "showPopupWindow");
                    break;
                case LOGIN_SUCCESS:
                    // Device info is uploaded only while the HAVE_UPLOADED_DEVICE_INFO preference
                    // is empty.
                    if (PrefsUtil.getString(getActivity(), "HAVE_UPLOADED_DEVICE_INFO").isEmpty()) {
                        uploadBaseInfo();
                    }
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    // The Cordova caller gets the access ticket as its success value.
                    CallbackContext callback = DFHPlugin.getCallbackContext(getActivity().getIntent().getStringExtra("CallbackContext"));
                    if (callback != null) {
                        callback.success((String) msg.obj);
                    }
                    // Success is split into a second message, so the toast and finish run after
                    // this message has been handled, with the ticket carried along in obj.
                    mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
                    break;
                case ALERT_SUCCESS:
                    if (!isToLogin) {
                        DialogUtil.showToast(mContext, "登录成功");
                    }
                    finish((String) msg.obj);
                    break;
                // Sent when the WeChat login returns the string "null" as its ticket; it only
                // dismisses the dialog and leaves the screen open.
                case BIND_PHONE_NUMBER:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Reuses a dialog that is still showing, so repeated calls (for example from onComplete and
     * again in veryfifyThirdLogin) do not stack progress dialogs.
     */
    private void showDialog() {
        if(mdialog == null || !mdialog.isShowing()) {
            mdialog = DialogUtil.showProgressDialog(getActivity(), "登录中");
        }
    }
    static final String wx_address = "http://dldir1.qq.com/weixin/android/weixin610android540.apk";
    static final String qq_address = "http://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
    boolean isQQInstalled = true;
    /**
     * Starts UpdateService downloading the QQ client with a display name, icon, file name and type
     * 1, closes the prompt, and sets isQQInstalled back to true so the next tap checks the client
     * again.
     */
    private final DialogButtonListener qqInstaller = new DialogButtonListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, UpdateService.class);
            intent.putExtra(UpdateService.EXTRA_DOWNLOAD_URL, qq_address);
            intent.putExtra(UpdateService.EXTRA_DOWNLOAD_APP_NAME, "QQ");
            intent.putExtra("download_icon", ResourceHelper.getInstance(mContext).getDrawableId("qq_login"));
            intent.putExtra(UpdateService.EXTRA_DOWNLOAD_FILE_NAME, "mobileqq_android.apk");
            intent.putExtra("download_type", 1);
            activity.startService(intent);
            dismissDialog();
            isQQInstalled = true;
        }
    };
    boolean isWXInstalled = true;
    /**
     * The WeChat counterpart of qqInstaller, using download type 2.
     */
    private final DialogButtonListener weixinInstaller = new DialogButtonListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, UpdateService.class);
            intent.putExtra(UpdateService.EXTRA_DOWNLOAD_URL, wx_address);
            intent.putExtra(UpdateService.EXTRA_DOWNLOAD_APP_NAME, "微信");
            intent.putExtra("download_icon", ResourceHelper.getInstance(mContext).getDrawableId("weixin_login"));
            intent.putExtra(UpdateService.EXTRA_DOWNLOAD_FILE_NAME, "weixin610android540.apk");
            intent.putExtra("download_type", 2);
            activity.startService(intent);
            dismissDialog();
            isWXInstalled = true;
        }
    };
    /**
     * Minimum gap in milliseconds between two authorization launches on the same platform;
     * qqLastDoauther and wxLastDoauther keep the last launch time.
     */
    private final static long DELAY = 500;
    private long qqLastDoauther, wxLastDoauther;

    /**
     * Holds the confirm dialog it answers, so either button can close it; dismissDialog also
     * clears hasDialog so a new prompt can open.
     */
    abstract class DialogButtonListener implements View.OnClickListener {

        Dialog dialog;

        void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
                hasDialog = false;
            }
        }
    }

    /**
     * 显示提示框
     *
     * @param title
     * @param message
     */
    private final void installAlert(final String title, final String message, final DialogButtonListener listener) {
        if (hasDialog) {
            return;
        }
        listener.dialog = DialogUtil.showConfirmDialog(mContext, title, message, listener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dismissDialog();
            }
        });
        hasDialog = true;
    }

    /**
     * Passes the SSO result to the SDK handler registered for this requestCode, so the SDK's
     * authorization flow receives the activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * Revokes SDK authorization for the platform. A status of 200 shows the success text; any
     * other status is shown in brackets, for example "[500]".
     */
    void logout(final SHARE_MEDIA media) {
        mController.deleteOauth(getActivity(), media, new SocializeListeners.SocializeClientListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, SocializeEntity entity) {
                String showText = "解除" + media.toString() + "平台授权成功";
                if (status != 200) {
                    showText = "解除" + media.toString() + "平台授权失败[" + status + "]";
                }
                DialogUtil.showToast(mContext, showText);
            }
        });
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    /**
     * 授权。如果授权成功，则获取用户信息
     */
    @Override
    public void onComplete(final Bundle value, final SHARE_MEDIA platform) {
        Set<String> keys = value.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(key + ";");
        }
        android.util.Log.d(TAG, "value: " + builder.toString());
        if (platform == SHARE_MEDIA.SINA) {
            if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                DialogUtil.showToast(mContext, "授权成功.");
                showDialog();
                mController.getPlatformInfo(mContext, platform, this);

            } else {
                DialogUtil.showToast(mContext, "授权失败");
            }
        } else {
            showDialog();
            android.util.Log.e(TAG, "授权完成！准备获取用户信息");
            mController.getPlatformInfo(mContext, platform, this);
            accessToken = value.getString("access_token");
            openid = value.getString("openid");
            PrefsUtil.put(mContext, "WEIXIN_TOKEN", accessToken);
            PrefsUtil.put(mContext, "WEIXIN_OPENID", openid);
        }
    }

    /**
     * 获取授权平台的用户信息回调
     */
    @Override
    public void onComplete(int status, Map<String, Object> info) {
        if (status == 200 && info != null) {
            thirdInfo = info;
            StringBuilder builder = new StringBuilder();
            Set<String> keys = info.keySet();
            for (String key : keys) {
                builder.append(key + ";");
            }
            android.util.Log.d(TAG, "info: " + builder.toString());
            veryfifyThirdLogin();
        } else {
            android.util.Log.d(TAG, "发生错误：" + status);
            if (mdialog != null) {
                mdialog.dismiss();
            }

        }
    }

    @Override
    public void onError(SocializeException e, SHARE_MEDIA platform) {
        android.util.Log.e(TAG, platform.name() + " : " + e.toString());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {

    }

    /**
     * 跳转到注册界面
     */
    private void initRegistFragment() {
        RegistFragment fragment = new RegistFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 跳转到忘记密码界面
     */
    private void toForgetPassword() {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("loginfragment");
        transaction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), fragment);
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, at the cost of that state possibly not including it.
        transaction.commitAllowingStateLoss();
    }
    private boolean useThirdInfoCache = false;
    /**
     * 第三方登录，进行验证
     */
    private void veryfifyThirdLogin() {
        // Reloads the token and openid saved in onComplete(Bundle) when the fields are empty, for
        // example when the cached-info branch is used in a new fragment instance.
        if (platform != SHARE_MEDIA.SINA && accessToken == null) {
            accessToken = PrefsUtil.getString(mContext, "WEIXIN_TOKEN");
            openid = PrefsUtil.getString(mContext, "WEIXIN_OPENID");
        }
        if (platform == SHARE_MEDIA.WEIXIN) {
            UserProxy.getInstance(mContext).loginWithOpenId(accessToken, openid, PrefsUtil.getString(mContext, "selected_city_code"), new UserProxy.StringCallback() {
                @Override
                public void onSuccess(final String accessTicket) {
                    // The server's ticket is compared with the literal text "null"; that case asks
                    // for phone binding instead of loading user info.
                    if (accessTicket.equals("null")) {
                        mHandler.sendEmptyMessage(BIND_PHONE_NUMBER);
                    } else {
                        PrefsUtil.put(mContext, "user_info03", 2); // 登录类型：1为帐号登录，2为第三方登录
                        PrefsUtil.put(mContext, "third_platform", SHARE_MEDIA.WEIXIN.name());
                        android.util.Log.d(TAG, "第三方登录：onSuccess");
                        getUserInfo(accessTicket);
                    }
                }

                @Override
                public void onFailed(String errorCode) {
                    android.util.Log.d(TAG, "第三方登录：onFailed, " + errorCode);
                    mHandler.obtainMessage(THIRD_LOGIN_FAIL).sendToTarget();
                }
            });
            return;
        }
        // thirdInfo is non-null here, because both callers (onComplete(Map) and the cache branch
        // in onClick) set or check it. Its access_token key takes priority over the stored field.
        Object tokenObj = thirdInfo.get("access_token");
        String access_token = "";
        if (tokenObj != null) {
            access_token = tokenObj.toString();
        } else if (accessToken != null) {
            access_token = accessToken;
        }
        String from;
        if (platform == SHARE_MEDIA.SINA) {
            from = "01";
            openid = null;
        } else if (platform == SHARE_MEDIA.QQ) {
            from = "02";
            // QQ登录传应用ID而非openid
            openid = "YOUR_QQ_APP_ID";
        } else {
            if (platform != SHARE_MEDIA.WEIXIN) {
                throw new NullPointerException("platform is null");
            }
            from = "03";
            // The openid from the authorization bundle is preferred; the platform-info map is used
            // only when the field is empty.
            if (openid == null) {
                Object openidObj;
                openidObj = thirdInfo.get("openid");
                openid = openidObj.toString();
            }
        }
        showDialog();
        UserProxy.getInstance(mContext).loginWithThirdParty(access_token, from, openid, PrefsUtil.getString(mContext, "selected_city_code"), new UserProxy.StringCallback() {
            @Override
            public void onSuccess(final String accessTicket) {
                // Clears the saved username so that findView shows an empty username field next
                // time; the password digest in user_info02 stays.
                PrefsUtil.put(mContext, "user_info01", "");//第三方登陆没有帐号密码，所以清空
                PrefsUtil.put(mContext, "user_info03", 2); // 登录类型：1为帐号登录，2为第三方登录
                PrefsUtil.put(mContext, "third_platform", platform.name());
                android.util.Log.d(TAG, "第三方登录：onSuccess");
                getUserInfo(accessTicket);
            }

            @Override
            public void onFailed(String errorCode) {
                android.util.Log.d(TAG, "第三方登录：onFailed, " + errorCode);
                mHandler.obtainMessage(THIRD_LOGIN_FAIL).sendToTarget();
            }
        });
    }

    /**
     * Handles ApiRequests replies. An empty status is ignored, and any status other than "000000"
     * stores nothing. A fast-login reply stores the session token and usn, then asks for the card
     * progress only when no default card code is saved yet; the progress reply saves its
     * cardFaceNo as that code.
     */
    @Override
    public void reportBackContent(ProtocolResponse response) {
        String statusCode = (String) response.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnCode.name());
        if (statusCode == null || "".equals(statusCode)) {
            return;
        }
        if (!"000000".equals(statusCode)) {
            String exception = (String) response.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnMsg.name());
        } else {
            if (response.getTag().equals(TAG_LOGIN)) {
                AppSession.getInstance().setToken((String) response.getToken());
                String usn = (String) response.getUsn();
                android.util.Log.v("hce-usn", usn);
                PreferenceHelper.getInstance().putString(ll.getContext(), Contants.appCode, Contants.PREFERENCES_KEY.usn.name(), usn);
                // 登录后若未存储默认卡片则查询
                String defaultCode = PreferenceHelper.getInstance().getString(ll.getContext(), Contants.defaultCardpCode, Contants.defaultVersion);
                // Once a default card code is saved, later logins skip the progress request.
                if (defaultCode != null && !"".equals(defaultCode)) {return;}
                ApiRequests.requestProgress(ll.getContext(), TAG_GET_PREOCESS,this);
            } else if (response.getTag().equals(TAG_GET_PREOCESS)) {
                final String code = (String) response.getBodyValue("cardFaceNo");
                PreferenceHelper.getInstance().putString(ll.getContext(),Contants.defaultCardpCode,Contants.defaultVersion,code);
            }
        }
    }

    /**
     * Returning false leaves key events unconsumed by this fragment.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    /**
     * Registered through registerLoginCallback; finish calls onLoginFinished on each registered
     * callback once per successful login.
     */
    public interface LoginCallback {
        void onLoginFinished();
    }
}
