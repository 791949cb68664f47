/*
 * Registration page where the user enters a phone number, password and SMS code and must accept
 * the agreement before going on. Text watchers and the agreement toggle recompute flags and call
 * setBtnRegister, which styles and enables the register button. The code button first asks
 * UserProxy whether the number is taken, then checks a per-day send count kept in PrefsUtil before
 * asking UserProxy to send a code. Both network callbacks post message codes to mHandler, which
 * shows toasts, updates the stored count and starts a 100-second countdown. Register runs
 * checkInfo, stores the credentials in AppContext statics and replaces the container with
 * RoleSelectFragment carrying the code.
 */
package com.zalneno.smw.ui.fragment.regist;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.MsgCode;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.RegistTypeActivity;
import com.zalneno.smw.ui.fragment.AgreementFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.LoginFragment;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

/**
 *  注册页面
 */
public class RegistFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = "RegistFragment";

	/**
	 * Inflated in onCreateView; every lookup in findView goes through it, so findView must run
	 * after onCreateView, and setListener after findView.
	 */
	private LinearLayout rootLayout;
	// title bar
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;

	private ClearEditText etUsername;
	private ClearEditText etPassword;
	private Button btnRegister;
	private ImageView ivAgreement;
	private TextView tvLink;
	private TextView tvAgreement;

	private TextView btnGetCaptcha;
	private ClearEditText etCode;
	private ImageView etPwdHideOrShow;

	private Dialog mdialog;

	/**
	 * The three input flags are written by the text watchers and read only by setBtnRegister,
	 * which also accepts the case where all three fields hold text.
	 */
	private boolean isUserNameOk = false;
	private boolean isPswOk = false;
	private boolean isCodeOk = false;
	/**
	 * Starts true to match the "agreement_select" image set in findView; it gates both the
	 * register button and checkInfo.
	 */
	private boolean isAgreed = true;
	/**
	 * Copied from AppContext.isPhoneRegist in GetCaptcha, so the success handler updates the same
	 * "03" or "04" prefs keys that GetCaptcha checked.
	 */
	private boolean isPhoneRegist = false;
	/**
	 * Tracks whether the password is shown as plain text; flipped on each tap of etPwdHideOrShow.
	 */
	private boolean isPwdShow = false;

	private String registType;

	public RegistFragment() {
		super();
	}

	public RegistFragment(String registType) {
		this.registType = registType;
	}

	/**
	 * Filled from etCode in checkInfo and passed to RoleSelectFragment as its "code" argument.
	 */
	private String code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("registfragment"),container, false);
		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops onTick and onFinish from updating btnGetCaptcha after the view has been
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("top_title"));
		tvTitle = (TextView)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
		tvTitle.setText("注册");
		btn_topleft = (NumButton)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		// The left title button shows only the close icon; tapping it finishes the host activity.
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("ic_close_app"));
		btn_topright = (NumButton)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.VISIBLE);
		btn_topright.setText("    登录");

		btnRegister = (Button) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btnRegist"));
		etPassword=(ClearEditText)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("etPassword"));
		etUsername=(ClearEditText)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("etUsername"));
		ivAgreement=(ImageView)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("ivAgreement"));
		ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_select"));
		tvLink=(TextView)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("tvLink"));
		tvLink.setText("注册及隐私协议");
		tvAgreement=(TextView)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("tvAgreement"));

		btnGetCaptcha=(TextView)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("btnGetCaptcha"));
		etCode=(ClearEditText)rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("etCode"));
		etPwdHideOrShow = (ImageView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getId("etPwdHideOrShow"));

		setFragmentYouMengTongJi(tvTitle.getText().toString());
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the image for isAgreed each time the page resumes, so the icon matches the
		// flag when the view is rebuilt.
		if (isAgreed){
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_select"));
		}else{
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_unselect"));
		}
		tvAgreement.setClickable(false);

		// 页面访问统计
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		// Stays an empty string when there is no active profile.
		String userId="";
		if (userModel!=null){
			userId=userModel.getmUserid();
		}
		String cityId= PrefsUtil.getString(getActivity(), "selected_city_code");
		Long time = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(),"m0502",cityId,DeviceUtils.getAppVersionName(getActivity()),"",userId,"APP_注册页","RegistFragment",time);
		//友盟埋点
		UMADplus.track(mContext,"注册页", CommonParams.getCommonParams(mContext));

	}

	@Override
	public void onPause() {
		super.onPause();
		UMADplus.track(mContext, "stop");
	}

	@Override
	protected void setListener() {
		btnRegister.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		btn_topright.setOnClickListener(this);
		ivAgreement.setOnClickListener(this);
		tvLink.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);

		// namewatcher is attached to the username field and watcher to the password field.
		etUsername.addTextChangedListener(namewatcher);
		etPassword.addTextChangedListener(watcher);
		// The focus listeners ignore the focus flag, so they run on both gain and loss: the field
		// shows its clear icon only when it holds text, and the other two fields' icons are
		// hidden.
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				etPassword.setClearIconVisible(etPassword.getText().length() > 0);
				etUsername.setClearIconVisible(false);
				etCode.setClearIconVisible(false);
			}
		});

		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				etUsername.setClearIconVisible(etUsername.getText().length() > 0);
				etPassword.setClearIconVisible(false);
				etCode.setClearIconVisible(false);
			}
		});
		etCode.addTextChangedListener(codewatcher);
		etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				etCode.setClearIconVisible(etCode.getText().length() > 0);
				etUsername.setClearIconVisible(false);
				etPassword.setClearIconVisible(false);
			}
		});
		btnGetCaptcha.setOnClickListener(this);
		etPwdHideOrShow.setOnClickListener(this);

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	TextWatcher codewatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// isCodeOk changes only while etCode has focus; setBtnRegister is still called either
			// way and falls back on the texts of the fields.
			if (etCode.isFocused()) {
				if (etCode.getText().toString().length() > 0) {
					isCodeOk = true;
				} else {
					isCodeOk = false;
				}
			}
			setBtnRegister();
		}
		@Override
		public void afterTextChanged(Editable s) {
			etCode.setClearIconVisible(s.length() > 0);
		}
	};

	TextWatcher namewatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,int count) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// With the username focused this sets isUserNameOk; otherwise it recomputes isPswOk
			// from the password text.
			if (etUsername.isFocused()) {
				if (etUsername.getText().toString().length() > 0) {
					isUserNameOk = true;
				} else {
					isUserNameOk = false;
				}
			} else {
				if (etPassword.getText().toString().length() > 0) {
					isPswOk = true;
				} else {
					isPswOk = false;
				}
			}
			setBtnRegister();
		}
		@Override
		public void afterTextChanged(Editable s) {
			etUsername.setClearIconVisible(s.length() > 0);
		}
	};

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Attached to the password field, where s is the password text: when the username
			// holds text, isUserNameOk follows whether s is non-empty; otherwise isPswOk follows
			// the password text.
			if (etUsername.getText().toString().length() > 0) {
				if (s.length() > 0) {
					isUserNameOk = true;
				} else {
					isUserNameOk = false;
				}
			} else {
				if (etPassword.getText().toString().length() > 0) {
					isPswOk = true;
				} else {
					isPswOk = false;
				}
			}
			setBtnRegister();
		}
		@Override
		public void afterTextChanged(Editable s) {
			etPassword.setClearIconVisible(s.length() > 0);
		}
	};

	/**
	 * Shows the image for the new state before flipping the flag, e.g. when isAgreed is true it
	 * shows "agreement_unselect" and then becomes false.
	 */
	private void setAgreeState() {
		if (isAgreed) {
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_unselect"));
		}else{
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_select"));
		}
		isAgreed = !isAgreed;
		setBtnRegister();
	}

	private void checkInfo() {
		// The username is trimmed but the password is not, so a password with spaces reaches the
		// space check below.
		String username = etUsername.getText().toString().trim();
		String password = etPassword.getText().toString();
		code= etCode.getText().toString();

		// With both fields empty it returns without a toast; otherwise the first failed check
		// shows a toast and stops.
		if (username.isEmpty()&&password.isEmpty()) {
			return;
		}
		if (TextUtils.isEmpty(username)) {
			DialogUtil.showToast(mContext, "用户名不能为空!");
			return;
		}
		// Counted after trimming, so "138 0000 0000" (13 characters) fails.
		if (username.length()!=11) {
			DialogUtil.showToast(mContext, "手机号码应为11位数字");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			DialogUtil.showToast(mContext, "密码不能为空!");
			return;
		}
		// Bounds are inclusive: 5 characters fail, 6 and 20 pass, 21 fail.
		if( password.length()<6 || password.length() >20){
			DialogUtil.showToast(mContext, "密码应为6-20位字符");
			return;
		}
		if (password.contains(" ")) {
			DialogUtil.showToast(mContext, "密码只能包含大小写字母、数字和符号（除空格）");
			return;
		}
		// The code is only checked for being non-empty here; it is passed on unverified in the
		// RoleSelectFragment arguments.
		if (TextUtils.isEmpty(code)) {
			DialogUtil.showToast(mContext, "验证码不能为空!");
			return;
		}
		if (!isAgreed) {
			DialogUtil.showToast(mContext, "只有同意网络协议才能注册");
			return;
		}
		if(!isNetwrokAvaiable()){
			DialogUtil.showToast(mContext, "验证码发送失败，请重新发送");
			return;
		}
		// The next step reads the credentials from these AppContext statics, not from this
		// fragment.
		AppContext.registName = username;
		AppContext.registPsw = password;
		toRoleSelect();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled, whichever view was tapped.
		KeyboardUtils.hideKeyboard(mContext, etPassword);
		KeyboardUtils.hideKeyboard(mContext, etUsername);
		if(v == btn_topleft){
			getActivity().finish();
		}else if(v == btn_topright){
			initLoginFragment();
		}else if(v == ivAgreement) {
			setAgreeState();
		}else if(v == tvLink){
			toAgreement();
		}else if(v == btnRegister){
			checkInfo();
		}else if (v==btnGetCaptcha) {
			etUsername.setClearIconVisible(false);
			etPassword.setClearIconVisible(false);

			// With an empty username the tap does nothing; otherwise length, then
			// DeviceUtils.isPhoneNumber, then network are checked before the registered check.
			if (etUsername.getText().length()>0) {
				if (etUsername.getText().length() != 11) {
					DialogUtil.showToast(mContext, "手机号码输入有误哦");
					return;
				}
				if (!DeviceUtils.isPhoneNumber(etUsername.getText().toString())) {
					DialogUtil.showToast(getActivity(), "短信罢工了，请稍后再试下");
					return;
				}
				if (!isNetwrokAvaiable()) {
					DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
					return;
				}
				CheckPhoneNum();
			}
		}else if (v == etPwdHideOrShow) {
			// Switching the transformation method changes only how the text is drawn; setSelection
			// keeps the cursor at the end of the text.
			if (isPwdShow){
				etPwdHideOrShow.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("regist_pwd_hide"));
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				etPassword.setSelection(etPassword.getText().toString().length());
			}else {
				etPwdHideOrShow.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("regist_pwd_show"));
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				etPassword.setSelection(etPassword.getText().toString().length());
			}
			isPwdShow = !isPwdShow;

		}
	}

	/**
	 * 按钮点击后检查手机号是否已注册
	 */
	private void CheckPhoneNum(){
		// 检查手机号是否已注册
		UserProxy.getInstance(mContext).checkMobileRegistered(etUsername.getText().toString(), new CheckPhoneCallback());
		// GetCaptcha, reached once the registered check reports a free number, reads the phone
		// number from AppContext.registName rather than from the field.
		AppContext.registName = etUsername.getText().toString();
		AppContext.registPsw = etPassword.getText().toString();
	}

	private void initLoginFragment() {
		LoginFragment fragment = new LoginFragment();

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
		// commitAllowingStateLoss does not throw if the activity state has already been saved, at
		// the cost of losing this change if the state is restored.
		ft.commitAllowingStateLoss();
	}

	private void setBtnRegister() {
		// Either branch still requires isAgreed: with all three fields filled but the agreement
		// unticked, the button stays disabled and greyed.
		if ((isUserNameOk&&isPswOk&&isAgreed&&isCodeOk)||
				(etUsername.getText().toString().length()>0&&
						etPassword.getText().toString().length()>0&&
						etCode.getText().toString().length()>0)) {
			if (isAgreed) {
				btnRegister.setClickable(true);
				btnRegister.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
			} else {
				btnRegister.setClickable(false);
				btnRegister.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
			}
		}else {
			btnRegister.setClickable(false);
			btnRegister.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
		}
	}


	private void toAgreement() {
		AgreementFragment agreementFragment = new AgreementFragment(true);
		pushFragment(agreementFragment);
	}

	private void toRoleSelect(){
		RoleSelectFragment fragment = new RoleSelectFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code",code);
		fragment.setArguments(bundle);

		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Adding to the back stack under "registfragment" lets the back key return to this page
		// from role selection.
		transaction.addToBackStack("registfragment");
		// The container id depends on the host activity, since RegistTypeActivity uses
		// "regist_type_frame_layout".
		if(getActivity() instanceof RegistTypeActivity){
			transaction.replace(ResourceHelper.getInstance(mContext).getId("regist_type_frame_layout"), fragment);
		}else{
			transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
		}
		transaction.commitAllowingStateLoss();
	}

	private class CheckPhoneCallback implements UserProxy.StatusCallback {
		@Override
		public void onResult(boolean isSuccess) {
			// A successful check means the number is free (PHONENUM_NOT_REGIST); false means it is
			// taken; posting to mHandler moves the UI work onto the thread whose Looper the
			// handler was built on.
			int msgWhat = isSuccess ? PHONENUM_NOT_REGIST : PHONENUM_IS_REGIST;
			mHandler.obtainMessage(msgWhat).sendToTarget();
		}

		@Override
		public void onErrorCode(int errCode) {
			mHandler.obtainMessage(PHONENUM_REGIST_REQUEST_FAIL).sendToTarget();
		}
	}

	/**
	 * These codes and the CAPTCHA codes 3 to 5 all go to mHandler, so their values must stay
	 * distinct.
	 */
	private static final int PHONENUM_IS_REGIST = 0;
	private static final int PHONENUM_NOT_REGIST = 1;
	private static final int PHONENUM_REGIST_REQUEST_FAIL = 2;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 手机号已被注册
				case PHONENUM_IS_REGIST:
					// 对话框关闭
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.showToast(getActivity(), "该手机号码已被注册，请重新输入 ");
					break;
				// A free number moves straight on to the local daily cap check and the send
				// request.
				case PHONENUM_NOT_REGIST:
					GetCaptcha();

					break;
				case PHONENUM_REGIST_REQUEST_FAIL:
					// 对话框关闭
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
					break;
				case CAPTCHA_GET_ERROR:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.showToast(mContext, "验证码发送失败，请重新发送或更换手机号");
					break;
				case CAPTCHA_GET_SUCCESS:
					// 已获取验证码，保存发送验证码的日期时间和当天的次数
					// Under the keys of the business type GetCaptcha sent, which its daily cap reads.
					String sendType = isPhoneRegist ? "04" : "03";
					String saveDateTime = PrefsUtil.getString(getActivity(), "login_verify_send_time_" + sendType);
					// The first recorded send stores the time and a count of 1. Later sends on the
					// same day add 1. A stored time from an earlier day starts a new count of 1.
					if(saveDateTime.isEmpty()){
						PrefsUtil.put(getActivity(), "login_verify_send_time_" + sendType, DateUtils.getCurrentDateTime());
						PrefsUtil.put(getActivity(), "login_verify_send_count_" + sendType, 1);
					}else{
						if(DateUtils.isToday(saveDateTime)){
							int verify_send_count_regist = PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count_" + sendType, 0);
							PrefsUtil.put(getActivity(), "login_verify_send_count_" + sendType, verify_send_count_regist + 1);
						}else{
							PrefsUtil.put(getActivity(), "login_verify_send_time_" + sendType, DateUtils.getCurrentDateTime());
							PrefsUtil.put(getActivity(), "login_verify_send_count_" + sendType, 1);
						}
					}
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.showToast(mContext, "验证码已发送，请注意查收");
					// The send is counted above even when the page has already gone; its button and
					// countdown are left alone then.
					if (!isAdded()) {
						break;
					}
					btnGetCaptcha.setEnabled(false);
					btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColorId("text_gray")));
					// 100000 ms with 1000 ms ticks shows "已发送(N)" counting down from about 100,
					// then onFinish restores the button.
					countDownTimer = new CaptchaCountDownTimer(100000,1000);
					countDownTimer.start();
				break;

				case CAPTCHA_MAX_COUNT_ERROR:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void GetCaptcha(){

		// The business type is "04" when AppContext marks a phone registration and "03" otherwise;
		// it selects both the server request and the prefs keys.
		isPhoneRegist=AppContext.isPhoneRegist;
		String mobile = AppContext.registName;
		MsgCode msgcode = new MsgCode();
		if(isPhoneRegist){
			msgcode.BUSINESS_TYPE = "04";
		}else {
			msgcode.BUSINESS_TYPE = "03";
		}
		String savedVerifySendDateTime = PrefsUtil.getString(getActivity(), "login_verify_send_time_" + msgcode.BUSINESS_TYPE);
		// The local cap applies only when the stored time is today: a count of 10 or more stops
		// here without a network call, e.g. 9 sends today allows one more. A time from an earlier
		// day skips the check, and the success handler then restarts the count at 1.
		if(DateUtils.isToday(savedVerifySendDateTime)){
			int todayMaxCount = PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count_" + msgcode.BUSINESS_TYPE, 0);
			if(todayMaxCount >= 10){
				DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");
				return;
			}
		}
		UserProxy.getInstance(mContext).checkBusinessLimit(mobile, msgcode.BUSINESS_TYPE, new CaptchaCallback());
	}

	private CaptchaCountDownTimer countDownTimer;
	private static final int CAPTCHA_GET_ERROR = 3;
	private static final int CAPTCHA_GET_SUCCESS = 4;
	private static final int CAPTCHA_MAX_COUNT_ERROR = 5;
	private class CaptchaCountDownTimer extends CountDownTimer {

		public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Guards the label update in case btnGetCaptcha has not been assigned.
			if (btnGetCaptcha != null) {
				btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
			}
		}
		@Override
		public void onFinish() {
			// Cancels this same timer, then restores the button's enabled state, blue colour and
			// original text.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			if (btnGetCaptcha != null) {
				resetGetVerifyCodeButton();
			}
		}
	}
	private void resetGetVerifyCodeButton(){
		btnGetCaptcha.setEnabled(true);
		btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColorId("text_title_blue")));
		btnGetCaptcha.setText("获取验证码");
	}

	private class CaptchaCallback implements UserProxy.CityCallback {

		@Override
		public void onSuccess() {
			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}
		@Override
		public void onErrorCode(int errCode) {
			// Server code 500501 shows the daily limit message; any other code shows the generic
			// send failure.
			if(errCode == 500501){
				mHandler.obtainMessage(CAPTCHA_MAX_COUNT_ERROR).sendToTarget();
			}else {
				mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
			}
		}
	}

	@Override
	public String getUmsAgentPageName() {
		return "注册页面";
	}

}
