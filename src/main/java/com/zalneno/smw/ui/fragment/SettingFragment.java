/*
 * Drives a settings screen that shows account, cache, version and city rows and routes each tap to
 * another screen or to an inline action. findView binds the views and sets their visibility from
 * the configured city, stored preferences and a version comparison, and setListener attaches the
 * click handlers. onResume calls fillData, which reloads account-dependent text and sets the
 * allowRealname and loginning flags that toRealName later reads. A city change chosen in
 * CityListFragment comes back through voiceHandler, which clears cached per-city data and asks
 * MainActivity to switch city.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.UpdateManager;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.ResetPwdActivity;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.Switch;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.widget.cache.CacheManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.socialize.utils.Log;

public class SettingFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * toRealName ORs this constant with allowRealname; while it is false, opening the real-name
	 * screen depends only on the flag that fillData last set.
	 */
	private static final boolean gotoRealNameDirect = false;
	
	View root;
	public NumButton btn_topleft, btn_topright;
	public TextView tvTitle;
	public LinearLayout llTelephoneBind;
	public LinearLayout llClear, llAbout;
	public LinearLayout llReceivMsg;
	public LinearLayout llResetPassword;
	public LinearLayout llchangecity,address_panel,lladdress,citypanel,llsettag;
	private Switch swNotice;
	private ImageView ivVersion;
	private TextView tvUpdate;
	private TextView tvClearSize;
	/**
	 * Set by fillData, and true only when the active profile's level is null or "01". It is read
	 * in toRealName, so its value is whatever the last onResume left.
	 */
	private boolean allowRealname;
	/**
	 * True whenever fillData found an active profile.
	 */
	private boolean loginning;
	/**
	 * Reloaded from the accounts database at the start of toRealName and toUpdatePhoneNum, so a
	 * login that happened since fillData is still seen there.
	 */
	private UserModel activeUser;
	public  LinearLayout llUpdate;
	private UpdateManager updateManager = new UpdateManager();
	  /**
	   * Holds the dialog returned by showSimpleDialog, so the confirm listener in toClear can
	   * dismiss it.
	   */
	  private Dialog sDialog = null;
	  private ImageView settag_bottom;
	
	private TextView current_city;
	
	public SettingFragment() {
	}

	/**
	 * Stores the given home fragment in homeFragment. No shown code reads that field.
	 */
	public SettingFragment(MyHomePageFragment homeFragment2){
		this.homeFragment = homeFragment2;
	}
	private MyHomePageFragment homeFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and every view ID are looked up by name through ResourceHelper at run time.
		// Later findViewById calls go through root, so findView and fillData need this inflate to
		// have happened first.
		root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("setting_fragment"),container,false);
		setFragmentYouMengTongJi("");
		return root;
	}

	/** 获取本地数据填充UI */
	void fillData() {
		TextView tvRealName = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvRealName"));
		TextView tvTelBind = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvTelephoneBind"));
		UserModel user = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		// hasLogin starts true and is set to false only in the branches that should keep the
		// goto_realname entry visible. For example, level "02" leaves it true and hides the entry,
		// while level "01" clears it and keeps the entry shown.
		boolean hasLogin = true;
		// Reset on each call, so a true value left over from an earlier profile does not carry
		// into this one.
		allowRealname = false;
		if (user != null) {
			String isRealName = user.getmLevel();
			if (isRealName != null) {
				if (isRealName.equals("02")) {
					tvRealName.setText("");
				} else if (isRealName.equals("03")) {
					tvRealName.setText("");
				} else if (isRealName.equals("0201") || isRealName.equals("0203") || isRealName.equals("0204")  || isRealName.equals("0205")) {
					tvRealName.setText("");
					tvRealName.setTextColor(Color.parseColor("#999999"));
				} else if (isRealName.equals("01")) {
					allowRealname = true;
					hasLogin = false;
				}
			} else {
				allowRealname = true;
				tvRealName.setText("");
				hasLogin = false;
			}
			// The number is shown only when the bound flag equals "01", ignoring case, and a
			// mobile number is present; it is masked by hideTel.
			String tel = user.getmMobilesBound();
			if (tel != null) {
				if (tel.equalsIgnoreCase("01")) {
					String telStr = user.getmMobileNum();
					if (telStr != null) {
						tvTelBind.setText(hideTel(telStr));
					}
				}
			}
			loginning = true;
		} else {
			tvRealName.setText("");
			tvTelBind.setText("");
			allowRealname = false;
			loginning = false;
			hasLogin = false;
		}
		// Visibility is only set to INVISIBLE here and never set back to VISIBLE in this method.
		if (hasLogin) {
			root.findViewById(ResourceHelper.getInstance(mContext).getViewId("goto_realname")).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void findView() {
		tvTitle = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
		tvTitle.setText("");
		btn_topleft = (NumButton)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
		btn_topright = (NumButton)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
		btn_topright.setVisibility(View.INVISIBLE);
		llTelephoneBind = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llTelephoneBind"));
		citypanel = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("citypanel"));
		llReceivMsg = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llReceivMsg"));
		llchangecity = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llchangecity"));
		address_panel =  (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("address_panel"));
		lladdress = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("lladdress"));
		llUpdate = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llUpdate"));
		llClear = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llClear"));
		tvClearSize = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvClearSize"));
		// getCacheSize may throw; any exception is swallowed and the label keeps its layout text.
		try {
			tvClearSize.setText(CacheManager.getCacheSize(mContext));
		} catch (Exception e) {
		}
		llAbout = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llAbout"));
		// The ZHANGJIAGANG city configuration hides the About row. Its click listener is still
		// attached in setListener.
		if(AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG){
			llAbout.setVisibility(View.GONE);
		}
		swNotice = (Switch)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("swNotice"));
		// The switch is checked when the preference has never been written. The listener in
		// setListener writes the same key back on each toggle.
		boolean is_accept = PrefsUtil.getBoolean(getActivity(), "is_accept_message", true);
		swNotice.setChecked(is_accept);
		ivVersion = (ImageView)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("ivVersion"));
		tvUpdate = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvUpdate"));
		llResetPassword = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llResetPassword"));
		llsettag = (LinearLayout)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llsettag"));
		current_city=(TextView) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("current_city"));
		settag_bottom=(ImageView)root.findViewById(ResourceHelper.getInstance(mContext).getViewId("settag_bottom"));
		
		String selectedCityName = PrefsUtil.getString(getActivity(), "selected_city_name");
		
		selectedCityName=""+selectedCityName;
		
		current_city.setText(selectedCityName);
		
		// 检查更新
		if (haveNewVersion()) {// 当前版本不是最新版本
			ivVersion.setVisibility(View.VISIBLE);
			tvUpdate.setVisibility(View.INVISIBLE);
		} else {// 当前版本是最新版本
			ivVersion.setVisibility(View.INVISIBLE);
			tvUpdate.setVisibility(View.VISIBLE);
		}
		
		// Every city configuration except DEFAULT hides the address, city and tag rows, so their
		// onClick branches can only be reached in the DEFAULT configuration.
		if(AppConfig.city!=AppConfig.CITYLIST.DEFAULT){
			address_panel.setVisibility(View.GONE);
			citypanel.setVisibility(View.GONE);
			 llsettag.setVisibility(View.GONE);
			 settag_bottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Compares the installed versionCode, turned into a string, with remote_version_id read from
	 * preferences. It returns whatever UpdateManager.isVersionOlder reports for that pair. If the
	 * package lookup fails, the exception is printed and the comparison still runs.
	 */
	private boolean haveNewVersion(){
		String versionName = "";
		try {
			PackageInfo packageInfo = getActivity()
					.getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String ver = PrefsUtil.getString(getActivity(), "remote_version_id");
		boolean b = UpdateManager.isVersionOlder(versionName, ver);
		return b;
	}

	@Override
	protected void setListener() {
		btn_topleft.setOnClickListener(this);
		llTelephoneBind.setOnClickListener(this);
		llClear.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		llUpdate.setOnClickListener(this);
		llReceivMsg.setOnClickListener(this);
		llResetPassword.setOnClickListener(this);
		llchangecity.setOnClickListener(this);
		lladdress.setOnClickListener(this);
		llsettag.setOnClickListener(this);
		// These two views are not kept in fields, so onClick matches them by view ID rather than
		// by reference.
		root.findViewById(ResourceHelper.getInstance(mContext).getViewId("llRealName")).setOnClickListener(this);
		root.findViewById(ResourceHelper.getInstance(mContext).getViewId("goto_realname")).setOnClickListener(this);
		swNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PrefsUtil.put(getActivity(), "is_accept_message", isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Most branches compare by identity against the fields set in findView, so findView must
		// have run before any click arrives.
		if (v == btn_topleft) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (v == llTelephoneBind) {
			toUpdatePhoneNum();
		} else if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("goto_realname") || v.getId() == ResourceHelper.getInstance(mContext).getViewId("llRealName")) {
			toRealName();
		} else if (v == llAbout) {
			toAbout();
		} else if (v == llClear) {
			toClear();
		} else if (v == llUpdate) {
			 updateManager.checkForUpdate(getActivity(), true);
		} else if (v == llReceivMsg) {
		}else if(v==llchangecity){
			toCityListFragment();
		}else if(v==lladdress){
			// The address page URL is the buyer-address base with the stored city code appended,
			// and it opens in PluginActivity.
			String selectedCityCode = PrefsUtil.getString(mContext, "selected_city_code");
			toPluginActivity(ServerConfig.getBuyerAddressUrl() + "" + selectedCityCode);
		}else if(v==llResetPassword){
			// Resetting the password needs an active profile; without one the login screen opens
			// instead.
			if(AccountsDbAdapter.getInstance(mContext).getActiveProfile()!=null){
				startActivity(new Intent(mContext, ResetPwdActivity.class));
			}else{
				 startActivity(new Intent(mContext,LoginActivity.class));
			}
		}else if(v==llsettag){
			toSetTagPage();
		}
	}
	
	/**
	 * Replaces the contents of fragment_container with the tag page and adds it to the back stack,
	 * so Back returns here. commitAllowingStateLoss does not throw if the activity has already
	 * saved its state, but the transaction may then be lost on restore.
	 */
	private void toSetTagPage(){
		SetLikeTagFragment fragment = new SetLikeTagFragment();
		fragment.setSource(true);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), fragment);
		ft.addToBackStack("SetLikeTagFragment");
		ft.commitAllowingStateLoss();
	}
	
	
	/**
	 * Opens PluginActivity on the given URL with a fixed set of display extras, none of which vary
	 * between callers.
	 */
	private void toPluginActivity(String url) {
		Intent intent = new Intent(getActivity(), PluginActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", true);
		intent.putExtra("is_hide_right", true);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("superState", false);
		intent.putExtra("HIDE_STATU_PANEL", true);
		intent.putExtra("serviceid", "");
		startActivity(intent);
	}
	   /**
	    * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	    * that built the fragment. It is passed to CityListFragment as the way to report a city
	    * change back here.
	    */
	   private Handler voiceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 28 is handled; any other message is ignored.
				switch (msg.what) {
				case 28:
					Log.e("Picker", "SplashActivity.STARTMAIN called!");
					// The image loader and pending network tasks are stopped first, so that
					// requests for the old city do not fill the caches that are cleared next.
					ImageLoader.getInstance().stop();
					AbsServiceFragment.clearNetWorkTask();
					//清除缓存数据
					android.content.SharedPreferences.Editor spe_indetify_vertify = getActivity().getSharedPreferences("VOICE_INFORMATION_SP_KEY", Context.MODE_PRIVATE).edit();
					spe_indetify_vertify.remove("VOICE_INFORMATION_CAROUSEL_KEY");
					spe_indetify_vertify.remove("VOICE_INFORMATION_ECOMMEND_KEY");
					spe_indetify_vertify.remove("VOICE_INFORMATION_PLAIN_KEY");
					spe_indetify_vertify.remove("CURRENT_VEHICLE_LIMIT");
					spe_indetify_vertify.remove("_WEATHER_DATA_TIME_");
					spe_indetify_vertify.commit(); 
					
					PrefsUtil.remove(getActivity(), "five_day_weather_datetime");
					PrefsUtil.remove(getActivity(), "five_day_weather_data");
					PrefsUtil.remove(getActivity(), "current_user_points");
					//查询积分
					String token = PrefsUtil.getString(getActivity(), "current_access_ticket");
					// Points are requested again only when a ticket is stored. The callback is
					// null, so the result is not handled here.
					if (!token.isEmpty()) {
						String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
						
						PointProxy.getInstance(getActivity()).getUserPoints(cityCode, token, null);
					}
					//清除首页数据
					PrefsUtil.remove(getActivity(), "govern_carousel_list_key");
					PrefsUtil.remove(getActivity(), "govern_service_list_key");
					PrefsUtil.remove(getActivity(), "life_carousel_list_key");
					PrefsUtil.remove(getActivity(), "life_service_list_key");
					
					PrefsUtil.remove(getActivity(), "payment_carousel_list_key");
					PrefsUtil.remove(getActivity(), "payment_service_list_key");
					
					PrefsUtil.remove(getActivity(), "question_list_cache_data");
					
					PrefsUtil.remove(getActivity(), "");
					PrefsUtil.remove(getActivity(), "last_head_datetime");
					PrefsUtil.remove(getActivity(), "sp_channel_name_new");
					
					
					PrefsUtil.remove(getActivity(), "govern_more_service_list_key");
					PrefsUtil.remove(getActivity(), "life_more_service_list_key");
					 
					PrefsUtil.remove(getActivity(), "StrengthView_m01");
					PrefsUtil.remove(getActivity(), "StrengthView_m02");
					PrefsUtil.remove(getActivity(), "StrengthView_m03");
					PrefsUtil.remove(getActivity(), "StrengthView_m04");
					 
					PrefsUtil.remove(getActivity(), "CURRENT_WEATHER");
					PrefsUtil.remove(getActivity(), "CURRENT_WEATHER_ICON");
					PrefsUtil.remove(getActivity(), "CURRENT_TEMPERATURE");
					// The label update and the MainActivity city switch run only while the
					// fragment is still attached to an activity.
					if (getActivity() != null) {
						String selectedCityName =  PrefsUtil.getString(getActivity(), "selected_city_name");
						selectedCityName=""+selectedCityName;
						current_city.setText(selectedCityName);
						((MainActivity)getActivity()).changeNewCity();// 切换城市
					}
					String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
					// The flag key joins the prefix and the city code; for city code 320100 it is
					// opened_set_tag_page320100. Each city therefore opens the tag page
					// automatically only until its own flag is set.
					boolean openedSetTagPage = PrefsUtil.getBoolean(getActivity(), "opened_set_tag_page" + cityCode, false);
					if(!openedSetTagPage){
						toSetTagPage();
					}
					break;
				}
			}
		};
		
		/**
		 * Hands voiceHandler to the city list before showing it. Putting addToBackStack before
		 * replace makes no difference, because both are applied when the transaction commits.
		 */
		private void toCityListFragment(){
			CityListFragment cityListFragment = new CityListFragment();
			cityListFragment.setHandler(voiceHandler);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.addToBackStack("CityListFragment");
			ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), cityListFragment);
			ft.commitAllowingStateLoss();
		}
	
	/**
	 * Shows the About screen in fragment_container with a back-stack entry named aboutfragment.
	 */
	private void toAbout() {
		AboutFragment fragment = new AboutFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack("aboutfragment");
		ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Cache clearing happens only after the user confirms. The size label is then recomputed, and
	 * a failure to read the size is ignored, just as in findView.
	 */
	private void toClear() {
		  sDialog=DialogUtil.showSimpleDialog(mContext, "", "您确定是要清除全部数据缓存吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheManager.clearCache(mContext);
				try {
					tvClearSize.setText(CacheManager.getCacheSize(mContext));
				} catch (Exception e) {
				}
				if (sDialog != null) {
					sDialog.dismiss();
				}
			}
		});
	}

	/**
	 * A null profile sends the user to login. Otherwise the real-name fragment opens only if
	 * allowRealname was set by the last fillData call. The loginning branch does nothing.
	 */
	private void toRealName() {
		activeUser = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		if (activeUser == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else if (gotoRealNameDirect || allowRealname) {// 实名认证否
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.addToBackStack("settingfragment");
			ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"),  new GuiYangRealNameFragment());
			ft.commitAllowingStateLoss();

		}  else if (loginning) {
		}
	}

	/**
	 * Login type 2 with an empty mobile-bound flag leads to the phone-binding captcha screen;
	 * every other combination, including other login types, leads to IdentifyVertifyFragment.
	 */
	private void toUpdatePhoneNum() {
		activeUser = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		if (activeUser == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			int loginType = PrefsUtil.getInt(getActivity(), "user_info03");
			Log.i("Setting", "loginType: " + loginType);
			Log.i("Setting", "mobileBound: " + activeUser.getmMobilesBound());
			//登录类型为2且未绑定手机号时，显示填手机号页面
			if (2 == loginType && TextUtils.isEmpty(activeUser.getmMobilesBound())) {
					pushFragment(new BindPhoneNumCaptchaFragment());
				
			} else {
				pushFragment(new IdentifyVertifyFragment());
			}
		}
	}
	
	/**
	 * Keeps the first three characters and everything from index 8 on, replacing indexes 3 to 7
	 * with four stars. For example, 13812345678 becomes 138****678, so five digits are hidden by
	 * four stars. Strings shorter than 11 characters are returned unchanged.
	 */
	private String hideTel(String origin) {
		if (origin.length() >= 11) {
			return origin.substring(0, 3) + "****" + origin.substring(8);
		} else {
			return origin;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// fillData runs on every resume, so returning from the login or real-name screens updates
		// the labels and the flags.
		fillData();
		
		// The page-view record carries the user ID only when a profile exists, together with the
		// stored city code, the app version and the current time in milliseconds.
		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		String userid = "";
		if (user != null) {
			userid = user.getmUserid();
		}
		
		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");   //城市编码
		Long nowLong = System.currentTimeMillis();
		/**页面访问状态监测--fragment*/
		StatisticProxy.getInstance().onPageViews(getActivity(), "", cityCode, DeviceUtils.getAppVersionName(getActivity()), "",userid, "","SettingFragment" ,nowLong);
		
		UMADplus.track(mContext, "", CommonParams.getCommonParams(mContext));		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the track call made in onResume.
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
