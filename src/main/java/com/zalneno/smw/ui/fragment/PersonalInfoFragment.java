/*
 * Shows and edits the active user's profile. onCreateView loads the active profile from
 * AccountsDbAdapter and inflates the layout. findView binds the widgets and fills them through
 * setViewData, and onClick routes taps on the rows, the photo popup and the top-left button.
 * Changing the avatar runs a chain: a camera or gallery intent, then a crop intent that returns a
 * bitmap in its extras, then refreshToken, which gets a usable access ticket before updateUserInfo
 * compresses, encodes and uploads the image. Upload results come back as messages on
 * mRefreshHandler, which updates the screen, notifies the listener, requests points and refreshes
 * MainActivity.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.PhotoPopupWindow;
import com.zalneno.smw.utils.AlarmUtil;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.dplus.UMADplus;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.cordova.LOG;

/**
 * 个人设置页面
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * 接口回调，用于通知个人状态的变化
	 */
	public interface PersonalStateListener {
		
		public void onAvatarUpdated();
		
		public void onLogout();

		public void onBackPressed();
	}

	/**
	 * Receives avatar, logout and back events; set through setOnPersonalStateChangedListener and
	 * null-checked before every call, so the fragment works without one.
	 */
	private PersonalStateListener listener;

	/**
	 * Built in onCreateView and passed by showUserHead, so the default head icon shows while
	 * loading, for an empty URI and on a load failure.
	 */
	private DisplayImageOptions options;
	
	private LinearLayout llHead;
	
	private LinearLayout llSex;
	
	private LinearLayout llNickName;

	private LinearLayout llName;

	private LinearLayout llEmail;

	private LinearLayout llMobile;

	private LinearLayout llAddress;

	private ImageView sex_more_ic;
	
	private TextView tvNickName;

	private TextView logout_button;
	
	private TextView tvSex;

	public TextView tvTitle;

	private TextView tvName;

	private TextView tvEmail;

	private TextView tvMobile;

	private TextView tvAddress;

	private CircleImageView rcivHead;

	public NumButton btn_topleft;

	public NumButton btn_topright;

	private LayoutInflater mInflater;

	private RelativeLayout rootLayout;

	/**
	 * Active profile read in onCreateView and read again after a successful upload; when it is
	 * null, setViewData fills no profile fields.
	 */
	private UserModel userModel;
	
	/**
	 * The three request codes tell onActivityResult which step of the avatar chain has returned:
	 * capture, gallery pick or crop.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0;
	
	private static final int REQUEST_CODE_CHOOSE_LIB = 1;
	
	private static final int REQUEST_CODE_CROP = 2;
	
	/**
	 * Code sent to PointProxy after a successful avatar change.
	 */
	private static final String SET_AVATAR = "PT00000000001003";
	
	/**
	 * File Uri handed to the camera as its output; the camera result is handled by cropping from
	 * this field, not from the returned Intent.
	 */
	private Uri mCaptureFileUri;
	
	/**
	 * Temp JPEG under external storage, created only when a profile exists; the name holds the
	 * current millis, so each created view gets a new name.
	 */
	private File mStorageFile;
	
	/**
	 * Cropped bitmap from the crop result; the success handler shows it directly, so there is no
	 * need to reload the avatar from the server.
	 */
	private Bitmap mUpdateAvatar;
	
	private ProgressDialog progressDialog;

	/**
	 * Photo popup, rebuilt on every tap of llHead; this fragment is its click listener, so its
	 * buttons come back through onClick.
	 */
	private PhotoPopupWindow mUpdateUserAvatar;
	
	/**
	 * When true, setViewData opens the photo popup once and then clears the flag.
	 */
	private boolean alertPopwindow;
	
	private AccountsDbAdapter accountsDbAdapter;
	
	
	public static final int MSG_UPDATE_AVATAR_SUCCESS = 1;
	
	public static final int MSG_UPDATE_AVATAR_FAIL = 2;
	
	/**
	 * Handler bound to the Looper of the thread that constructs the fragment; proxy callbacks send
	 * messages here so that dialog and view work runs on that thread.
	 */
	private Handler mRefreshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_AVATAR_FAIL:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				DialogUtil.showToast(mContext, "更新头像失败");
				break;
			case MSG_UPDATE_AVATAR_SUCCESS:
				// Stores the upload time in prefs under CURRENT_PIC_TIME before the screen is
				// refreshed.
				long cPicTime = System.currentTimeMillis();
				PrefsUtil.put(mContext, "CURRENT_PIC_TIME", Long.toString(cPicTime));
				
				Log.i("Person", "MSG_UPDATE_AVATAR_SUCCESS");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				//refresh the user info
				userModel = accountsDbAdapter.getActiveProfile();
				// The avatar is redrawn only if the re-read profile has a non-empty header photo
				// URL.
				if(userModel != null&&(!userModel.getmHeaderPhotoUrl().isEmpty())){
					// Shows the just-cropped bitmap if there is one; otherwise it loads the base
					// avatar URL + user id + ".jpg" + the getTag suffix, for example user id 1001
					// gives base + "1001.jpg" + tag.
					if(mUpdateAvatar != null){
						rcivHead.setImageBitmap(mUpdateAvatar);
					}else{
						String url = ServerConfig.getAvatarUrl()+userModel.getmUserid()+".jpg"+MyHomePageFragment.getTag(mContext);
						showUserHead(rcivHead,url);
					}
				}else{
					LOG.i("Person", "header photo url is empty");
				}
				if(listener != null){
					listener.onAvatarUpdated();
				}
				
				// 设置头像成功，获取积分
				PointProxy.getInstance(mContext).getPointsChange(SET_AVATAR, PrefsUtil.getString(getActivity(), "selected_city_code"), PrefsUtil.getString(getActivity(), "current_access_ticket"), new PointProxy.PointCallback() {
					
					@Override
					public void onSuccess(final String result) {
						Log.d("Point", "PersonalInfoFragment-points = " + result);
						final FragmentActivity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								DialogUtil.showCustomToast(mContext, "设置头像成功 ", result);
								// refresh user info
								UserSession.getInstance().init(activity);
							}
						});
					}
					
					@Override
					public void onError(final String rtnCode, final String rtnMsg) {
						Log.d("Point", "PersonalInfoFragment-rtnCode = " + rtnCode + " rtnMsg = " + rtnMsg);
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							}
						});
					}
				});
				
				//刷新首页
				FragmentActivity fragmentActivity = getActivity();
				// Only a MainActivity host is asked to refresh its own-page data; other hosts skip
				// this step.
				if(fragmentActivity instanceof MainActivity)
				{
					MainActivity mainActivity = (MainActivity) fragmentActivity;
					mainActivity.refreshSelfFragmentData(true);
				}
				
				break;
			default:
				break;

			}
		};
	
	};
	

	/**
	 * 默认无参构造函数
	 */
	public PersonalInfoFragment() {
		// No popup is opened automatically.
		alertPopwindow = false;
	}
	
	/**
	 * 带参构造函数
	 * @param alert 是否弹出popwindow
	 */
	public PersonalInfoFragment(boolean alert) {
		// With alert true, the photo popup opens as soon as the view data is filled.
		alertPopwindow = alert;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(mContext).getDrawableId("icon_default_head")) //设置图片在下载期间显示的图片 
				.showImageForEmptyUri(ResourceHelper.getInstance(mContext).getDrawableId("icon_default_head"))//设置图片Uri为空或是错误的时候显示的图片 
				.showImageOnFail(ResourceHelper.getInstance(mContext).getDrawableId("icon_default_head")) //设置图片加载/解码过程中错误时候显示的图片	
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中 
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build();//创建配置过得DisplayImageOption对象 
		
		// Inflates with a null parent and finds the layout by name through ResourceHelper; the
		// active profile is read here, before findView uses it.
		mInflater = inflater;
		rootLayout = (RelativeLayout) mInflater.inflate(ResourceHelper.getInstance(getActivity()).getLayoutId("persional_info_activity"), null);
		accountsDbAdapter = AccountsDbAdapter.getInstance(mContext);
		userModel = accountsDbAdapter.getActiveProfile();
		
		if(userModel!= null){
        	mStorageFile = new File(Environment.getExternalStorageDirectory(), "temp" + System.currentTimeMillis() + ".jpg");
		}
		
		return rootLayout;
	}

	@Override
	protected void findView() {

		rcivHead = (CircleImageView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("rcivHead"));

		// The head image is loaded only when a non-empty photo URL exists; otherwise the view
		// keeps the image set by the layout.
		if(userModel != null&&(!userModel.getmHeaderPhotoUrl().isEmpty())){
			String url = ServerConfig.getAvatarUrl()+userModel.getmUserid()+".jpg"+MyHomePageFragment.getTag(mContext);
			showUserHead(rcivHead,url);
		}
		tvNickName = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvNickName"));
		logout_button = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("logout_button"));
		
		tvSex = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvSex"));
		
		llHead = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("llHead"));
		
		llNickName = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("llNickName"));
		
		llSex = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("llSex"));
		
		llName = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("llName"));

		llEmail = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("llEmail"));

		llMobile = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("llMobile"));

		llAddress = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("llAddress"));

		sex_more_ic = (ImageView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("sex_more_ic"));
		tvTitle = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
		tvName=(TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvName"));
		tvEmail=(TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvEmail"));
		tvMobile=(TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvMobile"));
		tvAddress=(TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("tvAddress"));
		btn_topleft = (NumButton) rootLayout.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
		// Clears the button text and uses the back drawable as its background.
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
		tvTitle.setText("个人信息");

		// Runs after every field is bound, because it writes to the text views and may call
		// onClick(llHead).
		setViewData();


	}



	/**
	 * Hands the URL and the shared options to ImageLoader, which fills the view on its own; no
	 * loading listener is passed.
	 */
	private void showUserHead(ImageView ivhead,String url) {

		Log.i("Person", "showUserHead: url = "+url);
		// 显示头像
		ImageLoader.getInstance().displayImage(
				url, ivhead,options,
				null);
	}
	
	@Override
	protected void setListener() {
		// Dereferences the views bound in findView, so findView must run first.
		llHead.setOnClickListener(this);
		llSex.setOnClickListener(this);
		llNickName.setOnClickListener(this);
		llHead.setOnClickListener(this);
		llAddress.setOnClickListener(this);
		logout_button.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		//根布局也设置点击监听
		rootLayout.setOnClickListener(this);
	}
	
	private void setViewData(){
		if(userModel != null){
			// Maps the sex code: "1" or "01" gives 男, "2" or "02" gives 女, and any other value
			// gives 未设置.
			if (userModel.getmSex().equalsIgnoreCase("1") || userModel.getmSex().equalsIgnoreCase("01")) {

				tvSex.setText("男");
			} else if (userModel.getmSex().equalsIgnoreCase("2") || userModel.getmSex().equalsIgnoreCase("02")) {

				tvSex.setText("女");
			} else {

				tvSex.setText("未设置");
			}
			// 根据用户等级的控制 '更改性别'的箭头声明
			AccountsDbAdapter accountsDbAdapter = AccountsDbAdapter.getInstance(getActivity());
			// Reads the active profile again to get the level; for levels 0201, 0203, 0204, 0205,
			// 02 and 03 the arrow is hidden with INVISIBLE, which keeps its space in the layout.
			String msaccountGrade = accountsDbAdapter.getActiveProfile().getmLevel();
			if ("0201".equals(msaccountGrade) || msaccountGrade.equals("0203") || msaccountGrade.equals("0204") || msaccountGrade.equals("0205") || msaccountGrade.equals("02") || msaccountGrade.equals("03")) {
				sex_more_ic.setVisibility(View.INVISIBLE);
			}
			String nick=userModel.getmNickname();
			// A nickname longer than 11 chars is shown as its first 10 plus "..."; a 12-char name
			// shows 10 chars plus "...", while an 11-char name shows in full.
			if(nick.length()>11){
				nick=nick.substring(0, 10);
				nick=nick+"...";
			}
			tvNickName.setText(nick);
			//仅张家港版
			if(AppConfig.city== AppConfig.CITYLIST.ZHANGJIAGANG){
				llName.setVisibility(View.VISIBLE);
				llEmail.setVisibility(View.GONE);
				llMobile.setVisibility(View.VISIBLE);
				llAddress.setVisibility(View.VISIBLE);
				// The literal string "null" marks a missing value and is shown as empty text.
				if("null".equals(userModel.getmName())){
					tvName.setText("");
				}else{
					tvName.setText(userModel.getmName());
				}

				if("null".equals(userModel.getmEmail())){
					tvEmail.setText("");
				}else {
					tvEmail.setText(userModel.getmEmail());
				}
				tvMobile.setText(userModel.getmMobileNum());
				if("null".equals(userModel.getAddress())){
					tvAddress.setText("");
				}else {
					tvAddress.setText(userModel.getAddress());
				}
			}
			
		}
		
		// The flag is cleared before the popup opens, so later calls do not open it again.
		if( alertPopwindow){
			alertPopwindow = false;
			onClick(llHead);
		}
	}



	/**
	 * Back closes the popup if it is showing and is reported as handled in either case; every
	 * other key returns false.
	 */
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
				mUpdateUserAvatar.dismiss();
			}
			return true;
		}
		return false;
	}

	
	public void setOnPersonalStateChangedListener(PersonalStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Notifies the listener before popBack, so the host sees the back event first.
		if (v == btn_topleft) {
			if(listener != null) {
				listener.onBackPressed();
			}
            popBack();
        }
		else if(v == logout_button){
			// In the GUIYANG build, the alarm clock is stopped before logout; logout casts the
			// host to BaseActivity.
			if(AppConfig.city== AppConfig.CITYLIST.GUIYANG){//仅贵阳版
				new AlarmUtil().stopClock(getContext().getApplicationContext());
			}
			((BaseActivity) getActivity()).logout();
			if(listener != null){
				listener.onLogout();
			}


		} else if (v == llHead) {
			// 检测网络联通状况
			boolean isNetConnected = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
			// Each editing branch checks the network first; when offline it shows a toast and
			// returns before anything opens.
			if (!isNetConnected) {
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
				return;
			}
			mUpdateUserAvatar = new PhotoPopupWindow(mContext, this);
			mUpdateUserAvatar.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		} else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.captureButton) {
			//检测网络联通状况
			boolean isNetConnected = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
			if(!isNetConnected)
			{
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
	        	return;
			}
			try {
				// The "output" extra makes the camera write the full image to mStorageFile. The
				// popup is dismissed only once the launch succeeds. If the launch throws,
				// including when mStorageFile is null and Uri.fromFile fails, a toast shows
				// instead.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				mCaptureFileUri = Uri.fromFile(mStorageFile);
				intent.putExtra("output", mCaptureFileUri);
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
					mUpdateUserAvatar.dismiss();
				}
			} catch (Exception e) {
				DialogUtil.showToast(mContext, "无法打开相机");
				
			}
		} else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.selectButton) {
			//检测网络联通状况
			boolean isNetConnected = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
			if(!isNetConnected)
			{
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
	        	return;
			}
			try {
				// Asks for any openable image; the picked Uri comes back in data.getData().
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.addCategory("android.intent.category.OPENABLE");
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_CHOOSE_LIB);
				if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
					mUpdateUserAvatar.dismiss();
				}
			} catch (Exception e) {
			
			}
		} else if (mUpdateUserAvatar != null && v == mUpdateUserAvatar.closeButton) {
			if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
				mUpdateUserAvatar.dismiss();
			}
		} else if (v == llNickName) {
			//检测网络联通状况
			boolean isNetConnected = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
			if(!isNetConnected)
			{
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
	        	return;
			}
			// The SOURCE argument tells the edit fragment which field to change: 1 for nickname, 2
			// for address.
			startUpdateNickName(1);
		} else if (v == llAddress) {
			//检测网络联通状况
			boolean isNetConnected = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
			if(!isNetConnected)
			{
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
	        	return;
			}
			startUpdateNickName(2);
		} else if (v == llSex) {
			//检测网络联通状况
			boolean isNetConnected = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
			if(!isNetConnected)
			{
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
	        	return;
			}
			startChangeGender();  //更改性别
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results of every request code are dropped here.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
			
			case REQUEST_CODE_TAKE_PICTURE:
				try {
					// Errors in any step are swallowed, so a failure here ends the chain silently.
					cropPicture(mCaptureFileUri);
				} catch (Exception e) {
					
				}
				break;
				
			case REQUEST_CODE_CHOOSE_LIB:
				try {
					if (data != null ) {
						cropPicture(data.getData());
					}
				} catch (Exception e) {
					
				}				
				break;
			case REQUEST_CODE_CROP:
				try {
					// With return-data set, the crop result carries the bitmap in its extras under
					// "data"; refreshToken forwards these extras.
					Bundle extras = data.getExtras();
					if (extras != null) {
						refreshToken(extras);
					}
				} catch (Exception e) {
					
				}				
				break;
		}
	}
	
	//刷新token
		private void refreshToken(final Bundle bundle) {
			// With an empty ticket, nothing happens and no dialog shows. A fresh ticket leads
			// straight to the upload; otherwise the ticket is refreshed first.
			final String accesskey = PrefsUtil.getString(getActivity(), "current_access_ticket");
			if(!accesskey.isEmpty())
			{
				boolean tokenFresh = AccessTicketProxy.getInstance(getActivity()).isTicketFresh();
				if (tokenFresh) {
					updateUserInfo(bundle);
				} else {
					AccessTicketProxy.getInstance(getActivity()).refreshTicket(accesskey, new AccessTicketProxy.TicketCallback() {
						@Override
						public void onSuccess(String ticket) {
							Log.i("Person","onSucess");
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									updateUserInfo(bundle);
								}
							});
						}

						@Override
						public void onFailed(String errorCode) {
							// On error "900902", a saved login status of 1 leads to a re-login
							// with the stored account and password before the upload. Any other
							// status marks the user inactive, removes the ticket and opens
							// LoginActivity. Every other failure posts the fail message.
							if(errorCode.equalsIgnoreCase("900902")) {
								int loginstatus =PrefsUtil.getInt(getActivity(),"user_info03");
								if(loginstatus==1) {
									String userAccount = PrefsUtil.getString(getActivity(), "user_info01");
									String password = PrefsUtil.getString(getActivity(), "user_info02");
									UserProxy.getInstance(getActivity()).loginByAccount(userAccount, password, "", new UserProxy.StringCallback() {
										@Override
										public void onSuccess(String result) {
											updateUserInfo(bundle);
										}

										@Override
										public void onFailed(String code) {
											mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_FAIL);
										}

									});

								}
								else {
									UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
									if (user != null) {
										String userId = user.getmUserid();
										AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userId, false);
									}
									PrefsUtil.remove(getActivity(), "current_access_ticket");
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									startActivity(intent);
								}
							} else {
								mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_FAIL);
							}
						}
						@Override
						public void onFailed(int errorCode) {
							mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_FAIL);

						}
					});
				}
			}

		}
	
	private void updateUserInfo(Bundle extras) {
		Log.i("Person", "updateUserInof");
		// 压缩图片后用BASE64处理
    	if (progressDialog == null) {
			Log.i("Person", "Create dialog.");
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// The dialog is built once and reused; its content is replaced by the progress layout
		// after show.
		progressDialog.show();
		progressDialog.setContentView(ResourceHelper.getInstance(mContext).getLayoutId("progress"));
    	mUpdateAvatar = extras.getParcelable("data");
		// With no bitmap in the extras, the fail message dismisses the dialog and the upload is
		// skipped.
		if (mUpdateAvatar == null) {
			mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_FAIL);
			return;
		}
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    	// The bitmap is compressed to JPEG at quality 75, then Base64-encoded with DEFAULT flags,
    	// which wrap lines, before it is sent with the user id and the ticket.
    	mUpdateAvatar.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
		byte avatarBytes[] = outputStream.toByteArray();
		String headerData = encodeBase64(avatarBytes);
		final String accesskey = PrefsUtil.getString(getActivity(), "current_access_ticket");
		Log.i("Person", "Prepare to upload the image.");
		UserProxy.getInstance(mContext).uploadHeadPhoto(userModel.getmUserid(),
				headerData, new UserProxy.SimpleCallback() {
			
			@Override
			public void onSuccess() {
				Log.i("Person", "Upload image success.");
				// Outside production, both image caches are cleared so that the avatar URL loads
				// fresh after the upload.
				if(ServerConfig.environment != ServerConfig.PROTYPE.PRODUCTION){
					//非正式环境清除图片缓存
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
				}
				mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_SUCCESS);
			}
			
			@Override
			public void onErrorCode(int errorCode) {
				Log.i("Person", "Upload image fail.");
				mRefreshHandler.sendEmptyMessage(MSG_UPDATE_AVATAR_FAIL);
			}
		}, accesskey);

	}
	
	private void startUpdateNickName(int changeType){

		// SET_OR_CHANGE_NICKNAME is always 1, and only SOURCE varies; the edit fragment replaces
		// the content of fragment_container.
		UpdateNicknameFragment updateNicknameFragment = new UpdateNicknameFragment();
		Bundle args = new Bundle();
		args.putInt("SET_OR_CHANGE_NICKNAME", 1);
		args.putInt("SOURCE", changeType);
		updateNicknameFragment.setArguments(args);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Added to the back stack, so back returns here; commitAllowingStateLoss also commits
		// after the host has saved its state, at the risk of losing this change on restore.
		ft.addToBackStack("updateNickFragment");
		ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), updateNicknameFragment);
		ft.commitAllowingStateLoss();
	}
	
	private void startChangeGender(){
		ChangeGenderFragment changeGenderFragment = new ChangeGenderFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.addToBackStack("changeGenderFragment");
		ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), changeGenderFragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Returns null for null input.
	 */
	protected String encodeBase64(byte[] input) {
		if (input == null) {
			return null;
		}
		return Base64.encodeToString(input, Base64.DEFAULT);
	}
	
	private void cropPicture(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From KitKat on, the picked Uri is turned into a file path through DeviceUtils and passed
		// as a file Uri; older versions pass the Uri as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			String realPath = DeviceUtils.getPathFromUri(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(realPath)), "image/*");
 		}else{
 			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		// Asks for a square 1:1 crop scaled to 320 by 320, with the bitmap returned in the result
		// extras that the crop result handler reads.
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}
	

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Back always notifies the listener, but returns true only when it has just closed a
		// showing popup; otherwise the key passes on.
		if (keyCode == event.KEYCODE_BACK) {
			if(listener != null){
				listener.onBackPressed();
			}

			if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
				mUpdateUserAvatar.dismiss();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no active profile, the page-view record uses an empty user id.
		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		String userId = "";
		if( user != null) {
			userId = user.getmUserid();
		}

		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");

		Long now = System.currentTimeMillis();
		// Records a page view with page code m0511, the selected city code, the app key and the
		// current time, then sends an analytics event with the common params.
		StatisticProxy.getInstance().onPageViews(getActivity(),"m0511",cityCode, DeviceUtils.getAppKey(getActivity()), "", userId, "APP_个人账户", "PersonalInfoFragment", now);

		UMADplus.track(mContext, "个人账户", CommonParams.getCommonParams(mContext));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sends a matching stop event each time the page pauses.
		UMADplus.track(mContext,"stop");
	}

	@Override
	public String getUmsAgentPageName() {
		// Page name this fragment reports to the statistics agent.
		return "我_设置_个人信息";
	}
}
