/*
 * Lets a registering user choose a personal or enterprise role, then registers the account and, on
 * success, obtains an access ticket, loads the user's info, records a statistics event and closes
 * the activity. onClick calls regist with the role type. When a password was entered, regist calls
 * registerUser, and REGIST_SUCESS then triggers toLogin to get a ticket. Without a password,
 * regist calls registerByCode, which returns the ticket directly. Both paths reach LOGIN_SUCCESS,
 * then getUserInfo, then one of the two GET_USERINFO outcomes. Every network callback only posts a
 * message to mHandler, which does the UI work, while accessticket and mdialog carry state between
 * the steps.
 */
package com.zalneno.smw.ui.fragment.regist;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.Sha1;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.hce.utils.StringUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

public class RoleSelectFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "RoleSelectFragment";
	
	private LinearLayout ll;
	private LinearLayout llTitlebar; 
	private TextView tvTitle;
	private NumButton btn_topleft;
	private NumButton btn_topright;
	private TextView btnPersonal;
	private TextView btnEnterprise;
	/**
	 * Registration code taken from the fragment arguments in onCreateView and passed unchanged to
	 * both registration calls.
	 */
	private String code;
	/**
	 * Shown when a role is tapped; it stays open through REGIST_SUCESS and LOGIN_SUCCESS and is
	 * dismissed only on a failure or a final user-info outcome.
	 */
	private Dialog mdialog;//加一个progress dialog
	/**
	 * Written by the registerByCode or loginByAccount success callback before LOGIN_SUCCESS is
	 * posted, so getUserInfo always reads a ticket set by the current attempt.
	 */
	private String accessticket;
	private Handler loginHandler;
	
	public RoleSelectFragment(){
		
	}
	public RoleSelectFragment(Handler handler){
		this.loginHandler=handler;
	}
	/**
	 * Only the distinctness of these codes matters, because handleMessage switches on them and
	 * does not depend on their order.
	 */
	private static final int REGIST_SUCESS = 0x001;
    private static final int REGIST_FAILED = 0x002;
    private static final int LOGIN_SUCCESS = 0x004;
    private static final int LOGIN_FAILED = 0x003;
    private static final int GET_USERINFO_SUCCESS = 0x006;
    private static final int GET_USERINFO_FAILED = 0x005;
    /**
     * Step machine for the registration flow; it runs on the looper of the thread that constructed
     * the fragment, so callbacks from other threads can safely reach views through it.
     */
    public Handler mHandler = new Handler() { 
   	 @Override public void handleMessage(Message msg) { 
   	    switch(msg.what){
   	        case REGIST_SUCESS:
   	        	
   	        	// Password registration returns no ticket, so the same credentials are used to log
   	        	// in; the progress dialog stays open.
   	        	toLogin();
                break;
   	        case REGIST_FAILED:
   	        	if(mdialog!=null){
   	        		mdialog.dismiss();
   	        	}
   	        	DialogUtil.showToast(mContext, "注册失败 ");
   	            break;
   	        case LOGIN_SUCCESS:
   	        	
   	        	// Both registration paths converge here with accessticket already set.
   	        	DialogUtil.showToast(getActivity(), "注册成功 ");
   	        	//获取用户身份信息
		    	getUserInfo();
   	        	
   	        	break;
   	        case LOGIN_FAILED:
   	        	
   	        	if(mdialog!=null){
   	        		mdialog.dismiss();
   	        	}
   	        	DialogUtil.showToast(mContext, "登录失败 ");
   	        	
   	            break;
   	        case GET_USERINFO_FAILED:
   	        	
   	        	// The session is still initialised and the activity closed, so a failed profile
   	        	// fetch ends the flow instead of leaving the user on this screen; msg.obj is null
   	        	// because getUserInfo posts this message without an object.
   	        	UserSession.getInstance().init(mContext);
				DialogUtil.showCustomToast(mContext, "获取用户信息失败", (String)msg.obj);
				if(mdialog!=null){
					mdialog.dismiss();
				}
				getActivity().finish();
   	        	break;
   	        case GET_USERINFO_SUCCESS:
   	        	if(mdialog!=null){
	        		mdialog.dismiss();
	        	}
   	        	//注册成功统计事件m0502
   	    		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
   				// Falls back to an empty uid when no profile is active.
   				String uid = (user != null ? user.getmUserid() : "");
   				String cityId = PrefsUtil.getString(getActivity(), "selected_city_code");
   	    		StatisticProxy.getInstance().onEvent(getActivity(), "m0502", cityId,
   		    			DeviceUtils.getAppVersionName(getActivity()), "regsuccess", "注册", "", uid);
   	    		
			    UserSession.getInstance().init(mContext);
			    getActivity().finish();
   	    		
   	            break;
   	    	}
   		}
   	};
	
	@Override
	protected void setListener() {
		// The hidden top-right button gets no listener.
		btnPersonal.setOnClickListener(this);
		btnEnterprise.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		
	}
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key events unconsumed by this fragment.
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return "注册_权限选择";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ll = (LinearLayout) inflater.inflate(
				ResourceHelper.getInstance(mContext).getLayoutId("roleselectfragment"), container,
				false);
		Bundle bundle=getArguments();
		// Requires arguments containing "code"; a fragment created without arguments would throw
		// NullPointerException here.
		code=bundle.getString("code");
		return ll;
	}

	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResourceHelper.getInstance(mContext).getId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
		tvTitle.setText("用户身份");
		btn_topleft = (NumButton) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setVisibility(View.VISIBLE);
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back_white"));
		btn_topright = (NumButton) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		btnPersonal = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btnPersonal"));
		btnEnterprise = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btnEnterprise"));
		
	}

	@Override
	public void onClick(View v) {
		if(v==btn_topleft){
			// Back returns to the previous fragment on the back stack without registering.
			getActivity().getSupportFragmentManager().popBackStack();
		}else if(v==btnPersonal){
			// Highlights the chosen role, dims the other, opens the progress dialog and registers
			// as type "01"; the enterprise branch mirrors this with "02".
			btnPersonal.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_role"));
			btnPersonal.setTextColor(Color.WHITE);
			btnEnterprise.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_role_disable"));
			mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
			btnEnterprise.setTextColor(Color.BLACK);
			regist("01");//个人用户
		}else if(v==btnEnterprise){
			btnPersonal.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_role_disable"));
			btnPersonal.setTextColor(Color.BLACK);
			btnEnterprise.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_role"));
			btnEnterprise.setTextColor(Color.WHITE);
			mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
			regist("02");//企业用户
		}
		
	}
	/**
	 * Role type is "01" or "02" from onClick; offline, the dialog opened by onClick is dismissed
	 * and nothing is sent.
	 */
	private void regist(String type){
		//注册
		if (!((AppContext)getActivity().getApplicationContext()).getNetworkAvailable()) {
			if(mdialog!=null){
				mdialog.dismiss();
			}
			DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
        } else {
			String city = PrefsUtil.getString(getActivity(), "selected_city_code");
			// A non-blank stored password selects account registration, which sends the SHA-1 hex
			// digest of the password bytes and its strength score as a decimal string.
			if(!StringUtils.isBlank(AppContext.appContext.registPsw)){
				UserProxy.getInstance(mContext).registerUser(AppContext.appContext.registName,Sha1.hexDigest(AppContext.appContext.registPsw.getBytes()),
						Integer.toString(DeviceUtils.getPasswordStrength(AppContext.appContext.registPsw)),AppContext.appContext.registName,
						city,code, null, null, type, new UserProxy.ObjectCallback() {
							@Override
							public void onErrorMessage(String errorMessage) {
								Log.i("Role", "onFailed: "+errorMessage);
								// Callbacks only post messages so that dialogs and toasts are
								// touched from mHandler.
								mHandler.obtainMessage(REGIST_FAILED).sendToTarget();
							}

							@Override
							public void onObjectResult(Object result) {
								Log.i("Role", "onSuccess");
								mHandler.obtainMessage(REGIST_SUCESS).sendToTarget();
							}
						});
			}else{
				// Blank password: code-based registration, whose success result is the access
				// ticket itself, so toLogin is skipped.
				UserProxy.getInstance(mContext).registerByCode(AppContext.appContext.registName,code,
						city, type, new UserProxy.StringCallback() {

							@Override
							public void onSuccess(String result) {
								Log.i("Role", "onSuccess");
								accessticket=result;
								mHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
							}

							@Override
							public void onFailed(String error) {
								Log.i("Role", "onFailed: "+error);
								mHandler.obtainMessage(REGIST_FAILED).sendToTarget();
							}
						});
			}
			
		}
		
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	 @Override
	 public void onDestroy() {
	     super.onDestroy();
	 }
	 /**
	  * 获取用户信息
	  */
	 private final void getUserInfo() {
		// Any error code is collapsed into the single GET_USERINFO_FAILED outcome.
		UserProxy.getInstance(mContext).loadUserInfo(accessticket, new UserProxy.SimpleCallback() {
			 @Override
			 public void onErrorCode(int code) {
				 mHandler.obtainMessage(GET_USERINFO_FAILED).sendToTarget();
			 }
			 @Override
			 public void onSuccess() {
				 mHandler.sendEmptyMessage(GET_USERINFO_SUCCESS);
			 }
		});
		
	 }
	 /**
	  * Reached only from REGIST_SUCESS, which only the password path posts, so registPsw is
	  * non-blank here.
	  */
	 public void toLogin(){
		 //登录
		 String username=AppContext.appContext.registName;
		 // Hashed exactly as in registerUser, so login sends the same value that was registered.
		 String password=Sha1.hexDigest(AppContext.appContext.registPsw.getBytes());
		 UserProxy.getInstance(mContext).loginByAccount(username,password, "", new UserProxy.StringCallback() {

			@Override
			public void onSuccess(String accessTicket) {
				accessticket=accessTicket;
				
				mHandler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
			}
			@Override
			public void onFailed(String errorCode) {
				mHandler.obtainMessage(LOGIN_FAILED).sendToTarget();
			}
		});
		
		 
	 }
	 @Override
	 public void onResume() {
		 super.onResume();
		 // Logs a page view under event m0502 with the current time in milliseconds and an empty
		 // uid when no profile is active.
		 UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		 String uid = (user != null ? user.getmUserid() : "");
		String cityId = PrefsUtil.getString(getActivity(), "selected_city_code");
	    Long mm = System.currentTimeMillis();
	     StatisticProxy.getInstance().onPageViews(getActivity(), "m0502", cityId, 
					DeviceUtils.getAppVersionName(getActivity()), "", uid,
				 "APP_注册权限选择", "RoleSelectFragment", mm);
				 // Paired with the "stop" event tracked in onPause.
				 UMADplus.track(mContext, "注册权限选择", CommonParams.getCommonParams(mContext));
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        UMADplus.track(mContext, "stop");
	    }
}
