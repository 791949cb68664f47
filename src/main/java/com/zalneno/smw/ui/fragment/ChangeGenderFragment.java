/*
 * A settings screen for choosing the user's gender, with male and female rows that show a tick
 * beside the saved choice. onCreateView inflates the layout and loads the active profile, and
 * findView uses both to show the current tick. A tap on a row moves the tick and calls
 * refreshToken, which makes sure the stored access ticket is usable. It may refresh the ticket,
 * log in again with saved credentials, or send the user to the login screen. updateGendarToServer
 * then sends the new code, saves the profile locally, requests a points change and reports the
 * result in a toast.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改性别界面
 * 
 */
public class ChangeGenderFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Title bar views looked up in findView: the right button is hidden, and the left button has
	 * no text, uses the back drawable and pops the back stack when tapped.
	 */
	public LinearLayout llMainContainer;
	public LinearLayout llTitlebar;
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;

	/**
	 * Root view inflated in onCreateView; every lookup in findView searches inside it, so findView
	 * depends on onCreateView having run first.
	 */
	private LinearLayout ll;
	private RelativeLayout mMalePanel;
	private RelativeLayout mFemalePanel;
	private ImageView mSelectedMale;
	private ImageView mSelectedFemale;

	private AccountsDbAdapter accountsDbAdapter;
	/**
	 * Active profile read once in onCreateView; showSavedGender reads its sex code, and a
	 * successful update writes the new code into it before it is stored.
	 */
	private UserModel userModel;
	private UserProxy mUserProxy;
	public static final String EXTRA_KEY_NICKNAME = "nick_name";
	/**
	 * Progress dialog opened by updateGendarToServer and closed from its success path or error
	 * callback.
	 */
	private Dialog mdialog;
	
	private static final String TAG = "ChangeGenderFragment";
	private final String SET_GENDER = "PT00000000001004";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		accountsDbAdapter = AccountsDbAdapter.getInstance(getActivity());
		userModel = accountsDbAdapter.getActiveProfile();

		mUserProxy = UserProxy.getInstance(mContext);
		// Layout and view ids are resolved by name through ResourceHelper, and onClick compares
		// against ids resolved the same way.
		ll = (LinearLayout) inflater.inflate(
				ResourceHelper.getInstance(mContext).getLayoutId("change_gendar_fragment"),
				container, false);
		return ll;
	}

	@Override
	protected void findView() {

		llTitlebar = (LinearLayout) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
		tvTitle.setText("性别");

		btn_topleft = (NumButton) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));

		btn_topright = (NumButton) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		/* User Info Area */

		mMalePanel = (RelativeLayout) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("male_panel"));
		mFemalePanel = (RelativeLayout) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("female_panel"));

		mSelectedMale = (ImageView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("male_icon"));
		mSelectedFemale = (ImageView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("female_icon"));

		showSavedGender();

	}

	private void showSavedGender() {
		// Both the short and the zero-padded code are accepted, so "1" and "01" both tick male,
		// and "2" and "02" both tick female; any other value, such as "0", clears both ticks.
		if (userModel.getmSex().equalsIgnoreCase("1") ||userModel.getmSex().equalsIgnoreCase("01") ) {
			showGendar(true);
		} else if (userModel.getmSex().equalsIgnoreCase("2") ||userModel.getmSex().equalsIgnoreCase("02")) {
			showGendar(false);
		} else {
			noGendar();
		}
	}

	@Override
	protected void setListener() {

		btn_topleft.setOnClickListener(this);
		mMalePanel.setOnClickListener(this);
		mFemalePanel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// The three checks compare against different ids, so at most one of them matches a given
		// click.
		if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
			getActivity().getSupportFragmentManager().popBackStack();			
		}
		if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("male_panel")) {
			// The tick moves before the request and stays even if the update fails; a failed
			// ticket refresh puts the saved tick back.
			showGendar(true);
			refreshToken(1);		
		}

		if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("female_panel")) {
			showGendar(false);
			refreshToken(2);	
		}

	}

	/**
	 * Clears both ticks; used when the saved code matches neither gender.
	 */
	private void noGendar() {
		mSelectedMale.setVisibility(View.INVISIBLE);
		mSelectedFemale.setVisibility(View.INVISIBLE);
	}

	/**
	 * Exactly one tick is visible after this call; the other is made INVISIBLE rather than GONE,
	 * so the layout keeps its space.
	 */
	private void showGendar(boolean male) {
		if (male) {
			mSelectedMale.setVisibility(View.VISIBLE);
			mSelectedFemale.setVisibility(View.INVISIBLE);
		}
		else {
			mSelectedMale.setVisibility(View.INVISIBLE);
			mSelectedFemale.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts the tick restore and the failure toast to the UI thread, because this is called from
	 * network callbacks.
	 */
	private void onUpdateFailed() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSavedGender();
				DialogUtil.showToast(mContext,"修改性别失败");
			}
		});
	}

	/* 刷新票据 */
	private void refreshToken(final int gender){

		// If no ticket is stored, nothing is sent and the tick chosen in onClick stays shown.
		String ticket1 = PrefsUtil.getString(getActivity(),"current_access_ticket");
		if(!ticket1.isEmpty()){
			// A fresh ticket goes straight to the update; a stale one is refreshed first, and only
			// a successful refresh continues with the same gender.
			if (AccessTicketProxy.getInstance(getActivity()).isTicketFresh() == false) {
				
				AccessTicketProxy.getInstance(getActivity()).refreshTicket(ticket1, new AccessTicketProxy.TicketCallback() {

					@Override
					public void onSuccess(String ticket) {
						updateGendarToServer(gender);
					}

					@Override
					public void onFailed(String rtnCode) {

						// Only this return code leads to a silent re-login or a logout; any other
						// code restores the saved tick and reports the failure.
						if(rtnCode.equalsIgnoreCase("900902")){

							// A stored flag of 1 means credentials were saved, so the app logs in
							// again with the stored name and password and retries the update on
							// success.
							if(PrefsUtil.getInt(getActivity(),"user_info03") == 1){

								String name = PrefsUtil.getString(getActivity(),"user_info01");
								String pswd = PrefsUtil.getString(getActivity(),"user_info02");

								UserProxy userProxy= UserProxy.getInstance(getActivity());
								userProxy.loginByAccount(name,pswd,"",new UserProxy.StringCallback() {
									@Override
									public void onSuccess(String ticket) {
										updateGendarToServer(gender);
									}

									@Override
									public void onFailed(String error) {
										onUpdateFailed();
									}
								});
							}else{
								// Without saved credentials, the active profile is marked
								// inactive, the stored ticket is removed and the login screen is
								// opened; no failure toast is shown.
								UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
								if (userModel != null) {
									String userCode = userModel.getmUserid();
									AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userCode,false);
								}
								// 结束本次会话，登出
								PrefsUtil.remove(getActivity(),"current_access_ticket");
								Intent i = new Intent(getActivity(), LoginActivity.class);
								startActivity(i);
							}
						} else {
							onUpdateFailed();
						}
					}

					@Override
					public void onFailed(int statusCode) {
						onUpdateFailed();
					}
				});
			}else{
				updateGendarToServer(gender);	
			}

	   }
		
   }
	
	/* 修改用户性别，成功后增加积分 */
	private void updateGendarToServer(final int gender) {

		mdialog = DialogUtil.showProgressDialog((Context) getActivity(), (CharSequence) "提交中");
		HashMap<String, Object> userInfoMap = new HashMap<String,Object>();
		// The server gets a two-digit code: gender 1 becomes "01" and gender 2 becomes "02".
		userInfoMap.put("sex", "0"+String.valueOf(gender));
		
		// The ticket is read again here because the refresh or re-login in refreshToken may have
		// replaced it.
		String ticket = PrefsUtil.getString(mContext,"current_access_ticket");
		mUserProxy.updateAccount(userInfoMap, new UserProxy.SimpleCallback() {

			@Override
			public void onSuccess() {

				if (userModel != null) {
					// Stores "1" or "2" without the leading zero sent to the server;
					// showSavedGender accepts both forms.
					userModel.setmSex(String.valueOf(gender));
				}
				accountsDbAdapter.insertOrUpdateProfile(ChangeGenderFragment.this.getActivity().getApplicationContext(), userModel);

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(mdialog!=null){
							mdialog.dismiss();
						}
						
						// The points request starts only after the profile is saved and the dialog
						// is closed, and it uses the stored city code and the current ticket.
						PointProxy.getInstance(mContext).getPointsChange("PT00000000001004",
								PrefsUtil.getString(getActivity(),"selected_city_code"),
								PrefsUtil.getString(getActivity(),
										"current_access_ticket"),
								new PointProxy.PointCallback() {

									@Override
									public void onSuccess(final String points) {
										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if(mdialog!=null){//隐藏进度框
													mdialog.dismiss();
												}
												Log.d("Point", "changeGenderFragment-points = "+points);
												DialogUtil.showCustomToast(mContext, "设置性别成功 ", points);
											}
										});	
									}

									@Override
									public void onError(String rtnCode,
											String rtnMsg) {
										Log.d("Point", "changeGenderFragment-rtnCode = "+rtnCode+" rtnMsg = "+rtnMsg);
										getActivity().runOnUiThread(new Runnable()  {
											@Override
											public void run() {
												DialogUtil.showToast(mContext,"修改性别成功");
											}
										});		
									}		
								});

					}

				});

			}

			@Override
			public void onErrorCode(int errorCode) {
				// 隐藏进度条
				if(mdialog!=null){
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext,"修改性别失败");
			}
		}, ticket);
	}

	@Override
	public String getUmsAgentPageName() {
		// No page name is reported for this screen.
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Key events are never handled here; the method always returns false.
		return false;
	}

}
