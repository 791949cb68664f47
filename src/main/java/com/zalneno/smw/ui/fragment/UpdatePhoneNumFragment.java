/*
 * Collects a new phone number, checks it with the server, and on success opens the captcha step.
 * Typing drives a TextWatcher that toggles the next button and the clear icon. The next button
 * checks length and network, then CheckPhoneNum checks the format and calls
 * UserProxy.checkPhoneStatus. The request callback only posts a message code to mHandler. The
 * handler closes the progress dialog kept in mdialog, then either shows a toast or calls
 * toUpdatePhoneCaptcha, which replaces this fragment and leaves it on the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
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

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

// 执行更新
public class UpdatePhoneNumFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "UpdatePhoneNumFragment";

	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public LinearLayout llMainContainer;

	private LinearLayout rootView;
	private ClearEditText etPhoneNum;
	private Button btnNext;
	/**
	 * Set by the watcher to whether the field holds any text; it only drives the next button's
	 * clickable state and background, not the length or format checks.
	 */
	private boolean isPhoneNumOk = false;
	/**
	 * Progress dialog opened by CheckPhoneNum; every mHandler branch dismisses it before acting.
	 */
	private Dialog mdialog;

	/**
	 * Message codes the checkPhoneStatus callback sends to mHandler; their values only need to
	 * differ from each other.
	 */
	private final static int BINDED_PHONE_NUMBER = 1;
	private final static int TO_UPDATE_CAPTCHA = 2;
	private final static int SERVER_ERROR = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layouts and view ids are looked up by resource name through ResourceHelper at runtime
		// rather than through generated constants.
		rootView = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("update_phonenum_fragment"), container, false);
		return rootView;
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("top_title"));
		tvTitle = (TextView) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
		tvTitle.setText("更新手机号");
		btn_topleft = (NumButton) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_back"));
		btn_topright = (NumButton) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		btnNext = (Button) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("btnNext"));
		etPhoneNum = (ClearEditText) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("etPhoneNum"));
		// 设置友盟的参数
		setFragmentYouMengTongJi("设置_" + tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		// The watcher is attached here, so the next button and clear icon only change once the
		// text is edited.
		etPhoneNum.addTextChangedListener(watcher);
		btnNext.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids from ResourceHelper are not compile-time constants, so this compares them in an if
		// chain instead of a switch.
		if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")) {
			KeyboardUtils.hideKeyboard(mContext, etPhoneNum);
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (v.getId() == ResourceHelper.getInstance(mContext).getId("btnNext")) {
			// Only an exact length of 11 passes; for example 10 characters shows the 11-digit
			// toast. This checks the raw text, while CheckPhoneNum trims before its format check.
			if (etPhoneNum.getText().length() == 11) {
				// The network flag is read from AppContext; when offline only a toast is shown and
				// no request is made.
				if (!((AppContext) getActivity().getApplicationContext()).getNetworkAvailable()) {
					DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
				} else {
					KeyboardUtils.hideKeyboard(mContext, etPhoneNum);
					CheckPhoneNum();
				}
			} else {
				DialogUtil.showToast(mContext, "请填写11位手机号码!");
			}
		}
	}

	/**
	 * 检查当前手机账号是否已经被占用
	 */
	public void CheckPhoneNum() {
		String phoneNum = etPhoneNum.getText().toString().trim();
		// A number that fails DeviceUtils.isPhoneNumber gets a toast, with no dialog and no
		// request.
		if (!DeviceUtils.isPhoneNumber(phoneNum)) {
			DialogUtil.showToast(mContext, "手机号有误，请重新输入");

		} else {
			mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
			// Stored on AppContext before the request goes out, so it stays set even when the
			// check later fails.
			AppContext.updatePhoneNum = phoneNum;
			// 对手机号是否被注册或者绑定成功
			UserProxy.getInstance(mContext).checkPhoneStatus(phoneNum, new UserProxy.StringCallback() {
				@Override
				public void onSuccess(String response) {
					if (response.equals("-1")) {
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
					} else {
						mHandler.obtainMessage(TO_UPDATE_CAPTCHA).sendToTarget();
					}
				}

				@Override
				public void onFailed(String response) {
					if (response.equals("-1")) {
						mHandler.obtainMessage(BINDED_PHONE_NUMBER).sendToTarget();
					} else {
						mHandler.obtainMessage(SERVER_ERROR).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * Built with the no-argument constructor, the Handler uses the looper of the thread that
	 * constructs the fragment, so messages are handled there whatever thread the UserProxy
	 * callback runs on.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BINDED_PHONE_NUMBER:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext, "该手机号已经被绑定，请选择其他手机号");
				break;
			case TO_UPDATE_CAPTCHA:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				toUpdatePhoneCaptcha();
				break;
			case SERVER_ERROR:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 跳转到获取验证码界面
	 */
	private void toUpdatePhoneCaptcha() {
		// Copies the field's current text into AppContext.registName before switching screens.
		AppContext.registName = etPhoneNum.getText().toString();
		UpdatePhoneCaptchaFragment updatePhoneCaptchaFragment = new UpdatePhoneCaptchaFragment();

		// If the fragment was detached before the message arrived there is no activity, so nothing
		// is committed.
		if (getActivity() == null) {
			return;
		}
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// The back-stack entry lets Back from the captcha screen return to this fragment.
		ft.addToBackStack("UpdatePhoneNumFragment");
		ft.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), updatePhoneCaptchaFragment);
		// Commits even after the activity has saved its state, without throwing; such a
		// transaction can be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both branches set the flag the same way; only an empty, focused field also restores
			// the hint.
			if (etPhoneNum.isFocused()) {// 手机号输入框获得焦点时
				if ((s).length() > 0) {
					isPhoneNumOk = true;
				} else {
					isPhoneNumOk = false;
					etPhoneNum.setHint("请输入新手机号");
				}
			} else {
				if ((s).length() > 0) {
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
			// The clear icon is shown only while the field has text.
			etPhoneNum.setClearIconVisible(s.length() > 0);
		}
	};
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editTextview = (EditText) v;

			if (!hasFocus) {
				editTextview.setHint(editTextview.getTag().toString());
			} else {
				editTextview.setTag(editTextview.getHint().toString());
				editTextview.setHint("");
			}
		}
	};

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume records a page event with the shared common parameters; onPause records a
		// matching stop event.
		UMADplus.track(mContext, "更新号码页", CommonParams.getCommonParams(mContext));//自定义事件统计
	}


	@Override
	public void onPause() {
		super.onPause();
		UMADplus.track(mContext, "stop");
	}

	@Override
	public String getUmsAgentPageName() {
		return "更新手机号";
	}
}
