/*
 * Completes a registration from the ZJGShiMiKEn entity in the fragment's arguments: the user
 * enters a nickname and a password twice, and the input is checked. The account is then
 * registered, logged in, and its user info reloaded, each step started from the previous step's
 * success callback: submitData, then toLogin, then upDataLoginState, which posts two watcher
 * events and finishes the host activity. The login name and the plain password pass from chenkData
 * to toLogin through static AppContext fields. A progress dialog opened in submitData is closed by
 * cancelDialog on the handled failures or at the end of the chain.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalneno.guiyang.R;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.ZJGShiMiKEn;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.Sha1;
import com.zalneno.smw.utils.WatcherHolder;

/**
 * 张家港完善注册信息
 */
public class ZhangjiaGangWanShanFragment extends BaseFragment {

	/**
	 * Supplies the mobile, card number, name and ID code. It is read in onViewCreated, so
	 * registration cannot start before that.
	 */
	private ZJGShiMiKEn entity;
	/**
	 * Held only so cancelDialog can dismiss it. cancelDialog then nulls it, so a second call does
	 * nothing.
	 */
	private Dialog dialog;
	private Unbinder unbinder;

	@BindView(R.id.wanshan_etUsername)
	ClearEditText wanshanEtUsername;
	@BindView(R.id.wanshan_shezhimima)
	ClearEditText wanshanShezhimima;
	@BindView(R.id.wanshan_renrenmima)
	ClearEditText wanshanRenrenmima;
	@BindView(R.id.wanshan_btnRegist)
	Button wanshanBtnRegist;

	@Override
	protected void findView() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zhangjia_gang_wan_shan, container,
				false);
		// The returned Unbinder is kept so onDestroyView can release the bound views and their
		// listeners.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires a Parcelable under the key "ZJGShiMiKEn". chenkData and submitData dereference
		// entity directly.
		entity = getArguments().getParcelable("ZJGShiMiKEn");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
			// Nulling the field keeps a repeated onDestroyView from calling unbind a second time,
			// which would throw.
			unbinder = null;
		}
	}

	@Override
	protected void setListener() {
	}

	@OnClick({R.id.wanshan_btnRegist})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.wanshan_btnRegist:
				chenkData();
				break;
		}
	}

	private void chenkData() {
		// Validation stops at the first failure and shows a toast. It checks, in order, for an
		// empty trimmed nickname, a trimmed password under six characters, and a mismatch with the
		// repeat. For example, "abc12" fails the length check before the repeat is compared.
		String nickName = wanshanEtUsername.getText().toString().trim();
		if (nickName.length() == 0){
			Toast.makeText(mContext, "请填写昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		String inputpas = wanshanShezhimima.getText().toString().trim();
		if (inputpas.length() < 6) {
			Toast.makeText(mContext, "请设置6-20位数字或字母的密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String repass = wanshanRenrenmima.getText().toString().trim();
		if (!inputpas.equals(repass)) {
			Toast.makeText(mContext, "密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// save userName && password
		AppContext.registName = entity.getMobile();
		AppContext.registPsw = inputpas;
		// Register
		submitData(nickName, inputpas, entity);
	}

	private void submitData(String s, String s1, ZJGShiMiKEn entity) {
		dialog = DialogUtil.showProgressDialog(getContext(), (CharSequence) "提交中");
		String shebaoka = entity.getCardnum();
		String realName = entity.getName();
		String idCard = entity.getIdcardcode();
		// The request carries a SHA-1 hex digest of the password bytes. toLogin hashes the same
		// stored plain text, so both calls send the same value.
		String password = Sha1.hexDigest(s1.getBytes());
		String mobile = entity.getMobile();
		String ardCode = AppConfig.ardCode;
		final UserProxy proxy = UserProxy.getInstance(mContext);
		proxy.registerFullUser("1", shebaoka, realName, s, idCard, "CHXX0521", password, mobile, ardCode, new UserProxy.RegisterCallback() {
			@Override
			public void onErrorCode(int errCode) {

			}

			@Override
			public void onErrorMessage(final String errMsg) {
				// Success is recognised by the message text equalling a fixed string. The dialog
				// stays open while the login chain continues.
				if (errMsg.equals("提交成功")){
					toLogin();
				} else {
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					// The toast and the dismissal are posted to the UI thread because this
					// callback may arrive on another thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
							cancelDialog();
						}
					});
				}
			}
		});
	}

	private void upDataLoginState() {
		final UserProxy proxy = UserProxy.getInstance(mContext);
		proxy.loadUserInfo(PrefsUtil.getString(getActivity(), "current_access_ticket"), new UserProxy.SimpleCallback() {
			@Override
			public void onErrorCode(int code) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelDialog();
					}
				});
			}

			@Override
			public void onSuccess() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The first event is posted before the host activity is finished and the
						// second after it, with the dialog dismissed last.
						WatcherHolder.getWatcher().post("张家港认证");
						getActivity().finish();
						WatcherHolder.getWatcher().post("市民卡注册成功");
						cancelDialog();
					}
				});
			}
		});
	}

	private void toLogin() {
		String userName = AppContext.registName;
		String password = Sha1.hexDigest(AppContext.registPsw.getBytes());
		UserProxy proxy = UserProxy.getInstance(mContext);
		proxy.loginByAccount(userName, password, "", new UserProxy.StringCallback() {
			@Override
			public void onSuccess(String result) {
				// Only a successful login moves on to reloading the user info, and that step is
				// what dismisses the dialog.
				upDataLoginState();
			}

			@Override
			public void onFailed(String errMsg) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelDialog();
					}
				});
			}
		});
	}

	private void cancelDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@OnClick({R.id.wanshan_etUsername, R.id.wanshan_shezhimima, R.id.wanshan_renrenmima, R.id.wanshan_btnRegist})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.wanshan_etUsername:
				break;
			case R.id.wanshan_shezhimima:
				break;
			case R.id.wanshan_renrenmima:
				break;
			case R.id.wanshan_btnRegist:
				break;
		}
	}

}
