/*
 * Runs the login screen with two local modes: account plus password, where the password is sent as
 * a SHA-1 hex digest, and phone plus SMS code. It also offers third-party login through the Umeng
 * social SDK. Clicks and SDK callbacks start requests through UserProxy, and their callbacks post
 * message codes to mHandler. That handler is the single place that updates the UI, dismisses the
 * shared progress dialog mdialog and chooses the next screen. Every login path ends in
 * getUserInfo, then LOGIN_SUCCESS, which answers any Cordova callbacks and the optional app-key
 * authorization, then ALERT_SUCCESS and finish(). loginMode, isAgreed, isUserNameOk and isPswOk
 * are shared by the text watchers and onClick to decide whether the login button works. The views
 * used by onResume and setListener are only assigned in findView.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.CheckAppKeyResponse;
import com.zalneno.smw.model.MsgCode;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.ui.activity.AuthorizationActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PointActivity;
import com.zalneno.smw.ui.activity.RegistTypeActivity;
import com.zalneno.smw.ui.fragment.regist.RegistFragment;
import com.zalneno.smw.ui.fragment.regist.RoleSelectFragment;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.PointPopupWindow;
import com.zalneno.smw.utils.AlarmUtil;
import com.zalneno.smw.utils.CryptoUtil;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.Sha1;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.dplus.UMADplus;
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

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click handler for its own views, the ResponseCallback for the fast-login protocol
 * replies in reportBackContent, the UMAuthListener for OAuth results in onComplete(Bundle,
 * SHARE_MEDIA), and the UMDataListener for profile data in onComplete(int, Map).
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, ResponseCallback,
		SocializeListeners.UMAuthListener, SocializeListeners.UMDataListener {
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public LinearLayout third_panel, agreement_panel;
	public TextView tv_welcome;
	public NumButton btn_topleft;
	public NumButton btn_topright;

	private ImageView ivAgreement;
	public TextView tvLink;

	ClearEditText et_username;
	ImageView iv_pass;
	ClearEditText et_password;
	TextView tvForgetPassword;
	TextView btnGetCaptcha;

	View captcha_panel;
	TextView tvChange;

	ImageView ivContent;
	ImageView iv_qq;
	public TextView tvAgreement;
	ImageView iv_weixin;
	ImageView iv_weibo;
	Button btn_login;
	public  View topbar;
	public  View topLine;

	/**
	 * Holds the social service looked up under the "com.umeng.login" descriptor. It is used for
	 * OAuth, for profile fetches, for revoking authorization in logout, and for finding the SSO
	 * handler in onActivityResult.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	/**
	 * Static, so registrations outlive any single fragment instance; finish() calls onLogin on
	 * every entry in insertion order.
	 */
	private static final List<LoginCallback> callbacks = new LinkedList<LoginCallback>();
	/**
	 * Starts as agreed, which matches the agreement_select image that findView sets; setAgreeState
	 * flips it.
	 */
	private boolean isAgreed = true;
	/**
	 * true means SMS-code login and false means account/password login; onAttach sets it by city
	 * and tvChange toggles it.
	 */
	private boolean loginMode = false;
	/**
	 * Tracks whether the username field is non-empty; namewatcher keeps it current and findView
	 * seeds it from the saved name.
	 */
	private boolean isUserNameOk = false;
	/**
	 * Tracks whether the password/code field is non-empty; the password watcher keeps it current.
	 */
	private boolean isPswOk = false;
	private boolean useThirdInfoCache = false;
	/**
	 * Holds the platform of the last third-party attempt; veryfifyThirdLogin reads it to pick the
	 * endpoint and the user type code.
	 */
	private SHARE_MEDIA platform;
	/**
	 * Holds the OAuth access token from the auth bundle. It is also persisted under WEIXIN_TOKEN
	 * and reloaded from there when it is still null.
	 */
	private String accessToken;
	/**
	 * Holds the openid from the auth bundle, persisted under WEIXIN_OPENID; veryfifyThirdLogin may
	 * overwrite it per platform.
	 */
	private String openid;
	/**
	 * Set to false once the QQ client check fails, so later taps go straight to the install
	 * prompt; the QQ installer sets it back to true so the next tap checks again.
	 */
	boolean isQQInstalled = true;
	/**
	 * Works like isQQInstalled, but for the WeChat client and weixinInstaller.
	 */
	boolean isWXInstalled = true;
	/**
	 * true when the intent carries TO_LOGIN or not_clear_data; ALERT_SUCCESS then skips the
	 * success toast.
	 */
	boolean isToLogin = false;
	/**
	 * Comes from CLOSE_REALNAME; together with isFromService it decides the activity result in
	 * finish() and in the close button handler.
	 */
	private boolean isFromRealname = false;
	private boolean isFromService = false;
	boolean hasGaptcha = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// GUIYANG and ZHANGJIAGANG start in password mode and every other city starts in SMS mode;
		// findView reads this flag when it lays out the form.
		if (AppConfig.city == AppConfig.CITYLIST.GUIYANG || AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG) {
			this.loginMode = false;
		}
		else
		{
			this.loginMode = true;
		}
	}

	/**
	 * Lets other components learn of a completed login without holding a reference to this
	 * fragment; they are notified from finish().
	 */
	public static interface LoginCallback{
		void onLogin();
	}

	/**
	 * Ignores null, and ignores a listener that is already in the list (by equals), so each
	 * listener fires once per login.
	 */
	public static void registerLoginCallback(LoginCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	/**
	 * Removal needs the same instance or an equal one; a null argument is ignored.
	 */
	public static void removeLoginCallback(LoginCallback callback) {
		if (callback != null) {
			callbacks.remove(callback);
		}
	}

	public LoginFragment() {

	}

	/**
	 * The TicketListener is stored in callback. finish() calls its onSuccess2 with the ticket, and
	 * the close button calls its onStart.
	 */
	public LoginFragment(AccessTicketProxy.TicketListener listener) {
		this.callback = listener;
	}

	/**
	 * Turns the checkBusinessLimit outcome into handler messages. Success shows the countdown,
	 * code 500501 reports the daily limit, and any other code reports a send failure.
	 */
	private class CaptchaCallback implements UserProxy.CityCallback {
		@Override
		public void onSuccess() {
			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}

		@Override
		public void onErrorCode(int code) {
			if (code == 500501) {
				mHandler.obtainMessage(CAPTCHA_MAX_COUNT_ERROR).sendToTarget();
			}
			else {
				mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
			}
		}
	}
	
	
	View rootView;
	/**
	 * Holds the profile map from the UMDataListener callback; veryfifyThirdLogin reads
	 * access_token and openid from it.
	 */
	private Map<String, Object> thirdInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Turns on logging in the social SDK's Log class.
		Log.LOG = true;
		Intent intent = getActivity().getIntent();
		// Either extra is enough: if TO_LOGIN is false, not_clear_data is checked as a fallback.
		isToLogin = intent.getBooleanExtra("TO_LOGIN", false);
		if (!isToLogin) {
			isToLogin = intent.getBooleanExtra("not_clear_data", false);
		}
		isFromRealname = intent.getBooleanExtra("CLOSE_REALNAME", false);
		isFromService = intent.getBooleanExtra("from_service", false);

		android.util.Log.i("Cordova", "isFromService = " + isFromService);
		// The layout id is looked up by name at runtime through ResourceHelper, as are every view,
		// drawable and colour id in this class.
		rootView = inflater.inflate(ResourceHelper.of(getActivity()).getLayoutId("login_fragment"), container, false);

		// level and appkey may be null; LOGIN_SUCCESS uses them only when an
		// ex_userinfo_callback_key callback exists.
		level = getActivity().getIntent().getStringExtra("ex_userinfo_level_key");
		appkey = getActivity().getIntent().getStringExtra("ex_userinfo_app_key");
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the checkbox image from isAgreed, so the image and the flag agree again after
		// each resume.
		if (isAgreed) {
			ivAgreement.setImageResource(ResourceHelper.of(mContext).getDrawableId("agreement_select"));
		} else {
			ivAgreement.setImageResource(ResourceHelper.of(mContext).getDrawableId("agreement_unselect"));
		}
		// Clears the clickable flag of tvAgreement on every resume; onClick has no branch for
		// tvAgreement in any case.
		tvAgreement.setClickable(false);

		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		String userId = "";
		// userId stays empty when no active profile exists, and the page view is still reported.
		if (user != null) userId = user.getmUserid() ;

		StatisticProxy staticProxy = StatisticProxy.getInstance();
		if (null != staticProxy) {
			String provider = PrefsUtil.getString(getActivity(), "selected_city_code");
			java.lang.Long time = java.lang.System.currentTimeMillis();
			String version = DeviceUtils.getAppVersionName(getActivity());
			// Reports a page view under page code m0501, along with the selected city code and the
			// app version.
			staticProxy.onPageViews(getActivity(), "m0501", provider, version, "", userId, "APP_登录页", "LoginFragment", time);
		}

		// Zeroing the timestamps makes the first QQ or WeChat tap after a resume always pass the
		// DELAY throttle in onClick.
		qqLastDoauther = 0;
		wxLastDoauther = 0;

		UMADplus.track(mContext, "登录页", CommonParams.getCommonParams(mContext));
	}

	@Override
	public void onPause() {
		super.onPause();
		UMADplus.track(mContext, "stop");
	}

	/**
	 * Picks the image for the new state before flipping the flag. For example, with isAgreed true
	 * it shows agreement_unselect and then sets isAgreed to false, after which setBtnRegister
	 * disables the login button.
	 */
	private void setAgreeState() {
		if (isAgreed) {
			ivAgreement.setImageResource(ResourceHelper.of(mContext).getDrawableId("agreement_unselect"));
		} else {
			ivAgreement.setImageResource(ResourceHelper.of(mContext).getDrawableId("agreement_select"));
		}

		isAgreed = !isAgreed;
		setBtnRegister();
	}

	/**
	 * The button is active only when the user has agreed and both fields have text: the second
	 * half of the condition ignores agreement, but the inner check then demands it. For example, a
	 * username and the code "1234" with isAgreed false leave the button disabled and grey.
	 */
	private void setBtnRegister() {
		if ((isUserNameOk && isPswOk && isAgreed) || (et_username.getText().toString().length() > 0 && et_password.getText().toString().length() > 0)){
			if (isAgreed) {
				btn_login.setClickable(true);
				btn_login.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("btn_login"));
			} else {
				btn_login.setClickable(false);
				btn_login.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("btn_login_disable"));
			}
		}else {
			btn_login.setClickable(false);
			btn_login.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("btn_login_disable"));
		}
	}

	/**
	 * Sends business type "08" with the trimmed phone number to checkBusinessLimit; the answer
	 * comes back through CaptchaCallback as a handler message.
	 */
	private void GetCaptcha() {
		final String username = et_username.getText().toString().trim();
		MsgCode msg = new MsgCode();
		msg.BUSINESS_TYPE = "08";
		UserProxy.getInstance(mContext).checkBusinessLimit(username, msg.BUSINESS_TYPE, new CaptchaCallback());
	}

	/**
	 * Called from LOGIN_SUCCESS only while the HAVE_UPLOADED_DEVICE_INFO preference is empty. For
	 * GUIYANG users it starts the alarm when the provider is "1" and stops it otherwise.
	 */
	final void uploadBaseInfo() {
		String userId = "";
		UserModel models = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		if (models != null) {
			userId = models.getmUserid();

			if(AppConfig.city == AppConfig.CITYLIST.GUIYANG){//贵阳

				AlarmUtil alarmUtil = new AlarmUtil();

				if (models.getProvider().equals("1")){

					alarmUtil.startClock(this.getContext().getApplicationContext());

				}else{

					alarmUtil.stopClock(this.getContext().getApplicationContext());

				}

			}
		}
		// Binds the push alias even when userId is empty because no active profile exists.
		PushManager.getInstance().bindAlias(mContext.getApplicationContext(), userId);
		String machineCode = DeviceUtils.getDeviceId(mContext);
	    String platform = "1";
	    String osVersion = DeviceUtils.getOsVersion(getActivity());
	    WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    String macAddress = wifiInfo.getMacAddress();
	    String channel = PrefsUtil.getString(getActivity(), "BAIDU_PUSH_CHANNEL_ID");
	    // Registers for push with the user id, the device id, platform "1", the Wi-Fi MAC and the
	    // OS version.
	    UserProxy.getInstance(getActivity()).registerPush(userId, machineCode, platform, macAddress, osVersion);
	}

	/**
	 * Reached through SMS_LOGIN once checkPhoneStatus has answered "-1". It logs in with the phone
	 * number and the code via registerByCode. Failure "900905" maps to LOGIN_ERROR_CAPTCHA, "600"
	 * maps to LOGIN_NET_ERROR, and anything else maps to LOGIN_FAIL.
	 */
	final void smsLogin() {
		final String password = et_password.getText().toString().trim();
		final String username = et_username.getText().toString().trim();
		String provider = PrefsUtil.getString(getActivity(), "selected_city_code");
		UserProxy.getInstance(mContext).registerByCode(username, password, provider, null, new UserProxy.StringCallback() {
			@Override
			public void onSuccess(String accessTicket) {
				android.util.Log.e("TAGTAGTAG", "onSucces");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name(), username);
				// The fast-login request runs alongside getUserInfo; its reply arrives in
				// reportBackContent under TAG_LOGIN and does not hold up the login flow.
				ApiRequests.requestFastLogin(mContext.getApplicationContext(), TAG_LOGIN, LoginFragment.this, params);

				getUserInfo(accessTicket);
			}

			@Override
			public void onFailed(String result) {
				int what = LOGIN_FAIL;
				switch (result) {
					case "900905":
						what = LOGIN_ERROR_CAPTCHA;
						break;
					case "600":
						what = LOGIN_NET_ERROR;
						break;
				}

				mHandler.obtainMessage(what).sendToTarget();
			}
		});
	}

	/**
	 * Used for phone numbers that checkPhoneStatus reports as new, and passes the typed code as
	 * the "code" argument. The container is chosen by the host activity. The back stack entry lets
	 * Back return here, and commitAllowingStateLoss avoids an exception if the activity state has
	 * already been saved when the handler runs.
	 */
	final void toRoleSelect() {
		RoleSelectFragment roleSelectFragment = new RoleSelectFragment();
		Bundle bundle = new Bundle();

		bundle.putString("code", et_password.getText().toString().trim());
		roleSelectFragment.setArguments(bundle);

		FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fTransaction.addToBackStack("registfragment");
		if (getActivity() instanceof RegistTypeActivity) {// 执行注册Fragment跳转
			fTransaction.replace(ResourceHelper.of(mContext).getViewId("regist_type_frame_layout"), roleSelectFragment);
		} else {// 执行登录Fragment跳转
			fTransaction.replace(ResourceHelper.of(mContext).getViewId("fragment_container"), roleSelectFragment);
		}
		fTransaction.commitAllowingStateLoss();
	}

	/**
	 * Sent from LOGIN_SUCCESS, THIRD_LOGIN_SUCCESS and CAPTCHA_VERTIFY_SUCCESS.
	 */
	final void successBroadcast() {
		Intent intent = new Intent("login_success_broadcast");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Opened when loadUserInfo reports code 5555; the argument 0 is passed as
	 * SET_OR_CHANGE_NICKNAME.
	 */
	final void startUpdateNickName() {
		UpdateNicknameFragment fragment = new UpdateNicknameFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("SET_OR_CHANGE_NICKNAME", 0);
		fragment.setArguments(bundle);
		pushFragment(fragment);
	}

	private AccessTicketProxy.TicketListener callback;

	/**
	 * Creates the QQ and WeChat SSO handlers from AppConfig ids. findView calls it, and onClick
	 * needs the handlers for its isClientInstalled checks. Refresh tokens are turned off for
	 * WeChat.
	 */
	private void configPlatforms() {
		qqSsoHandler = new UMQQSsoHandler(getActivity(), AppConfig.tencentAppId, AppConfig.appKey);
		qqSsoHandler.addToSocialSDK();
		wxHandler = new UMWXHandler(getActivity(), AppConfig.wechatAppId, AppConfig.secondaryHash);
		wxHandler.addToSocialSDK();
		wxHandler.setRefreshTokenAvailable(false);
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) rootView.findViewById(ResourceHelper.of(mContext).getViewId("top_title"));
		third_panel = (LinearLayout) rootView.findViewById(ResourceHelper.of(mContext).getViewId("third_panel"));
		agreement_panel = (LinearLayout) rootView.findViewById(ResourceHelper.of(mContext).getViewId("agreement_panel"));
		// Clears the title bar background so the header layout behind it shows through.
		llTitlebar.setBackgroundResource(0);
		tvTitle = (TextView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("tv_toptitle"));
		tvTitle.setText("登录");
		tvTitle.setTextColor(getResources().getColor(ResourceHelper.of(mContext).getColorId("white")));
		tv_welcome = (TextView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("tv_welcome"));
		tv_welcome.setText("欢迎来到" + AppConfig.shortServiceName);
		btn_topleft = (NumButton) rootView.findViewById(ResourceHelper.of(mContext).getViewId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("ic_close_app"));
		btn_topright = (NumButton) rootView.findViewById(ResourceHelper.of(mContext).getViewId("btn_topright"));
		btn_topright.setText("    注册");
		btn_topright.setTextColor(Color.WHITE);
		btn_topright.setVisibility(View.VISIBLE);

		ivAgreement = (ImageView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("ivAgreement"));
		ivAgreement.setImageResource(ResourceHelper.of(mContext).getDrawableId("agreement_select"));
		tvLink = (TextView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("tvLink"));
		tvLink.setText("注册及隐私协议");

		et_username = (ClearEditText) rootView.findViewById(ResourceHelper.of(mContext).getViewId("et_username"));
		// Restores the last username saved under user_info01, shows its clear icon, puts the
		// cursor at the end, and seeds isUserNameOk so the watchers count the prefilled name.
		String name = PrefsUtil.getString(mContext, "user_info01");
		et_username.setText(name);
		et_username.setClearIconVisible(name.length() > 0);
		et_username.setSelection(name.length());
		isUserNameOk = !name.isEmpty();
		iv_pass = (ImageView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("iv_pass"));
		et_password = (ClearEditText) rootView.findViewById(ResourceHelper.of(mContext).getViewId("et_password"));
		tvForgetPassword = (TextView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("tvForgetPassword"));
		btnGetCaptcha = (TextView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("btnGetCaptcha"));
		// A prefilled name makes the captcha button blue at once; namewatcher updates the colour
		// after that.
		if (name.length() > 0) {
			btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.of(mContext).getColorId("text_title_blue")));
		}

		captcha_panel = rootView.findViewById(ResourceHelper.of(mContext).getViewId("captcha_panel"));
		tvChange = (TextView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("tvChange"));

		ivContent = (ImageView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("ivContent"));

		ivContent.setImageResource(ResourceHelper.of(mContext).getDrawableId(AppConfig.shiminIconKey));
		iv_weixin = (ImageView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("iv_weixin"));
		iv_qq = (ImageView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("iv_qq"));

		tvAgreement = (TextView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("tvAgreement"));

		iv_weibo = (ImageView) rootView.findViewById(ResourceHelper.of(mContext).getViewId("iv_weibo"));
		btn_login = (Button) rootView.findViewById(ResourceHelper.of(mContext).getViewId("btn_login"));
		// Starts disabled; the text watchers enable it once both fields have text.
		btn_login.setClickable(false);

		topbar=rootView.findViewById(ResourceHelper.of(mContext).getViewId("layout_top"));
		topbar.setBackgroundResource(0);
		topLine = rootView.findViewById(ResourceHelper.of(mContext).getViewId("top_bar_driver"));
		topLine.setVisibility(View.GONE);



		// Builds the same two layouts as the tvChange branch in onClick, so a change to one must
		// be copied to the other.
		if (!this.loginMode) {//账号密码登录
			tvForgetPassword.setVisibility(View.VISIBLE);
			tvChange.setText("短信验证登录");
			this.btn_login.setText("登录");
			captcha_panel.setVisibility(View.GONE);
			iv_pass.setImageResource(ResourceHelper.of(mContext).getDrawableId("icon_password"));
			agreement_panel.setVisibility(View.VISIBLE);
			et_password.setText("");
			et_password.setHint("密码");
			et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

			KeyboardUtils.showKeyboard(mContext, et_password);

		} else {//短信验证登录
			tvForgetPassword.setVisibility(View.GONE);
			tvChange.setText("账号密码登录");
			this.btn_login.setText("验证并登录");
			captcha_panel.setVisibility(View.VISIBLE);
			agreement_panel.setVisibility(View.VISIBLE);
			iv_pass.setImageResource(ResourceHelper.of(mContext).getDrawableId("icon_capa"));
			et_password.setText("");
			et_password.setHint("验证码");
			et_password.setInputType(InputType.TYPE_CLASS_NUMBER);


			KeyboardUtils.showKeyboard(mContext, et_password);
		}

		// The header takes 4.3/13.3 of the screen height and the input block takes 5.3/13.3. For
		// example, a height of 1330 px gives 430 px and 530 px.
		WindowManager wm = this.getActivity().getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		RelativeLayout rlHead = (RelativeLayout) rootView.findViewById(ResourceHelper.of(mContext).getViewId("rlHead"));
		rlHead.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(height * 4.3 / 13.3)));

		// Only BEIJINGNET gets a solid header colour; other cities keep the layout default.
		if (AppConfig.city == AppConfig.CITYLIST.BEIJINGNET) {
			rlHead.setBackgroundColor(getResources().getColor(ResourceHelper.of(mContext).getColorId("login_bg_normal")));
		}

		View rlInput = rootView.findViewById(ResourceHelper.of(mContext).getViewId("llInput"));
		rlInput.setLayoutParams(new LinearLayout.LayoutParams(width, (int)(height * 5.3 / 13.3)));

		configPlatforms();
		// Reports analytics under the title text set above.
		setFragmentYouMengTongJi(tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		// The watchers must be attached here, after findView, because both fields are looked up
		// there.
		et_password.addTextChangedListener(watcher);
		et_username.addTextChangedListener(namewatcher);

		// Whichever field's focus listener fires shows its own clear icon if it has text, and
		// hides the other field's icon.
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
		tvChange.setOnClickListener(this);
		btnGetCaptcha.setOnClickListener(this);
		ivAgreement.setOnClickListener(this);
		tvLink.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
	}

	/**
	 * Log tag shared with the agent classes. The codes below are message whats: network callbacks
	 * post them and mHandler.handleMessage dispatches on them.
	 */
	private static final String TAG = "BaseAgent";
	private static final int LOGIN_SUCCESS = 1001;
	private static final int LOGIN_FAIL = 1002;
	private static final int THIRD_LOGIN_SUCCESS = 1003;
	static final int THIRD_LOGIN_FAIL = 1004;
	private static final int LOGIN_NET_ERROR = 1005;
	private static final int LOGIN_FAIL_NO_NICKNAME = 1006;
	private static final int GET_POINT_SUCCESS = 1007;
	private static final int ALERT_SUCCESS = 1008;
	private static final int BIND_PHONE_NUMBER = 1009;
	private static final int CAPTCHA_GET_ERROR = 1010;
	private static final int CAPTCHA_GET_SUCCESS = 1011;
	private static final int CAPTCHA_VERTIFY_SUCCESS = 1012;
	private static final int CAPTCHA_VERTIFY_ERROR = 1013;
	private static final int CAPTCHA_VERTIFY_REQUEST_FAIL = 1014;
	private static final int CAPTCHA_MAX_COUNT_ERROR = 1015;
	private static final int LOGIN_ERROR_CAPTCHA = 1016;
	private static final int TO_ROLE_SELECT = 1017;
	private static final int SMS_LOGIN = 1018;

	/**
	 * Runs in this order: the TicketListener, then every static LoginCallback, then UserSession
	 * init, then the screen closes. Inside LoginActivity a realname caller gets RESULT_CANCELED
	 * and a service caller gets RESULT_OK, while any other caller gets no explicit result. Any
	 * other host pops the fragment instead.
	 */
	final void finish(String token) {
		android.util.Log.e(TAG, "LoginFragment finish called!");
		if (this.callback != null) {
			this.callback.onSuccess2(token);
		}

		for (LoginCallback callback : callbacks) {
			callback.onLogin();
		}

		UserSession.getInstance().init(mContext);
		
		Activity activity = this.getActivity();
		if (activity instanceof LoginActivity) {
			if (isFromRealname) {
				activity.setResult(Activity.RESULT_CANCELED);
			} else if (isFromService) {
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
	public void onClick(View view) {
		KeyboardUtils.showKeyboard(mContext, et_password);
		KeyboardUtils.showKeyboard(mContext, et_username);
		if (view == btn_login) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
				return;
			}
			final String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();

			// Both fields empty ends silently; exactly one field empty shows the matching toast,
			// which names the code in SMS mode and the password otherwise.
			if (username.isEmpty() && password.isEmpty()) {
				return;
			}

			if (TextUtils.isEmpty(username)) {
				DialogUtil.showToast(mContext, "请输入用户名");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				if (this.loginMode) {
					DialogUtil.showToast(mContext, "请输入验证码");
				} else {
					DialogUtil.showToast(mContext, "请输入密码");
				}
				return;
			}

			// Saves the username under user_info01 and the login type under user_info03: 3 for SMS
			// and 1 for password. Third-party paths store 2 there.
			PrefsUtil.put(mContext, "user_info01", username);
			if (this.loginMode) {//短信验证登录
				PrefsUtil.put(mContext, "user_info02", "");
				PrefsUtil.put(mContext, "user_info03", 3);
			}
			else {//账号密码登录
				// Replaces the password with its SHA-1 hex digest before both saving it and
				// sending it to loginByAccount.
				password = Sha1.hexDigest(password.getBytes());
				PrefsUtil.put(mContext, "user_info02", password);
				PrefsUtil.put(mContext, "user_info03", 1);
			}

			showDialog();

			if (this.loginMode) {
				//检测用户输入手机号是否已注册过
				String provider = PrefsUtil.getString(getActivity(), "selected_city_code");
				// An answer of "-1", whether it arrives through onSuccess or onFailed, leads to
				// smsLogin. Any other success stores the name in AppContext.registName and goes to
				// role selection. Any other failure counts as a network error.
				UserProxy.getInstance(mContext).checkPhoneStatus(username, new UserProxy.StringCallback() {

					@Override
					public void onSuccess(String accessTicket) {
						// 手机号已经注册
						if (accessTicket.equals("-1")) {
							mHandler.obtainMessage(SMS_LOGIN).sendToTarget();
						} else {
							AppContext.registName = username;
							mHandler.obtainMessage(TO_ROLE_SELECT).sendToTarget();
						}
					}

					@Override
					public void onFailed(String result) {
						if (result.equals("-1")) {
							mHandler.obtainMessage(SMS_LOGIN).sendToTarget();
						} else {
							mHandler.obtainMessage(LOGIN_NET_ERROR).sendToTarget();
						}
					}
				});

			} else {
				UserProxy.getInstance(mContext).loginByAccount(username, password, "", new UserProxy.StringCallback() {
					@Override
					public void onSuccess(String accessTicket) {
						android.util.Log.e("TAGTAGTAG", "onSucces");
						Map<String, Object> params = new HashMap<String, Object>();
						params.put(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name(), username);
						ApiRequests.requestFastLogin(mContext.getApplicationContext(), TAG_LOGIN, LoginFragment.this, params);

						getUserInfo(accessTicket);
					}

					@Override
					public void onFailed(String result) {
						android.util.Log.e("BaseAgent", "onFailed: " + result);
						int what = LOGIN_FAIL;
						// Only "600" is reported as a network error. Every other failure sends
						// LOGIN_FAIL without an obj, which shows the wrong-credentials toast.
						if (result.equals(Integer.toString(600))) {
							what = LOGIN_NET_ERROR;
						}
						mHandler.obtainMessage(what).sendToTarget();
					}
				});
			}
		} else if (view == iv_weibo) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
				return;
			}
			// If the saved Weibo token is still valid, OAuth is skipped and the profile is fetched
			// at once; otherwise OAuth runs first. Either way the results arrive in the onComplete
			// callbacks.
			if (useThirdInfoCache && thirdInfo != null) {
				veryfifyThirdLogin();
			} else {
				platform = SHARE_MEDIA.SINA;
				boolean b = OauthHelper.isAuthenticatedAndTokenNotExpired(mContext, platform);
				if (b) {
					showDialog();
					mController.getPlatformInfo(mContext, platform, this);
				} else {
					mController.doOauthVerify(mContext, platform, this);
				}
			}
		} else if (view == iv_qq) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
				return;
			}

			// A failed client check is remembered in isQQInstalled, so taps skip the check until
			// an install has been started.
			if (!isQQInstalled || !qqSsoHandler.isClientInstalled()) {
				isQQInstalled = false;
				installAlert("提示", "您没有安装QQ，是否需要安装?", qqInstaller);
				return;
			}

			if (useThirdInfoCache && thirdInfo != null) {
				veryfifyThirdLogin();
			} else if (SystemClock.elapsedRealtime() - qqLastDoauther > DELAY) {
				platform = SHARE_MEDIA.QQ;
				mController.doOauthVerify(mContext, platform, this);
				qqLastDoauther = SystemClock.elapsedRealtime();
			}
		} else if (view == iv_weixin) {
			if (!isNetwrokAvaiable()) {
				DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
				return;
			}
			if (!isWXInstalled || !wxHandler.isClientInstalled()) {
				isWXInstalled = false;
				installAlert("提示", "您没有安装微信，是否需要安装?", weixinInstaller);
				return;
			}
			if (useThirdInfoCache && thirdInfo != null) {
				veryfifyThirdLogin();
			} else {
				// A valid saved WeChat token skips OAuth and fetches the profile directly, so
				// onComplete(Bundle) does not run on that path. Otherwise OAuth runs, throttled
				// like QQ.
				boolean b = OauthHelper.isAuthenticatedAndTokenNotExpired(mContext, SHARE_MEDIA.WEIXIN);
				if (b) {
					showDialog();
					platform = SHARE_MEDIA.WEIXIN;
					mController.getPlatformInfo(mContext, platform, this);
				} else if (SystemClock.elapsedRealtime() - wxLastDoauther > DELAY) {
					platform = SHARE_MEDIA.WEIXIN;
					mController.doOauthVerify(mContext, platform, this);
					wxLastDoauther = SystemClock.elapsedRealtime();
				}
			}
		} else if (view == btn_topright) {
			initRegistFragment();
		} else if (view == tvForgetPassword) {
			toForgetPassword();
		} else if (view == tvChange) {
			// Flips the mode and rebuilds the form in the same way as findView, clearing whatever
			// was typed into the password/code field.
			this.loginMode = !this.loginMode;
			if (!this.loginMode) {
				tvForgetPassword.setVisibility(View.VISIBLE);
				tvChange.setText("短信验证登录");
				this.btn_login.setText("登录");
				captcha_panel.setVisibility(View.GONE);
				iv_pass.setImageResource(ResourceHelper.of(mContext).getDrawableId("icon_password"));
				agreement_panel.setVisibility(View.VISIBLE);
				et_password.setText("");
				et_password.setHint("密码");
				et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

				KeyboardUtils.showKeyboard(mContext, et_password);

			} else {
				tvForgetPassword.setVisibility(View.GONE);
				tvChange.setText("账号密码登录");
				this.btn_login.setText("验证并登录");
				captcha_panel.setVisibility(View.VISIBLE);
				agreement_panel.setVisibility(View.VISIBLE);
				iv_pass.setImageResource(ResourceHelper.of(mContext).getDrawableId("icon_capa"));
				et_password.setText("");
				et_password.setHint("验证码");
				et_password.setInputType(InputType.TYPE_CLASS_NUMBER);


				KeyboardUtils.showKeyboard(mContext, et_password);
			}


		} else if (view == btn_topleft) {
			// Cancels the countdown before leaving so its ticks stop updating the captcha button.
			// The result codes here are the reverse of finish(): realname gets RESULT_OK and
			// service gets RESULT_CANCELED.
			if(countDownTimer != null) {
				countDownTimer.cancel();
			}
			Activity activity = getActivity();
			if (activity instanceof LoginActivity) {
				if (isFromRealname) {
					activity.setResult(Activity.RESULT_OK);
				} else if (isFromService) {
					activity.setResult(Activity.RESULT_CANCELED);
				}
				activity.finish();
			} else {
				popBack();
			}

			if (this.callback != null) {
				this.callback.onStart();
			}

		} else if (view == btnGetCaptcha) {
			// An empty field does nothing. The number must be exactly 11 characters, must pass
			// DeviceUtils.isPhoneNumber, and needs a network before a send is tried.
			if (et_username.getText().length() > 0) {
				if (et_username.getText().length() != 11) {
					DialogUtil.showToast(mContext, "手机号码输入有误哦");
				} else {
					if (!DeviceUtils.isPhoneNumber(et_username.getText().toString())) {
						DialogUtil.showToast(getActivity(), "短信罢工了，请稍后再试下");
						return;
					}
					if (!isNetwrokAvaiable()) {
						DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
						return;
					}

					boolean bStatus = false;

					// A daily limit kept in preferences: if the stored time is today, sending is
					// allowed while the count is below 10; a stored date from another day resets
					// the count to 0. For example, a count of 9 today allows one more send,
					// CAPTCHA_GET_SUCCESS raises it to 10, and the next tap is refused.
					String login_verify_send_time = PrefsUtil.getString(getActivity(), "login_verify_send_time");
					int login_verify_send_count = 0;
					if (DateUtils.isToday(login_verify_send_time)) {
						login_verify_send_count = PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count", 0);
						if (login_verify_send_count < 10) {
							bStatus = true;
						}
					} else {

						PrefsUtil.put(getActivity(), "login_verify_send_time", DateUtils.getCurrentDateTime());
						PrefsUtil.put(getActivity(), "login_verify_send_count", 0);
						bStatus = true;
					}

					if (bStatus) {
						mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
						GetCaptcha();
					} else {
						DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试或用密码登录");
					}
				}
			}
		}else if (view == ivAgreement) {
			setAgreeState();
		} else if (view == tvLink) {
			toAgreement();
		}
	}

	private void gotoRegistTypeActivity() {
		Intent registTypeIntent = new Intent(getContext(), RegistTypeActivity.class);
		startActivity(registTypeIntent);
	}

	/**
	 * Pushes AgreementFragment constructed with true, onto the same stack as the other pushed
	 * screens.
	 */
	private void toAgreement() {
		AgreementFragment mFragment = new AgreementFragment(true);
		pushFragment(mFragment);
	}

	Dialog mdialog;
	/**
	 * Holds the elapsedRealtime milliseconds of the last OAuth start for QQ and for WeChat;
	 * onResume sets them back to 0.
	 */
	private long qqLastDoauther;
	private long wxLastDoauther;
	private UMQQSsoHandler qqSsoHandler;
	private UMWXHandler wxHandler;

	/**
	 * This is the last step of every login path. Success posts LOGIN_SUCCESS carrying the ticket.
	 * Code 5555 sends the user to set a nickname, and any other code posts LOGIN_FAIL with the
	 * Integer code, which the handler checks for 600.
	 */
	final void getUserInfo(final String accessTicket) {
		UserProxy.getInstance(mContext).loadUserInfo(accessTicket, new UserProxy.SimpleCallback() {
			@Override
			public void onSuccess() {
				mHandler.obtainMessage(LOGIN_SUCCESS, accessTicket).sendToTarget();
			}

			@Override
			public void onErrorCode(int result) {
				if (result == 5555) // 没有昵称，需到[昵称修改]页面
					mHandler.obtainMessage(LOGIN_FAIL_NO_NICKNAME).sendToTarget();
				else
					mHandler.obtainMessage(LOGIN_FAIL, result).sendToTarget();
			}

		});

	}

	CaptchaCountDownTimer countDownTimer;

	/**
	 * Restores the captcha button once the countdown ends: enabled, blue, and back to its original
	 * label.
	 */
	private void resetGetVerifyCodeButton() {
		btnGetCaptcha.setEnabled(true);
		btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.of(mContext).getColorId("text_title_blue")));
		btnGetCaptcha.setText("获取验证码");
	}

	@Override
	public void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Only one install prompt is open at a time; dismissDialog clears the flag.
	 */
	private boolean hasDialog;

	/**
	 * Returns silently while a prompt is open. Confirm runs the listener's onClick and cancel only
	 * dismisses; the dialog is stored on the listener so either path can close it.
	 */
	private final void installAlert(String title, String message, final InstallAlertListener listener) {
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

	/*
	 * qq 安装
	 */
	private final InstallAlertListener qqInstaller = new InstallAlertListener() {
		// Starts a download of the QQ package through UpdateService with type 1 and closes the
		// prompt. It sets isQQInstalled back to true so the next tap checks the client again.
		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			Intent service = new Intent(activity, UpdateService.class);
			service.putExtra(UpdateService.EXTRA_DOWNLOAD_URL, qq_address);
			service.putExtra(UpdateService.EXTRA_DOWNLOAD_APP_NAME, "QQ");
			service.putExtra("download_icon",
					ResourceHelper.of(mContext).getDrawableId("qq_login"));
			service.putExtra(UpdateService.EXTRA_DOWNLOAD_FILE_NAME, "mobileqq_android.apk");
			service.putExtra("download_type", 1);
			activity.startService(service);
			dismissDialog();
			isQQInstalled = true;
		}
	};
	/**
	 * 微信安装
	 */
	private final InstallAlertListener weixinInstaller = new InstallAlertListener() {
		// Does the same as the QQ installer for WeChat, with download type 2.
		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			Intent service = new Intent(activity, UpdateService.class);
			service.putExtra(UpdateService.EXTRA_DOWNLOAD_URL, wx_address);
			service.putExtra(UpdateService.EXTRA_DOWNLOAD_APP_NAME, "微信");
			service.putExtra("download_icon",
					ResourceHelper.of(mContext).getDrawableId("weixin_login"));
			service.putExtra(UpdateService.EXTRA_DOWNLOAD_FILE_NAME, "weixin610android540.apk");
			service.putExtra("download_type", 2);
			activity.startService(service);
			dismissDialog();
			isWXInstalled = true;
		}

	};

	/**
	 * Download addresses that the two installer listeners pass to UpdateService.
	 */
	static final String qq_address = "https://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
	static final String wx_address = "https://dldir1.qq.com/weixin/android/weixin610android540.apk";

	/**
	 * Keeps the dialog it confirms so that its own onClick or the cancel button can close it.
	 * hasDialog is reset only when a dialog was set.
	 */
	abstract class InstallAlertListener implements View.OnClickListener {
		Dialog dialog;

		void dismissDialog() {
			if (dialog != null) {
				dialog.dismiss();
				hasDialog = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Revokes the saved authorization for the platform and shows a toast; any status other than
	 * 200 is shown in the failure text.
	 */
	void logout(final SHARE_MEDIA media) {
		mController.deleteOauth(getActivity(), media, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				String tips = "解除" + media.toString() + "平台授权成功";
				if (status != 200) {
					tips = "解除" + media.toString() + "平台授权失败[" + status + "]";
				}
				DialogUtil.showToast(mContext, tips);
			}
		});
	}

	@Override
	public void onStart(SHARE_MEDIA share_media) {
	}

	@Override
	public void onComplete(Bundle bundle, SHARE_MEDIA media) {
		Set<String> set = bundle.keySet();
		StringBuilder builder = new StringBuilder();
		for (String s : set) {
			builder.append(s + ";");
		}
		android.util.Log.d(TAG, "value: " + builder.toString());

		if (media == SHARE_MEDIA.SINA) {
			if (bundle == null || TextUtils.isEmpty(bundle.getString("uid"))) {
				DialogUtil.showToast(mContext, "授权失败");
			} else {
				DialogUtil.showToast(mContext, "授权成功.");
				showDialog();
				mController.getPlatformInfo(mContext, media, LoginFragment.this);
			}
		} else {
			showDialog();
			android.util.Log.e(TAG, "授权完成！准备获取用户信息");
			mController.getPlatformInfo(mContext, media, LoginFragment.this);
			accessToken = bundle.getString("access_token");
			openid = bundle.getString("openid");

			PrefsUtil.put(mContext, "WEIXIN_TOKEN", accessToken);
			PrefsUtil.put(mContext, "WEIXIN_OPENID", openid);

		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA media) {
		android.util.Log.e(TAG, media.name() + " : " + e.toString());
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {
	}

	@Override
	public void onComplete(int resultCode, Map<String, Object> info) {
		if (resultCode == 200 && info != null) {
			thirdInfo = info;
			StringBuilder builder = new StringBuilder();
			Set<String> set = info.keySet();
			for (String s : set) {
				builder.append(s + ";");
			}
			android.util.Log.d(TAG, "info: " + builder.toString());
			veryfifyThirdLogin();
		} else {
			android.util.Log.d(TAG, "发生错误：" + resultCode);
			if (mdialog != null)
				mdialog.dismiss();
		}
	}

	private void veryfifyThirdLogin() {
		// For platforms other than Weibo the token is reloaded from preferences when the field is
		// null. This is the case when a still-valid token let onClick skip OAuth, so the auth
		// bundle never filled the field.
		if(!(platform == SHARE_MEDIA.SINA) && accessToken == null){
			accessToken =  PrefsUtil.getString(mContext, "WEIXIN_TOKEN");
			openid = PrefsUtil.getString(mContext, "WEIXIN_OPENID");
		}
		// WeChat is checked by openid and returns early. The string "null" means no phone number
		// is bound, which opens the binding screen; a real ticket records login type 2 and
		// continues to getUserInfo.
		if(platform==SHARE_MEDIA.WEIXIN){
			//微信登录：检测用户微信的OPENID是否已与手机号码绑定
			UserProxy.getInstance(mContext).loginWithOpenId(accessToken, openid, PrefsUtil.getString(mContext, "selected_city_code"), new UserProxy.StringCallback() {

				@Override
				public void onSuccess(String accessTicket) {
					if (accessTicket.equals("null")) {
						mHandler.sendEmptyMessage(BIND_PHONE_NUMBER);
					} else {
						PrefsUtil.put(mContext, "user_info03", 2);
						PrefsUtil.put(mContext, "third_platform", SHARE_MEDIA.WEIXIN.name());
						android.util.Log.d(TAG, "第三方登录：onSuccess");
						getUserInfo(accessTicket);
					}
				}

				@Override
				public void onFailed(String result) {
					android.util.Log.d(TAG, "第三方登录：onFailed, " + result);
					mHandler.obtainMessage(THIRD_LOGIN_FAIL).sendToTarget();
				}

			});
			return;
		}
		// Prefers the access_token from the profile map and falls back to the token from OAuth;
		// the token stays empty if neither exists.
		Object obj = thirdInfo.get("access_token");
		String token = "";
		if (obj != null) {
			token = obj.toString();
		} else if (accessToken != null) {
			token = accessToken;
		}
		String userType = "";
		// Maps the platform to a user type: Weibo is "01" with no openid, and QQ is "02" with
		// openid replaced by a fixed string constant. When platform is null the method throws
		// before any request is sent.
		if (platform == SHARE_MEDIA.SINA) {
			userType = "01";
			openid = null;

		} else if (platform == SHARE_MEDIA.QQ) {
			userType = "02";
			openid = "YOUR_QQ_APP_ID";
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			userType = "03";
			if (openid == null)
				openid = thirdInfo.get("openid").toString();
		} else {
			throw new NullPointerException("platform is null");
		}
		showDialog();
		UserProxy.getInstance(mContext).loginWithThirdParty(token, userType, openid, PrefsUtil.getString(mContext, "selected_city_code"), new UserProxy.StringCallback() {

			@Override
			public void onSuccess(String accessTicket) {
				// Clears the saved username and records login type 2 and the platform name, so the
				// next visit starts with an empty username field.
				PrefsUtil.put(mContext, "user_info01", "");
				PrefsUtil.put(mContext, "user_info03", 2);
				PrefsUtil.put(mContext, "third_platform", platform.name());
				android.util.Log.d(TAG, "第三方登录：onSuccess");
				getUserInfo(accessTicket);
			}

			@Override
			public void onFailed(String result) {
				android.util.Log.d(TAG, "第三方登录：onFailed, " + result);
				mHandler.obtainMessage(THIRD_LOGIN_FAIL).sendToTarget();
			}
		});

	}

	/**
	 * Creates a new progress dialog only when none is showing, so each step of the chain reuses
	 * the one dialog and a single dismiss closes it.
	 */
	private void showDialog() {
		if (mdialog == null || !mdialog.isShowing())
			mdialog = DialogUtil.showProgressDialog(this.getActivity(), "登录中");
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Messages that arrive after
	 * the fragment has detached are dropped because getActivity() is null.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case LOGIN_SUCCESS:
					if (PrefsUtil.getString(getActivity(), "HAVE_UPLOADED_DEVICE_INFO").isEmpty()) {
						uploadBaseInfo();
					}
					if (mdialog != null)
						mdialog.dismiss();

					String token = "";

					Intent i = getActivity().getIntent();

					// The Cordova callback whose id arrives in the CallbackContext extra receives
					// the raw ticket carried in msg.obj.
					String loginCallbackId = i.getStringExtra("CallbackContext");
					CallbackContext context = DFHPlugin.getCallbackContext(loginCallbackId);
					if (context != null) {
						token = (String)msg.obj;
						context.success(token);
					}

					// A second callback, named by TOKEN_CALLBACK_KEY, receives the ticket stored
					// under current_access_ticket, but only when that value is non-empty.
					token = PrefsUtil.getString(getActivity(), "current_access_ticket");
					if(!token.isEmpty()) {
						String tokenCallbackId = i.getStringExtra("TOKEN_CALLBACK_KEY");
						context = DFHPlugin.getCallbackContext(tokenCallbackId);
						if (context != null) {
							context.success(token);
						}
					}

					/* 统计：登录 */

					UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();

					// Logs the login event, then sends the encrypted {userid, mobilenum} JSON to
					// the callback named by user_info_callback_key, if one exists.
					JSONObject jsonObject = new JSONObject();
					if (null != user) {
						String provider = PrefsUtil.getString(getActivity(), "selected_city_code");

						String userId = user.getmUserid();
						String version = DeviceUtils.getAppVersionName(getActivity());

						StatisticProxy.getInstance().onEvent(getActivity(), "m0501", provider, version, "login", "登录",
								"", userId);

						try {
							jsonObject.put("userid", user.getmUserid());
							jsonObject.put("mobilenum", user.getmMobileNum());
							String encryptString = CryptoUtil.encrypt(jsonObject.toString());

							String cacheId = getActivity().getIntent().getStringExtra("user_info_callback_key");
							CallbackContext cacheCallbackContext = DFHPlugin.getCallbackContext(cacheId);
							if (cacheCallbackContext != null) {
								cacheCallbackContext.success(encryptString);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						final Gson gson = new Gson();
						final String exCallbackId = getActivity().getIntent().getStringExtra("ex_userinfo_callback_key");
						final String  finalExUserId = user.getmUserid();
						final CallbackContext exCallbackContext = DFHPlugin.getCallbackContext(exCallbackId);

						// The external-app authorization runs only when a callback for
						// ex_userinfo_callback_key exists. It fetches the app-key configuration
						// and caches that JSON under the app key.
						if (exCallbackContext != null) {
							UserProxy.getInstance(getActivity()).requestData(appkey, new BaseAgent.ObjectCallback() {
								@Override
								public void onObjectReceived(int resultCode, JSONObject jsonObject) {
									if (resultCode == 200 && jsonObject != null) {
										PrefsUtil.put(getActivity(), appkey, jsonObject.toString());
										CheckAppKeyResponse checkAppKeyResponse  = gson.fromJson(jsonObject.toString(), CheckAppKeyResponse.class);
										String sLevel = Integer.toString(checkAppKeyResponse.reqprvlvl);

										// Returns error 700 only when the requested level is "1"
										// and differs from the server's reqprvlvl; for example,
										// level "1" with reqprvlvl 2 gives "1" versus "2". Level
										// "0" receives just the encrypted userid.
										if (!"0".equals(level) && "1".equals(level) && !level.equals(sLevel)) {
											if (exCallbackContext != null) {
												exCallbackContext.error(700);
												mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
											}
										} else {
											if ("0".equals(level)) {
												try {
													JSONObject userJson = new JSONObject();
													UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
													if (user != null) {
														userJson.put("userid", user.getmUserid());
													}
													String encryptString = CryptoUtil.encrypt(userJson.toString());

													if (exCallbackContext != null) {
														exCallbackContext.success(encryptString);
														mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
													}
												} catch (JSONException e) {
												}
											}
											else {
												final String appname = checkAppKeyResponse.appname;

												/*本地无授权缓存*/
												if (!PrefsUtil.getBoolean(getActivity(), appname + finalExUserId, false)) {
													UserProxy.getInstance(getActivity()).requestDataWithParams(finalExUserId, appname, level, new BaseAgent.ObjectCallback() {
														@Override
														public void onObjectReceived(int i, JSONObject jsonObject) {
															if (i == 200 && jsonObject != null) {
																JSONObject jsonObject1 = new JSONObject();
																UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
																if (user != null) {
																	try {
																		// The level decides the fields: "0" gives userid,
																		// "1" adds nickname, and "2" also adds mobilenum.
																		// Any other level encrypts an empty object.
																		if ("0".equals(level)) {
																			jsonObject1.put("userid", user.getmUserid());
																		} else if ("1".equals(level)) {
																			jsonObject1.put("userid", user.getmUserid());
																			jsonObject1.put("nickname", user.getmNickname());
																		} else if ("2".equals(level)) {
																			jsonObject1.put("userid", user.getmUserid());
																			jsonObject1.put("nickname", user.getmNickname());
																			jsonObject1.put("mobilenum",user.getmMobileNum());
																		}

																		String encryptString = CryptoUtil.encrypt(jsonObject1.toString());
																		if (exCallbackContext != null) {
																			exCallbackContext.success(encryptString);
																			mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
																		}
																	} catch (JSONException e) {
																	}
																}
															} else {
																Intent intent =  new Intent(getActivity(), AuthorizationActivity.class);
																intent.putExtra("ex_userinfo_userid_key", finalExUserId);
																intent.putExtra("ex_userinfo_appname_key", appname);
																intent.putExtra("ex_userinfo_level_key", level);
																intent.putExtra("ex_userinfo_callback_key", exCallbackId);
																getActivity().startActivity(intent);
																mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
															}
														}
													});
												}
												else {

													JSONObject userJson = new JSONObject();
													UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
													if (user != null) {
														try {
															if ("0".equals(level)) {
																userJson.put("userid", user.getmUserid());
															} else if ("1".equals(level)) {
																userJson.put("userid", user.getmUserid());
																userJson.put("nickname", user.getmNickname());
															} else if ("2".equals(level)) {
																userJson.put("userid", user.getmUserid());
																userJson.put("nickname", user.getmNickname());
																userJson.put("mobilenum",user.getmMobileNum());
															}

															String encryptString = CryptoUtil.encrypt(userJson.toString());
															if (exCallbackContext != null) {
																exCallbackContext.success(encryptString);
																mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
															}
														} catch (JSONException e) {
														}
													}
												}
											}
										}
									} else if (exCallbackContext != null) {
										// A failed configuration request reports its status code
										// as the error, with 701 mapped to "404", and then
										// finishes through ALERT_SUCCESS.
										exCallbackContext.error(Integer.toString(resultCode == 701 ? 404 : resultCode));
										mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
									}
								}
							});
						} else {
							// Without an external callback, or without a profile in the else
							// below, the flow goes straight to ALERT_SUCCESS.
							mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
						}
					} else {
						mHandler.obtainMessage(ALERT_SUCCESS, msg.obj).sendToTarget();
					}
					// Sent as soon as the message is handled, while an authorization request
					// started above may still be running.
					successBroadcast();
					break;
				case LOGIN_FAIL:
					if (mdialog != null)
						mdialog.dismiss();

					// obj is the Integer from getUserInfo or null when the login request itself
					// failed; null becomes 0, which gives the wrong-credentials toast.
					int retCode = msg.obj != null ? (Integer) msg.obj : 0;
					if (retCode == 600) {
						DialogUtil.showToast(mContext, "网络未连接，请稍后重试");
					} else {
						DialogUtil.showToast(mContext, "手机号或密码不正确，请重新输入");

					}

					break;
				case THIRD_LOGIN_SUCCESS:
					if (mdialog != null)
						mdialog.dismiss();
					successBroadcast();
					DialogUtil.showToast(mContext, "第三方登录成功 ");
					break;
				case THIRD_LOGIN_FAIL:
					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "第三方登录失败");
					break;
				case LOGIN_NET_ERROR:
					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "登录失败，请稍后重新登录");
					break;
				case LOGIN_FAIL_NO_NICKNAME:
					if (mdialog != null)
						mdialog.dismiss();
					startUpdateNickName();
					break;
				case GET_POINT_SUCCESS:
					// arg2 and arg1 fill the two values of the points popup. Dismissing it
					// finishes the login and opens PointActivity if the task button was pressed.
					final PointPopupWindow popupWindow = new PointPopupWindow(getActivity(), Integer.toString(msg.arg2), Integer.toString(msg.arg1));
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							android.util.Log.e(TAG, "PointPopupWindow onDismiss");
							finish((String) msg.obj);
							if (popupWindow.isGotoTaskClicked()) {
								Intent intent = new Intent(getActivity(), PointActivity.class);
								startActivity(intent);
							}
						}
					});
					popupWindow.showDimmedAt(rootView);
					android.util.Log.e(TAG, "showPopupWindow");
					break;
				// End of a successful login: shows a toast unless isToLogin is set, then closes
				// through finish() with the ticket.
				case ALERT_SUCCESS:
					if (!isToLogin)
						DialogUtil.showToast(mContext, "登录成功");
					finish((String)msg.obj);
					break;
				case SMS_LOGIN:
					smsLogin();
					break;
				case TO_ROLE_SELECT:
					if (mdialog != null)
						mdialog.dismiss();
					toRoleSelect();
					break;
				case BIND_PHONE_NUMBER:
					if (mdialog != null)
						mdialog.dismiss();
					pushFragment(new BindPhoneNumCaptchaFragment(LoginFragment.this, true));
					break;
				case CAPTCHA_GET_ERROR:
					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "验证码发送失败，请重新发送或更换手机号");
					break;
				case CAPTCHA_VERTIFY_REQUEST_FAIL:
					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "验证码发送失败，请重新发送或更换手机号");
					break;
				case CAPTCHA_MAX_COUNT_ERROR:
					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试或用密码登录");
					break;
				case LOGIN_ERROR_CAPTCHA:
					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "验证码不正确哦");
					break;
				case CAPTCHA_GET_SUCCESS:
					// Updates the daily send count. With no stored time, it stores now with count
					// 1. With today's time, the count goes up by one, so 3 becomes 4. With an
					// older date nothing changes here, because the click handler already reset the
					// date and count.
					String login_verify_send_time = PrefsUtil.getString(getActivity(), "login_verify_send_time");
					int login_verify_send_count = 0;
					if (login_verify_send_time.isEmpty()) {
						PrefsUtil.put(getActivity(), "login_verify_send_time", DateUtils.getCurrentDateTime());
						PrefsUtil.put(getActivity(), "login_verify_send_count", 1);
					} else {
						if (DateUtils.isToday(login_verify_send_time)) {
							login_verify_send_count = PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count", 0);
							PrefsUtil.put(getActivity(), "login_verify_send_count", login_verify_send_count + 1);
						}
					}

					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "验证码已发送，请注意查收");
					hasGaptcha = true;
					btnGetCaptcha.setEnabled(false);
					btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.of(mContext).getColorId("text_gray")));
					// Disables the button for totalMills (100 s) with 1 s ticks; onFinish enables
					// it again.
					countDownTimer = new CaptchaCountDownTimer(totalMills, 1 * 1000);
					countDownTimer.start();
					break;
				case CAPTCHA_VERTIFY_SUCCESS:
					if (mdialog != null)
						mdialog.dismiss();
					successBroadcast();
					break;
				case CAPTCHA_VERTIFY_ERROR:
					if (mdialog != null)
						mdialog.dismiss();
					DialogUtil.showToast(mContext, "验证码错误");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	/**
	 * DELAY is the OAuth tap throttle in milliseconds, and totalMills is the captcha countdown
	 * length (100 000 ms).
	 */
	private static final long DELAY = 500;
	private static final long totalMills = 100000;

	/**
	 * Shows the remaining whole seconds, using integer division: 99 500 ms shows 99. When the
	 * countdown finishes it resets the button.
	 */
	class CaptchaCountDownTimer extends CountDownTimer {
		public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btnGetCaptcha != null)
				btnGetCaptcha.setText("已发送" + "(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}

			if (btnGetCaptcha != null) {
				resetGetVerifyCodeButton();
			}
		}
	}

	/**
	 * In SMS mode the button state comes from setBtnRegister, which needs agreement. In password
	 * mode it depends only on both fields having text, so the agreement checkbox is not consulted.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				isPswOk = true;
			} else {
				isPswOk = false;
			}

			if (loginMode) {
				setBtnRegister();
				return;
			}

			if (isUserNameOk && isPswOk) {
				btn_login.setClickable(true);
				btn_login.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("btn_login"));
			} else {
				btn_login.setClickable(false);
				btn_login.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("btn_login_disable"));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			et_password.setClearIconVisible(s.length() > 0);
		}
	};

	/**
	 * Mirrors the password watcher. In SMS mode it also turns the captcha button blue when there
	 * is text and grey when the field is empty.
	 */
	TextWatcher namewatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				isUserNameOk = true;
			} else {
				isUserNameOk = false;
			}

			if (loginMode) {
				if (s.length() > 0) {

					btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.of(mContext).getColorId("text_title_blue")));
				}
				else {

					btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.of(mContext).getColorId("text_gray")));
				}

				setBtnRegister();
				return;
			}

			if (isUserNameOk && isPswOk) {
				btn_login.setClickable(true);
				btn_login.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("btn_login"));
			} else {
				btn_login.setClickable(false);
				btn_login.setBackgroundResource(ResourceHelper.of(mContext).getDrawableId("btn_login_disable"));
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			et_username.setClearIconVisible(s.length() > 0);
		}
	};

	/**
	 * Replaces the login screen with registration without a back stack entry, so Back does not
	 * return here, unlike toForgetPassword.
	 */
	private void initRegistFragment() {
		RegistFragment registSixFragment = new RegistFragment();
		FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fTransaction.replace(ResourceHelper.of(mContext).getViewId("fragment_container"), registSixFragment);
		fTransaction.commitAllowingStateLoss();
	}

	/**
	 * Adds a back stack entry named "loginfragment" so Back returns to this login screen.
	 */
	private void toForgetPassword() {
		ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
		FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fTransaction.addToBackStack("loginfragment");
		fTransaction.replace(ResourceHelper.of(mContext).getViewId("fragment_container"), forgetPasswordFragment);
		fTransaction.commitAllowingStateLoss();
	}

	/**
	 * Taken from the intent in onCreateView: the requested authorization level ("0", "1" or "2")
	 * and the app key sent to requestData.
	 */
	String level;
	String appkey;

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Request tags that route replies in reportBackContent: the fast-login reply and the card
	 * process query.
	 */
	public static String TAG_LOGIN = "tag_login";
	public static String TAG_GET_PREOCESS = "tag_get_process";

	@Override
	public void reportBackContent(ProtocolResponse ret) {
		String rtnCode = (String) ret.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnCode.name());
		if ("".equals(rtnCode) || rtnCode == null)
			return;

		if (!"000000".equals(rtnCode)) { // 失败错误码
			String rtnMsg = (String) ret.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnMsg.name());
		} else {
			if (ret.getTag().equals(TAG_LOGIN)) {
				AppSession.getInstance().setToken((String) ret.getToken());
				String usn = (String) ret.getUsn();
				android.util.Log.v("hce-usn", usn);

				// 登录成功，存储usn信息
				PreferenceHelper.getInstance().putString(rootView.getContext(), Contants.appCode, Contants.PREFERENCES_KEY.usn.name(), usn);
				String cardFaceNo = PreferenceHelper.getInstance().getString(rootView.getContext(), Contants.defaultCardpCode, Contants.defaultVersion);
				if ("".equals(cardFaceNo) || cardFaceNo == null) {
					ApiRequests.requestProgress(rootView.getContext(), TAG_GET_PREOCESS, this);
				}
			} else if (ret.getTag().equals(TAG_GET_PREOCESS)) {
				String cardFaceNo = (String) ret.getBodyValue("cardFaceNo");
				PreferenceHelper.getInstance().putString(rootView.getContext(), Contants.defaultCardpCode, Contants.defaultVersion, cardFaceNo);
			}
		}
	}

}
