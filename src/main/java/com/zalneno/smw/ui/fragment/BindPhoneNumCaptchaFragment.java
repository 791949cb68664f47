/*
 * Runs the page where a user enters a phone number and a verification code, either to bind the
 * number or, when bindForWeixin is set, to log in through the third-party flow. A get-code click
 * first passes a per-day send limit kept in preferences, then goes to UserProxy. Each asynchronous
 * callback only posts one of the message codes below to mHandler, which shows toasts, starts the
 * CaptchaTimer countdown, updates the stored send count and navigates. A verified code opens
 * SettingpasswordFragment in the plain flow, while the third-party flow passes the server token to
 * the given LoginFragment and pops back. setListener uses the views that findView looks up, so
 * findView must run first.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dao.AppDao;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class BindPhoneNumCaptchaFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "BindPhoneNumCaptchaFragment";
	// 发送验证码失败
	private static final int CAPTCHA_GET_ERROR = 1;
	// 发送验证码成功
	private static final int CAPTCHA_GET_SUCCESS = 2;
	/**
	 * Message codes for mHandler. Callbacks post one of these instead of touching views, so the UI
	 * work happens on the looper mHandler is bound to.
	 */
	private static final int CAPTCHA_VERTIFY_SUCCESS = 3;
	private static final int CAPTCHA_VERTIFY_ERROR = 4;
	private static final int BINDED_PHONE_NUMBER = 5;
	private static final int SERVER_ERROR = 6;
	private static final int FINISHED = 7;
	private static final int CAPTCHA_MAX_COUNT_ERROR = 8;
	private ClearEditText etCaptcha;
	private boolean hasGaptcha = false;
	private boolean isPhoneRegist = false;
	private CaptchaTimer countDownTimer;
	private TextView tvMessage;
	private TextView btnGetCaptcha;
	private Button btnNext;
	private AppDao dao;
	private String noticeMessage;
	/**
	 * Length of the resend countdown in milliseconds, 100 seconds, ticked once per second by
	 * CaptchaTimer.
	 */
	private static final long totalMills = 100000;
	private ClearEditText etPhoneNum;
	private boolean isPhoneNumOk = false;
	private boolean isCaptchaOk = false;
	private LinearLayout rootLayout;
	public LinearLayout llMainContainer;
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private boolean bindForWeixin;
	/**
	 * Only the bindForWeixin path dereferences this field. The no-arg constructor leaves
	 * bindForWeixin false, so that path needs the two-argument constructor.
	 */
	private LoginFragment loginFragment;// 此引用仅用于绑定第三方微信时，当前的登录Fragment；
										// 若不是绑定第三方微信，则可忽略
	
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(android.view.View v, boolean hasFocus) {
			EditText etemp = (EditText) v;
			if (v == etPhoneNum) {
				if (!hasFocus) {
					etemp.setHint(etemp.getTag().toString());
				} else {
					etemp.setTag(etemp.getHint().toString());
					etemp.setHint("");
				}
			} else {
				if (!hasFocus) {
					etemp.setHint(etemp.getTag().toString());
				} else {
					etemp.setTag(etemp.getHint().toString());
					etemp.setHint("");
				}
			}
		}
	};

	/**
	 * Both watchers recompute readiness from both fields, not just their own, so editing either
	 * field updates the next button. It is clickable and styled active only when neither field is
	 * empty.
	 */
	TextWatcher capwatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 判断 1.手机号输入框是否有内容，2.验证码是否有内容
			isPhoneNumOk = etPhoneNum.getText().length() > 0;
			isCaptchaOk = etCaptcha.getText().length() > 0;
			if (isPhoneNumOk && isCaptchaOk) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResourceHelper.getInstance(
						mContext).getDrawableId("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResourceHelper.getInstance(
						mContext).getDrawableId("btn_login_disable"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear icon on the code field only while it has text.
			if (s.length() > 0)
				etCaptcha.setClearIconVisible(true);
			else
				etCaptcha.setClearIconVisible(false);
		}

	};

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 判断 1.手机号输入框是否有内容，2.验证码是否有内容
			isPhoneNumOk = etPhoneNum.getText().length() > 0;
			isCaptchaOk = etCaptcha.getText().length() > 0;

			if (isPhoneNumOk && isCaptchaOk) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResourceHelper.getInstance(
						mContext).getDrawableId("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResourceHelper.getInstance(
						mContext).getDrawableId("btn_login_disable"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same as the code field's watcher, but toggles the clear icon on the phone field.
			if (s.length() > 0)
				etPhoneNum.setClearIconVisible(true);
			else
				etPhoneNum.setClearIconVisible(false);
		}

	};

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that creates the
	 * fragment. Callback results reach the views only through here.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAPTCHA_GET_ERROR:
				DialogUtil.showToast(mContext, "验证码发送失败，请重新发送或更换手机号");
				break;
			case CAPTCHA_GET_SUCCESS:
				DialogUtil.showToast(mContext, "验证码已发送，请注意查收");
				hasGaptcha = true;
				// The page may have gone before the answer; the send is still counted below.
				if (isAdded()) {
					btnGetCaptcha.setEnabled(false);
					btnGetCaptcha.setTextColor(getResources().getColor(
							ResourceHelper.getInstance(mContext).getColorId("white")));
					btnGetCaptcha.setBackgroundResource(ResourceHelper.getInstance(
							mContext).getDrawableId("btn_login_disable"));
					// A fresh timer is created for every successful send. The button stays
					// disabled until the timer finishes or onStop resets it.
					countDownTimer = new CaptchaTimer(totalMills, 1000);
					countDownTimer.start();
				}

				// Keeps a per-type record of the first send time today and a count. Example: with
				// no stored time, time is set to now and count to 1; with a stored time from today
				// and count 4, count becomes 5; with a stored time from an earlier day, both
				// restart at now and 1.
				String sendType = "";
				if (!bindForWeixin) {// 绑定第三方微信时，发送的是微信登录验证码："03";
					sendType = "01";//绑定手机号登录验证码记录
				} else {
					sendType = "03";
				}
				String sendTime = PrefsUtil.getString(getActivity(), "login_verify_send_time_"+sendType);
				if(sendTime.isEmpty()){
					PrefsUtil.put(getActivity(),"login_verify_send_time_"+sendType, DateUtils.getCurrentDateTime());
					PrefsUtil.put(getActivity(), "login_verify_send_count_"+sendType, 1);
					// Leaves the switch here because the first-send record has just been written
					// and needs no counting.
					break;
					
				} else {
					boolean isToday = DateUtils.isToday(sendTime);
					if(isToday){
						int sendCount = PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count_"+sendType, 0);
						PrefsUtil.put(getActivity(), "login_verify_send_count_"+sendType, sendCount+1);
					} else {
						PrefsUtil.put(getActivity(),"login_verify_send_time_"+sendType, DateUtils.getCurrentDateTime());
						PrefsUtil.put(getActivity(), "login_verify_send_count_"+sendType, 1);
					}
							
				}
				break;
			// The host must be a MainActivity for these casts. The phone and code are stored on it
			// before switching pages.
			case CAPTCHA_VERTIFY_SUCCESS:
				// 验证码对了，跳转到下一个设置密码
				((MainActivity) getActivity()).vcode = etCaptcha.getText()
						.toString();
				((MainActivity) getActivity()).bindphone = etPhoneNum.getText()
						.toString();
				toSettingPassword();
				break;
			case CAPTCHA_VERTIFY_ERROR:
				DialogUtil.showToast(mContext, "验证码错误");
				break;
			case BINDED_PHONE_NUMBER:
				DialogUtil.showToast(mContext, "该手机号已经被绑定，请选择其他手机号");
				break;
			case SERVER_ERROR:
				DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
				break;
			case FINISHED:
				// Reached after the third-party login finishes, whether it succeeded or failed
				// with an unlisted error.
				popBack();
				break;
			case CAPTCHA_MAX_COUNT_ERROR:
				DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");
				break;
			default:
				break;
			}
		};

	};



	/**
	 * @param delegateFragment
	 *            第三方微信登录界面
	 * @param isWeixinBinding
	 *            是否为绑定第三方
	 */
	public BindPhoneNumCaptchaFragment(LoginFragment delegateFragment,boolean isWeixinBinding) {
		super();
		this.bindForWeixin = isWeixinBinding;
		this.loginFragment = delegateFragment;
	}
	
	public BindPhoneNumCaptchaFragment() {
		super();
	};

	/**
	 * Builds the layout from a resource name looked up at runtime, so the view ids used in
	 * findView are looked up the same way.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read once per view creation. It does not choose the send type for the daily limit check
		// in getCaptcha.
		isPhoneRegist = AppContext.appContext.isPhoneRegist;
		rootLayout = (LinearLayout) inflater.inflate(ResourceHelper
				.getInstance(mContext).getLayoutId("bindphonenum_fragment"),
				container, false);
		return rootLayout;
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) rootLayout.findViewById(ResourceHelper
				.getInstance(mContext).getId("top_title"));
		tvTitle = (TextView) rootLayout.findViewById(ResourceHelper
				.getInstance(mContext).getId("tv_toptitle"));
		tvTitle.setText("绑定手机号");
		btn_topleft = (NumButton) rootLayout.findViewById(ResourceHelper
				.getInstance(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.VISIBLE);
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext)
				.getDrawableId("btn_back"));
		btn_topright = (NumButton) rootLayout.findViewById(ResourceHelper
				.getInstance(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);

		etCaptcha = (ClearEditText) rootLayout.findViewById(ResourceHelper
				.getInstance(mContext).getId("etCaptcha"));
		etPhoneNum = (ClearEditText) rootLayout.findViewById(ResourceHelper
				.getInstance(mContext).getId("etPhoneNum"));
		btnGetCaptcha = (TextView) rootLayout.findViewById(ResourceHelper
				.getInstance(mContext).getId("btnGetCaptcha"));
		btnNext = (Button) rootLayout.findViewById(ResourceHelper.getInstance(
				mContext).getId("btnNext"));
		// Records the page name built from the title just set, giving "设置_绑定手机号".
		setFragmentYouMengTongJi("设置_" + tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		etCaptcha.addTextChangedListener(capwatcher);
		etPhoneNum.addTextChangedListener(watcher);
		btnGetCaptcha.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields lose the keyboard before any button is handled, whichever was focused.
		KeyboardUtils.hideKeyboard(mContext, etCaptcha);
		KeyboardUtils.hideKeyboard(mContext, etPhoneNum);
		if (v == btn_topleft) {
			// Stops the countdown so no tick reaches the button after leaving the page.
			if (countDownTimer != null)
				countDownTimer.cancel();
			popBack();
		} else if (v == btnGetCaptcha) {
			getCaptcha();
		} else if (v == btnNext) {
			confirmCaptcha();
		}
	}

	private void getCaptcha() {
		final String phoneNumber = etPhoneNum.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNumber)) {
			DialogUtil.showToast(getActivity(), "请输入手机号码");
			return;
		}
		if (!DeviceUtils.isPhoneNumber(phoneNumber)) {
			DialogUtil.showToast(getActivity(), "您输入的手机号有误，请重新输入");
			return;
		}
		
		// Must match the type written in mHandler's success branch, or the limit would read a
		// count the sends never update.
		String sendType = bindForWeixin?"03":"01";
		String sendTime = PrefsUtil.getString(getActivity(), "login_verify_send_time_"+sendType);
		boolean isToday = DateUtils.isToday(sendTime);
		// Example: after ten counted sends today, count is 10, so the eleventh click shows the
		// limit toast and makes no network call. A stored time from an earlier day skips the check
		// whatever the count.
		if(isToday && PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count_"+sendType, 0) >= 10){
			DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");
			return;
		}
		// The plain flow first asks whether the number is already bound. A "-1" from either the
		// success or the failure callback shows the already-bound toast, and only other successes
		// continue to the limit check and send.
		if (!bindForWeixin) {// 非绑定第三方登录
			UserProxy.getInstance(mContext).checkPhoneStatus(phoneNumber,new UserProxy.StringCallback() {
				@Override
				public void onSuccess(String bindCount) {
					if(bindCount.equals("-1")){
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
					} else {
						UserProxy.getInstance(mContext).checkBusinessLimit(phoneNumber, "01", new SendCaptchaCallback());
					}
				}

				@Override
				public void onFailed(String error) {
					if(error.equals("-1")){
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
					} else{
						mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
					}
				}
				
			});
			
		} else {// 绑定第三方
			// The third-party flow skips the bound-number check and goes straight to the limit
			// check with type "03".
			UserProxy.getInstance(mContext).checkBusinessLimit(phoneNumber, "03", new SendCaptchaCallback());
		}
		
	}

	/**
	 * Shows the remaining whole seconds on the get-code button. Example: 99400 ms left shows
	 * "已发送(99)", since the division truncates.
	 */
	class CaptchaTimer extends CountDownTimer {

		public CaptchaTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btnGetCaptcha != null) {
				btnGetCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
			}
		}

		@Override
		public void onFinish() {
			// The timer has already ended here, so this cancel changes nothing; the button reset
			// is what matters.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			if (btnGetCaptcha != null)
				resetGetVerifyCodeButton();
		}
	}

	@Override
	public void onStop() {
		// Cancelling alone would leave the button disabled with a stale count on return. Resetting
		// makes resending possible again. The timer is not cleared, so later stops reset the
		// button again.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			resetGetVerifyCodeButton();
		}
		super.onStop();
	}

	/**
	 * 倒计时结束后恢复获取验证码按钮
	 */
	private void resetGetVerifyCodeButton() {
		// Restores exactly what mHandler's success branch changed: enabled state, text colour,
		// background, plus the resend label.
		btnGetCaptcha.setEnabled(true);
		btnGetCaptcha.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColorId("white")));
		btnGetCaptcha.setText("重新发送");
		btnGetCaptcha.setBackgroundResource(ResourceHelper.getInstance(
				mContext).getDrawableId("btn_login"));
	}

	private void confirmCaptcha() {
		String phoneNumber = etPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			DialogUtil.showToast(getActivity(), "请输入手机号码");
			return;
		}
		if (!DeviceUtils.isPhoneNumber(phoneNumber)) {
			DialogUtil.showToast(getActivity(), "您输入的手机号有误，请重新输入");
			return;
		}
		// The code is sent as typed, untrimmed, while the phone number is trimmed.
		final String verifyCode = etCaptcha.getText().toString();
		if (!bindForWeixin) {// 非绑定第三方登录，是绑定手机号
			UserProxy.getInstance(mContext).verifyBusinessCode(phoneNumber, "01", verifyCode,new VerifyCaptchaCallback());
		} else {// 绑定第三方登录
			// Credentials saved by the earlier third-party login are read back here. The
			// callback's token parameter shadows this local and is the value passed to the login
			// fragment.
			final String token = PrefsUtil.getString(mContext,"WEIXIN_TOKEN");
			final String openid = PrefsUtil.getString(mContext,"WEIXIN_OPENID");
			final String cityCode = PrefsUtil.getString(mContext,"selected_city_code");
			UserProxy.getInstance(mContext).loginWithOpenIdMobile(token, openid, cityCode, phoneNumber, verifyCode, new UserProxy.StringCallback() {
				
				@Override
				public void onSuccess(String token) {
                  // These two preference writes happen before the login fragment loads the user,
                  // so they are stored before getUserInfo runs.
                  PrefsUtil.put(mContext, "user_info03", 2);
                  PrefsUtil.put(mContext, "third_platform",SHARE_MEDIA.WEIXIN.name());
					Log.d(TAG, "第三方登录：onSuccess");
					loginFragment.getUserInfo(token);
					mHandler.sendEmptyMessage(FINISHED);
				}
				
				@Override
				public void onFailed(String error) {
					Log.d(TAG, "第三方登录：onFailed, "+error);
					// Only these two codes keep the user on this page with a toast. Any other
					// failure pops back and posts message 1004 to the login fragment's handler.
					if(error.equals("999996")){
						mHandler.sendEmptyMessage(BINDED_PHONE_NUMBER);
					} else if(error.equals("999997")){
						mHandler.sendEmptyMessage(CAPTCHA_VERTIFY_ERROR);
					} else {
						mHandler.sendEmptyMessage(FINISHED);
						loginFragment.mHandler.obtainMessage(1004).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * 前往设置密码页面
	 */
	private void toSettingPassword() {
		if (countDownTimer != null)
			countDownTimer.cancel();
		// Replaces the shared container and adds this transaction to the back stack, so back
		// returns to this page. commitAllowingStateLoss does not throw when the activity state has
		// already been saved, as it may be when a late callback lands.
		Fragment fm = new SettingpasswordFragment();
		FragmentManager fmg = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction tr = fmg.beginTransaction();
		tr.addToBackStack("BindPhoneNumCaptchaFragment");
		tr.replace(ResourceHelper.getInstance(mContext).getId(
				"fragment_container"), fm);
		tr.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		String userId = "";
		// With no active profile, the statistics call gets an empty user id.
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
		long startTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(),
				"m051002",
				cityCode,
				DeviceUtils.getAppVersionName(getActivity()), "", userId,
				"APP_绑定手机号验证身份页", TAG, startTime);


        UMADplus.track(mContext, "绑定手机号验证身份页", CommonParams.getCommonParams(mContext));

	}

	@Override
	public void onPause() {
		super.onPause();


		// Pairs with the track call in onResume, so each visible period logs a start and a stop.
		UMADplus.track(mContext, "stop");
	}

	private class VerifyCaptchaCallback implements UserProxy.CodeVerifyCallback{
		@Override
		public void onResult(boolean isPass) {
			// Maps the server verdict to a message. Success leads on to storing the inputs and
			// opening the password page.
			if (isPass) {
				mHandler.obtainMessage(CAPTCHA_VERTIFY_SUCCESS).sendToTarget();
			} else {
				mHandler.obtainMessage(CAPTCHA_VERTIFY_ERROR).sendToTarget();
			}
		}
		@Override
		public void onErrorCode(int errorCode) {
			// Unlike the other results, this toast is shown directly from the callback, not posted
			// through mHandler.
			DialogUtil.showToast(mContext, "服务器异常");
		}
	}
	
	private class SendCaptchaCallback implements UserProxy.CityCallback{
		@Override
		public void onSuccess() {
			mHandler.obtainMessage(CAPTCHA_GET_SUCCESS).sendToTarget();
		}
		@Override
		public void onErrorCode(int errorCode) {
			// This one server code gets the daily-limit toast. Any other error code gets the
			// generic send-failure toast, and no send is counted.
			if(errorCode == 500501){
				mHandler.obtainMessage(CAPTCHA_MAX_COUNT_ERROR).sendToTarget();
			} else {
				mHandler.obtainMessage(CAPTCHA_GET_ERROR).sendToTarget();
			}
		};
	}

	@Override
	public String getUmsAgentPageName() {
		return "绑定手机号码";
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key code; this page handles no key itself.
		return false;
	}

}
