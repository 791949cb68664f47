/*
 * Makes the user re-enter the login password before the bound phone number can be changed, then
 * opens UpdatePhoneNumFragment. A tap on btnNext checks the input and the network, shows a
 * progress dialog and calls refreshToken. refreshToken either reuses a fresh access ticket or
 * refreshes it, logging in again with saved credentials when the server asks. vertifyPassword then
 * sends a SHA-1 hex digest of the password together with the stored ticket. Network callbacks
 * report back by posting a message code to identifyHandler, which dismisses the dialog and then
 * shows a toast, pops back or navigates. BaseFragment's findView and setListener hooks rely on ll
 * having been inflated in onCreateView.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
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
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.Sha1;
import com.umeng.analytics.dplus.UMADplus;

public class IdentifyVertifyFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = IdentifyVertifyFragment.class.getSimpleName();
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private Dialog mdialog;
	private LayoutInflater mInflater;

	private LinearLayout ll;
	public LinearLayout llTitlebar;
	public LinearLayout llMainContainer;

	// 具体信息
	private ClearEditText etPassword;
	private Button btnNext;
	public TextView tvMessage;


	/**
	 * Message codes for identifyHandler: the callbacks in refreshToken and vertifyPassword post
	 * one of these, and handleMessage turns each into its UI reaction.
	 */
	private static final int TO_UPDATE_PHONENUM = 1;

	private static final int GET_TICKET_SUCCESS = 2;
	private static final int GET_TICKET_FAIL = 3;
	private static final int NO_LOGIN_USER = 4;
	private static final int VERIFY_PASSWORD_SUCCESS = 5;
	private static final int VERIFY_PASSWORD_FAIL = 6;
	private static final int ERROR_PASSWORD = 7;

	private UserModel activeUser;

	/**
	 * Set only by the text watcher while etPassword has focus, so a text change without focus
	 * keeps the previous value and the button state follows it.
	 */
	private boolean isPassword = false; // 密码编辑框内已输入内容

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		ll = (LinearLayout) inflater.inflate(
				ResourceHelper.getInstance(mContext).getLayoutId(
						"identity_verification_fragment"), container, false);

		return ll;
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("tv_toptitle"));
		tvTitle.setText("验证身份");
		btn_topleft = (NumButton) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext)
				.getDrawableId("btn_back"));
		btn_topright = (NumButton) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("btn_topright"));
		btn_topright.setVisibility(View.GONE);

		btnNext = (Button) ll.findViewById(ResourceHelper.getInstance(mContext)
				.getViewId("btnNext"));

		etPassword = (ClearEditText) ll.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("etPassword"));

		tvMessage = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext)
				.getViewId("tvMessage"));

		activeUser = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		// The hint line is shown only when mMobilesBound equals "01" ignoring case and a number is
		// stored. The middle digits are masked using the first three characters plus everything
		// from index 7, e.g. 12345678901 becomes 123****8901.
		if(activeUser != null){
			String mobilesBound = activeUser.getmMobilesBound();
			if(mobilesBound != null && mobilesBound.equalsIgnoreCase("01")) {
				String phone = activeUser.getmMobileNum();
				if (!TextUtils.isEmpty(phone)) {
					// 隐藏手机号第4-7位
					String tpnnum = phone.substring(0, 3) + "****" + phone.substring(7);
					tvMessage.setText("您当前绑定的手机号码是"+ tpnnum);
				}
			}
		}

		setFragmentYouMengTongJi("设置_绑定手机号" + tvTitle.getText().toString());
	}

	@Override
	protected void setListener() {
		etPassword.addTextChangedListener(watcher);
		btnNext.setOnClickListener(this);

		btn_topleft.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		int id = v.getId();

		KeyboardUtils.hideSoftInput(mContext, etPassword);  //隐藏键盘

		// Ids are resolved by name through ResourceHelper, the same way the views were found; the
		// back button pops this fragment off the back stack.
		if(v.getId() == ResourceHelper
				.getInstance(mContext).getViewId("btn_topleft")) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			fragmentManager.popBackStack();
		}

		if(v.getId() == ResourceHelper
				.getInstance(mContext).getViewId("btnNext")) {
			// The text read here is the password. Empty input gives a "fill in password" toast,
			// and a length outside 6 to 20 gives a length toast, so 5 characters are rejected
			// while 6 or 20 are accepted.
			final String phone = etPassword.getText().toString();
			if(phone.length() > 0) {
				if((phone.length() < 6 || phone.length() > 20) ) {
					DialogUtil.showToast(mContext, "密码应为6-20位字符");
					return;
				}

				KeyboardUtils.hideSoftInput(mContext, etPassword);  //隐藏键盘
				if (!((AppContext) getActivity().getApplicationContext()).getNetworkAvailable()) {
					DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
				} else{
					// The dialog is dismissed by whichever handler case ends the flow.
					mdialog = DialogUtil.showProgressDialog((Context) this.getActivity(), "提交中");

					refreshToken();
				}
			} else {
				DialogUtil.showToast(mContext, "请填写密码!");
			}
		}
	}

	/**
	 * 跳转到修改手机号页面
	 */
	private void toPageUpdatePhoneNumFragment() {
		// Records a page-view event for the next page before switching fragments, using the active
		// user's id or an empty id when no profile is active.
		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		String userID = "";
		if(user != null)
			userID = user.getmUserid();


		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
		Long timestamp = System.currentTimeMillis();
		String page_id = "UpdatePhoneNumFragment";  // 页面ID

		StatisticProxy.getInstance().onPageViews(getActivity(),"m051002", cityCode,
				DeviceUtils.getAppVersionName(getActivity()), "", userID,
				"我_设置_手机注册绑定手机号_更新手机号",
				page_id, timestamp);

		UpdatePhoneNumFragment mFragment = new UpdatePhoneNumFragment();

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Adding to the back stack lets popBackStack in the next page return here;
		// commitAllowingStateLoss avoids the exception a plain commit throws after the activity
		// state has been saved.
		ft.addToBackStack("IdentifyVertifyFragment");
		ft.replace(ResourceHelper.getInstance(mContext)
				.getViewId("fragment_container"), mFragment);
		ft.commitAllowingStateLoss();
	}



	/**
	 * Keeps btnNext in step with the field, clickable with the active background only while
	 * isPassword is true, and shows the field's clear icon only while there is text.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (etPassword.isFocused()) { // 检测密码编辑框内是否已经有数据
				if (s.length() > 0) {
					isPassword = true;
				} else {
					isPassword = false;
				}
			}

			if (isPassword) {
				btnNext.setClickable(true);
				btnNext.setBackgroundResource(ResourceHelper
						.getInstance(mContext).getDrawableId("btn_login"));
			} else {
				btnNext.setClickable(false);
				btnNext.setBackgroundResource(ResourceHelper
						.getInstance(mContext).getDrawableId(
								"btn_login_disable"));
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				etPassword.setClearIconVisible(true);
			} else {
				etPassword.setClearIconVisible(false);
			}
		}
	};

	/**
	 * Hides the hint while the field has focus: gaining focus stores the hint in the view's tag
	 * and blanks it, and losing focus puts it back, so a loss must follow a gain for the tag to
	 * hold the hint.
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFoucs) {
			EditText editView = (EditText) view;
			if (!hasFoucs) {
				// 失去焦点
				editView.setHint(editView.getTag().toString());
			} else {
				// 获得焦点
				editView.setTag(editView.getHint().toString());
				editView.setHint("");
			}
		}
	};

	/**
	 * Runs the UI reaction for each code posted by the network callbacks, on the looper of the
	 * thread that constructed the fragment.
	 */
	public Handler identifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case VERIFY_PASSWORD_SUCCESS:
					if (mdialog != null) {
						mdialog.dismiss();
					}
					DialogUtil.showToast(mContext, "提交成功");
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.popBackStack();
					break;

				case VERIFY_PASSWORD_FAIL:
					if (mdialog != null) {
						mdialog.dismiss();
					}

					DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
					break;

				case ERROR_PASSWORD:
					if (mdialog != null) {
						mdialog.dismiss();
					}

					DialogUtil.showToast(mContext, "您输入的登录密码不正确");
					break;

				// 跳转到修改手机号页面
				case TO_UPDATE_PHONENUM:
					if (mdialog != null) {
						mdialog.dismiss();
					}

					toPageUpdatePhoneNumFragment();
					break;

				// 获取票据
				case GET_TICKET_SUCCESS:
					// No dismissal here: the dialog stays up while vertifyPassword makes the
					// second request.
					vertifyPassword();
					break;

				// Only the dialog is closed; for this case the login screen is started from
				// refreshToken.
				case NO_LOGIN_USER:
					if (mdialog != null) {
						mdialog.dismiss();
					}

					break;

				// 获取票据失败
				case GET_TICKET_FAIL:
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
	 * 更新ticket
	 */
	private void refreshToken() {
		// Without a stored ticket there is nothing to refresh or send, so the flow fails straight
		// away with the generic submit-failed toast.
		final String oldTicket = PrefsUtil.getString(getActivity(), "current_access_ticket");
		if(oldTicket.isEmpty()) {
			identifyHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
			return;
		}

		// A fresh ticket is used as is and verification starts directly. Otherwise the refresh
		// runs asynchronously, and its callbacks post GET_TICKET_SUCCESS or GET_TICKET_FAIL.
		if(!AccessTicketProxy.getInstance(getActivity()).isTicketFresh()) {
			AccessTicketProxy.getInstance(getActivity()).refreshTicket(oldTicket,
					new AccessTicketProxy.TicketCallback() {
						@Override
						public void onSuccess(String serviceTicket) {
							identifyHandler.obtainMessage(GET_TICKET_SUCCESS).sendToTarget();
						}

						@Override
						public void onFailed(int errorCode){
							identifyHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
						}

						@Override
						public void onFailed(String msg) {
							// Error "900902" is treated as needing a new login. With a stored
							// login way of 1, the saved username and password are replayed through
							// loginByAccount, and its success counts as a ticket success. Any
							// other login way posts NO_LOGIN_USER, marks the active profile
							// inactive, removes the stored ticket and opens LoginActivity. Any
							// other message fails.
							if (msg.equalsIgnoreCase("900902")) {  // 需要重新登录
								int loginWay = PrefsUtil.getInt(getActivity(),
										"user_info03");
								if (loginWay == 1)
									{
									// 用保存的账号密码重新登录
									String username = PrefsUtil.getString(getActivity(),
											"user_info01");
									String password = PrefsUtil.getString(getActivity(),
											"user_info02");

									UserProxy.getInstance(getActivity()).loginByAccount(
											username, password, "", new UserProxy.StringCallback() {
												@Override
												public void onSuccess(String msg) {
													identifyHandler.obtainMessage(GET_TICKET_SUCCESS).sendToTarget();
												}
												@Override
												public void onFailed(String msg) {
													identifyHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
												}
											});
								} else {
									identifyHandler.obtainMessage(NO_LOGIN_USER).sendToTarget();
									// 将数据库中活动用户的信息改为非活动
									UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
									if(user != null) {
										String id = user.getmUserid();
										AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(id, false);
									}
									// 清空ticket信息
									PrefsUtil.remove(getActivity(),
											"current_access_ticket");

									// 进入登录界面,登录
									Intent intent = new Intent(getActivity(),
											LoginActivity.class);
									startActivity(intent);
								}
							} else {
								identifyHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
							}
						}
					});
		} else {
			vertifyPassword();
		}
	}

	/**
	 * 验证登录密码
	 */
	private void vertifyPassword() {
		// 验证密码是否正确
		final String password = Sha1.hexDigest(etPassword.getText().toString()
				.getBytes());

		// 获取票据
		String oldTicket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");
		// The ticket is read here, after any refresh, so the request carries the current stored
		// value; only the SHA-1 hex digest of the typed text is sent.
		UserProxy.getInstance(mContext).verifyPassword(password, oldTicket, new UserProxy.StringCallback() {
			@Override
			public void onSuccess(String result) {
				identifyHandler.obtainMessage(TO_UPDATE_PHONENUM).sendToTarget();  //验证密码成功
			}

			@Override
			public void onFailed(String error) {
				// An error of "-1" means a wrong password and gets its own toast; every other
				// error shows the generic failure toast.
				if (error.equals("-1")) { // 密码错误
					identifyHandler.obtainMessage(ERROR_PASSWORD).sendToTarget();
				} else {
					identifyHandler.obtainMessage(VERIFY_PASSWORD_FAIL).sendToTarget();
				}
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each time the page becomes visible, it logs a page view with city code, app version and
		// user id (empty when no profile is active). It then tracks a UMADplus page event with the
		// common parameters.
		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		String userID = "";
		if(user != null)
			userID = user.getmUserid();


		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
		Long timestamp = System.currentTimeMillis();
		String page_id = "IdentifyVertifyFragment";  // 页面ID

		StatisticProxy.getInstance().onPageViews(getActivity(),"m051002", cityCode,
				DeviceUtils.getAppVersionName(getActivity()), "", userID,
				"APP_绑定手机号验证身份页",
				page_id, timestamp);


		// 页面统计
		UMADplus.track(mContext, "绑定手机号验证身份页", CommonParams.getCommonParams(mContext));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume event: a "stop" event is tracked whenever the page is left.
		UMADplus.track(mContext, "stop");
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}


	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
