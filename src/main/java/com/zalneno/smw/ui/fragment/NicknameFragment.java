/*
 * Runs the last step of account registration: it takes a nickname and an optional avatar,
 * registers the user, logs in with the same credentials, and finishes the host activity. Clicking
 * save validates the nickname and calls toRegist. Each network callback posts a message code to
 * mHandler, and the handler starts the next call in the chain: register, then login plus a points
 * request, then user-info loading, then statistics and finishing the activity. The avatar comes
 * from the camera or the gallery, goes through the system crop activity, and returns in
 * onActivityResult. There it is scaled, JPEG-compressed and Base64-encoded into
 * base64headphotostr, which toRegist sends. Fast-login protocol replies come back separately
 * through reportBackContent.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.http.request.ResponseCallback;
import com.zalneno.hce.http.request.ProtocolResponse;
import com.zalneno.hce.session.AppSession;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.ApiRequests;
import com.zalneno.hce.utils.PreferenceHelper;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.RegistTypeActivity;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.PhotoPopupWindow;
import com.zalneno.smw.utils.Sha1;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.BitmapUtils;
import com.zalneno.smw.utils.WatcherHolder;
import com.zalneno.smw.utils.ResourceHelper;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.dplus.UMADplus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;

public class NicknameFragment extends BaseFragment implements View.OnClickListener,
		ResponseCallback {
	private Button btnSave;
	public CircleImageView rivHeadPhoto;
	private ClearEditText etNickName;
	private LinearLayout rootView;
	private static final String TAG = "NicknameFragment";
	public LinearLayout llTitlebar;
	public LinearLayout llMainContainer;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public TextView tvTitle;
	private Bitmap mUpdateAvatar;
	private LayoutInflater mInflater;
	private PhotoPopupWindow mUpdateUserAvatar;
	/**
	 * Uri of the file the camera writes to. The camera result handler crops from this Uri instead
	 * of reading the returned intent, because a capture with EXTRA_OUTPUT saves to the file.
	 */
	private Uri mCaptureFileUri;

	private File mStorageFile;
	/**
	 * 头像图片的Base64编码
	 */
	private String base64headphotostr;
	/**
	 * Progress dialog shown by toRegist. It is dismissed when registration or login fails, or when
	 * the whole chain completes.
	 */
	private Dialog mdialog;
	/**
	 * Message codes posted from network callbacks to mHandler, so each follow-up step runs on the
	 * handler's looper thread rather than the callback's thread.
	 */
	private final static int LOGIN_SUCCESS = 2;
	private final static int REGIST_SUCESS = 1;
	private final static int REGIST_FAILED = 3;
	private final static int LOGIN_FAILED = 4;
	private final static int GET_POINT_SUCCESS = 6;
	private final static int ALERT_SUCCESS = 7;
	private final static int GET_LOGIN_POINT_SUCCESS = 8;
	private final static int GET_USERINFO_FAILED = 10;
	private ProgressDialog progressDialog;
	private boolean isPhoneRegist = false;
	/**
	 * Ticket received on successful login. It is kept here because getUserInfo needs it only
	 * later, after the points request has answered.
	 */
	private String accessTickt;
	private int areaCode;
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
	 */
	private final int REQUEST_CODE_TAKE_PICTURE = 0;
	private final int REQUEST_CODE_CHOOSE_LIB = 1;
	private final int REQUEST_CODE_CROP = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		isPhoneRegist = PrefsUtil.getBoolean(mContext, "isPhoneRegist", false);
		rootView = (LinearLayout) inflater.inflate(ResourceHelper
				.getInstance(mContext).getLayoutId("nickname_fragment"), container,
				false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only outside RegistTypeActivity is the host cast to LoginActivity. There an avatar kept
		// by the host is shown again and re-encoded at the same JPEG quality (75) as the crop
		// path, so a recreated view still sends the chosen picture.
		if (!(getActivity() instanceof RegistTypeActivity)) {
			if (((LoginActivity) getActivity()).getmRegistAvatar() != null) {
				mUpdateAvatar = ((LoginActivity) getActivity())
						.getmRegistAvatar();
				rivHeadPhoto.setImageBitmap(mUpdateAvatar);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mUpdateAvatar
						.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				byte[] byteArray = baos.toByteArray();
				base64headphotostr = encodeBase64(byteArray);
			}
			UserModel temp = AccountsDbAdapter.getInstance(getActivity())
					.getActiveProfile();
			String userId = (temp == null ? "" : temp.getmUserid());
			String cityCode = PrefsUtil.getString(getActivity(),
					"selected_city_code");
			// Records a page view with the active user id, or an empty id when no profile is
			// stored, plus the selected city and app version.
			Long time = System.currentTimeMillis();
			StatisticProxy.getInstance().onPageViews(getActivity(),
					"m0502", cityCode,
					DeviceUtils.getAppVersionName(getActivity()), "", userId,
					"APP_完善个人信息页", "NicknameFragment", time);
		}
		UMADplus.track(mContext, "完善个人信息页",
				CommonParams.getCommonParams(mContext));
	}

	@Override
	public void onPause() {
		super.onPause();
		UMADplus.track(mContext, "stop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the host's copy as well as the field, so the next time this screen opens it
		// starts without an avatar.
		mUpdateAvatar = null;
		if (!(getActivity() instanceof RegistTypeActivity)) {
			((LoginActivity) getActivity()).setmRegistAvatar(mUpdateAvatar);
		}
	}

	@Override
	protected void findView() {
		// Views are looked up by resource name through ResourceHelper, and the title bar is hidden
		// when the fragment sits inside RegistTypeActivity.
		llTitlebar = (LinearLayout) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getId("top_title"));
		tvTitle = (TextView) rootView
				.findViewById(ResourceHelper.getInstance(mContext)
						.getId("tv_toptitle"));
		tvTitle.setText("完善信息");
		btn_topleft = (NumButton) rootView
				.findViewById(ResourceHelper.getInstance(mContext)
						.getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext)
				.getDrawableId("btn_back"));
		btn_topright = (NumButton) rootView
				.findViewById(ResourceHelper.getInstance(mContext)
						.getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);

		etNickName = (ClearEditText) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getId("etNickName"));
		rivHeadPhoto = (CircleImageView) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getId("rivHeadPhoto"));
		btnSave = (Button) rootView.findViewById(ResourceHelper
				.getInstance(mContext).getId("btnSave"));
		if (getActivity() instanceof RegistTypeActivity) {
			llTitlebar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		btnSave.setOnClickListener(this);
		btn_topleft.setOnClickListener(this);
		rivHeadPhoto.setOnClickListener(this);
		// The watcher enables or disables the save button as the nickname changes.
		etNickName.addTextChangedListener(watcher);
	}

	public NicknameFragment() {

	}

	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Registration succeeded, so log in with the same name and password.
			case REGIST_SUCESS:// 这个消息是注册方法发送过来的。
				toLogin();// 注册完成之后，再去登录
				break;

			case LOGIN_SUCCESS:
				// Device and push details are uploaded only while the HAVE_UPLOADED_DEVICE_INFO
				// preference is empty.
				if (PrefsUtil.getString(getActivity(), "HAVE_UPLOADED_DEVICE_INFO").isEmpty()) {
					uploadBaseInfo();
				}

				// The callback id travels as an intent extra and is resolved through DFHPlugin. If
				// a callback is found, it receives msg.obj as its success value.
				CallbackContext callback = DFHPlugin.getCallbackContext(getActivity()
						.getIntent().getStringExtra("CallbackContext"));
				if (callback != null) {
					callback.success((String) msg.obj);
				}
				updateLoginStatus();
				break;

			case REGIST_FAILED:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext, "注册失败 ");

				break;
			case LOGIN_FAILED:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext, "登录失败 ");

				break;
			// Posted whether the points request succeeded or failed. Registration counts as done
			// either way, and user info is loaded with the saved ticket.
			case GET_POINT_SUCCESS:
				if (getActivity() instanceof RegistTypeActivity) {
					WatcherHolder.getWatcher().post("市民卡注册成功");
				}
				DialogUtil.showToast(getActivity(), "注册成功 ");
				getUserInfo(accessTickt);
				break;
			// End of the chain: record the registration event, reinitialise the user session from
			// storage, and close the activity.
			case GET_LOGIN_POINT_SUCCESS:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				UserModel temp = AccountsDbAdapter.getInstance(getActivity())
						.getActiveProfile();
				String userId = (temp == null ? "" : temp.getmUserid());
				String cityCode = PrefsUtil.getString(getActivity(),
						"selected_city_code");
				StatisticProxy.getInstance().onEvent(getActivity(),
						"m0502", cityCode,
						DeviceUtils.getAppVersionName(getActivity()),
						"regsuccess", "注册", "", userId);
				UserSession.getInstance().init(mContext);
				getActivity().finish();
				break;
			
			case GET_USERINFO_FAILED:
				// The session is reinitialised even when loading user info fails, then the
				// activity closes after the dialog is shown.
				UserSession.getInstance().init(mContext);
				DialogUtil.showSingleButtonDialog(mContext,
						"获取用户信息失败", (String) msg.obj, null);
				getActivity().finish();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Any click other than on the nickname field hides the soft keyboard.
		if (v != etNickName) {
			KeyboardUtils.hideSoftInput(mContext, etNickName);
		}
		if (v == btn_topleft) {
			KeyboardUtils.hideSoftInput(mContext, etNickName);
			getActivity().getSupportFragmentManager().popBackStack();

		} else if (v == btnSave) {
   Log.i("Nicker", "prepare");
			// First check on the untrimmed text. toRegist repeats it after trimming, so " a "
			// passes here (3 units) but is rejected there ("a" is 1 unit).
			String tempNickName = etNickName.getText().toString();
			if (TextUtils.isEmpty(tempNickName)) {
			
				DialogUtil.showToast(mContext, "请填写昵称");
				return;
			}else if(getCharNumber(tempNickName)<2||getCharNumber(tempNickName)>30){
				DialogUtil.showToast(mContext, "昵称格式为2-30位字符");
				return;
			}
			// Every action that leads to a network call or a photo flow is refused while
			// AppContext reports no network.
			boolean flag = ((AppContext) getActivity()
					.getApplicationContext()).getNetworkAvailable();
			if (!flag) {
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
			} else {
				KeyboardUtils.hideSoftInput(getActivity(), etNickName);
				toRegist();
			}

		} else if (v == rivHeadPhoto) {
			boolean flag = ((AppContext) getActivity()
					.getApplicationContext()).getNetworkAvailable();
			if (!flag) {
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
			} else {
				// The popup is created once, with this fragment as its listener, so its capture,
				// select and close buttons come back into this same onClick.
				if (mUpdateUserAvatar == null) {
					mUpdateUserAvatar = new PhotoPopupWindow(mContext, this);
				}
				mUpdateUserAvatar.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}

		} else if (mUpdateUserAvatar != null
				&& v == mUpdateUserAvatar.captureButton) {
			boolean flag = ((AppContext) getActivity()
					.getApplicationContext()).getNetworkAvailable();
			if (!flag) {
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
			} else {
				try {
					Intent intent_take_from_camera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);// 用来打开相机的Intent
					// The photo file is named from the registering account name and placed under
					// the external storage root.
					File rootdir = Environment.getExternalStorageDirectory();// 获取外部存储SD卡的根目录
					mStorageFile = new File(rootdir,
							FileUtil.buildImageFileName(
									AppContext.registName,
									FileUtil.TYPE_LARGE));// 获取一个File文件对象，用来存放照片
					mCaptureFileUri = Uri.fromFile(mStorageFile);
					intent_take_from_camera.putExtra(MediaStore.EXTRA_OUTPUT,
							mCaptureFileUri);// 设置图片保存的path，也就是刚才定义的File对象。
					startActivityForResult(intent_take_from_camera,
							REQUEST_CODE_TAKE_PICTURE);// 跳转界面传回拍照所得数据

					if (mUpdateUserAvatar != null
							&& mUpdateUserAvatar.isShowing()) {
						mUpdateUserAvatar.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mUpdateUserAvatar != null
							&& mUpdateUserAvatar.isShowing()) {
						mUpdateUserAvatar.dismiss();
					}
					DialogUtil.showToast(mContext, "无法打开相机");
				}

			}

		} else if (mUpdateUserAvatar != null
				&& v == mUpdateUserAvatar.selectButton) {
			boolean flag = ((AppContext) getActivity()
					.getApplicationContext()).getNetworkAvailable();
			if (!flag) {
				DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
			} else {
				try {
					// Opens any openable image picker. The picked Uri arrives as data.getData()
					// under REQUEST_CODE_CHOOSE_LIB.
					Intent intent_choose_from_local = new Intent(
							Intent.ACTION_GET_CONTENT);
					intent_choose_from_local.addCategory(Intent.CATEGORY_OPENABLE);
					intent_choose_from_local.setType("image/*");
					startActivityForResult(intent_choose_from_local,
							REQUEST_CODE_CHOOSE_LIB);
					if (mUpdateUserAvatar != null
							&& mUpdateUserAvatar.isShowing()) {
						mUpdateUserAvatar.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else if (mUpdateUserAvatar != null
				&& v == mUpdateUserAvatar.closeButton) {
			if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
				mUpdateUserAvatar.dismiss();
			}
		}

	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			/**
			 * 当输入框有内容时，保存按钮才可点击
			 */
			if (etNickName.getText().toString().trim().length() > 0) {
				btnSave.setBackgroundResource(ResourceHelper
						.getInstance(mContext).getDrawableId("btn_login"));
				btnSave.setClickable(true);
			} else {
				btnSave.setBackgroundResource(ResourceHelper.getInstance(mContext)
						.getDrawableId("btn_login_disable"));
				btnSave.setClickable(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			etNickName.setClearIconVisible(s.length() > 0);
		}

	};

	/**
	 * 注册完成后 去登录
	 */
	public void toLogin() {
		// Uses the static registration name and password from AppContext. The password is hashed
		// with SHA-1 to hex exactly as in toRegist, so the login matches the credentials just
		// registered.
		final String loginName = AppContext.registName;
		String password = Sha1.hexDigest(AppContext.registPsw
				.getBytes());
		UserProxy.getInstance(mContext).loginByAccount(loginName, password,
				"", new UserProxy.StringCallback() {

					@Override
					public void onSuccess(final String accessTickt) {
						// Starts the fast-login protocol request. Its reply is delivered to
						// reportBackContent under TAG_LOGIN, independently of the points flow
						// below.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name(),
								loginName);
						ApiRequests
								.requestFastLogin(getActivity()
										.getApplicationContext(),
										LoginFragment.TAG_LOGIN,
										NicknameFragment.this, map);
						NicknameFragment.this.accessTickt = accessTickt;
						final String cityCode = PrefsUtil.getString(mContext,
								"selected_city_code");
						// Requests a points change for the new account. Both onSuccess and onError
						// post GET_POINT_SUCCESS, so a failed points call never stops the flow.
						PointProxy.getInstance(mContext).getPointsChange(
								"PT00000000001002", cityCode,
								accessTickt, new PointProxy.PointCallback() {
									@Override
									public void onSuccess(String msg) {
										mHandler.obtainMessage(GET_POINT_SUCCESS,
												msg).sendToTarget();

									}

									@Override
									public void onError(String tag, String message) {
										mHandler.sendEmptyMessage(GET_POINT_SUCCESS);
									}
								});

					}

					@Override
					public void onFailed(String errorMsg) {
						mHandler.obtainMessage(LOGIN_FAILED).sendToTarget();
					}
				});

	}
	
	/**
	 * Loads the profile for the ticket. Success posts GET_LOGIN_POINT_SUCCESS, and any error code
	 * posts GET_USERINFO_FAILED.
	 */
	private final void getUserInfo(String accessTicket) {
		UserProxy.getInstance(mContext).loadUserInfo(accessTicket, new UserProxy.SimpleCallback() {
			
			@Override
			public void onSuccess() {
				String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
				mHandler.sendEmptyMessage(GET_LOGIN_POINT_SUCCESS);
			}
			
			@Override
			public void onErrorCode(int errorCode) {
				mHandler.obtainMessage(GET_USERINFO_FAILED).sendToTarget();
			}
		});
	}

	public static int getCharNumber(String s) {
		char[] ch = s.toCharArray();
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]{1}$");
		int count=0;
		/* 将字符串转换成字符匹配，中文字符计2个，其余计1个 */
		for (int i = 0; i < s.length(); i++) {
			String str = Character.toString(ch[i]);
			Matcher matcher = pattern.matcher(str);
			if (matcher.matches()) {
				count+=2;
			}else{
			count+=1;
			}
		}
		return count;
	}
	
	/**
	 * 进行注册
	 */
	public void toRegist() {
  Log.i("Nicker", "toRegist");
		// The nickname is trimmed and passed through repairUtf8 before the 2–30 unit check, so the
		// value validated here is the one sent.
		String nickName = etNickName.getText().toString().trim();

		nickName = DeviceUtils.repairUtf8(nickName);
		int length =getCharNumber(nickName);
		if (TextUtils.isEmpty(nickName)) {
			
			DialogUtil.showToast(mContext, "请填写昵称");
			return;
		}else if(length<2||length>30){
			
			DialogUtil.showToast(mContext, "昵称格式为2-30位字符");
			return;
		}
		mdialog = DialogUtil.showProgressDialog(
				(Context) getActivity(), "提交中");
		
		// The password's strength level is computed from the plain password and sent as a decimal
		// string next to its SHA-1 hex digest.
		Integer userPwdLev = DeviceUtils
				.getPasswordStrength(AppContext.registPsw);

		String userPwdLevel = Integer.toString(userPwdLev);

		String pwd = Sha1.hexDigest(AppContext.registPsw
				.getBytes());

		String cityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");

		// base64headphotostr stays null when no avatar was chosen or restored. Success posts
		// REGIST_SUCESS, which triggers toLogin, and failure posts REGIST_FAILED.
		UserProxy.getInstance(mContext).registerUser(AppContext.registName, pwd,
				userPwdLevel, AppContext.registName, cityCode, AppContext.vcode,
				nickName,base64headphotostr,null,  new UserProxy.ObjectCallback() {
					@Override
					public void onObjectResult(Object result) {
						Log.i("Nicker", "onSuccess");
						mHandler.obtainMessage(REGIST_SUCESS).sendToTarget();
					}
					@Override
					public void onErrorMessage(String message) {
						Log.i("Nicker", "onFailed: " + message);
						mHandler.obtainMessage(REGIST_FAILED).sendToTarget();
					}

				});

	}

	private void updateLoginStatus() {
		Intent intent = new Intent("user_login_success");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Returns null for null input. Base64.DEFAULT inserts line breaks into long output.
	 */
	protected String encodeBase64(byte[] input) {
		if (input == null)
			return null;

		return Base64.encodeToString(input, Base64.DEFAULT);
	}
	
	/**
	 * From KitKat on, the Uri is turned into a file path and a file Uri before cropping. The crop
	 * asks for a square (1:1) 320x320 image returned inline ("return-data"), which
	 * REQUEST_CODE_CROP reads from extras under "data".
	 */
	private void cropPicture(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String path = DeviceUtils.getPathFromUri(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true"); // 开启裁剪
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the current avatar stays as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				try {
					// The camera result carries no Uri to use here, so cropping reads the file
					// saved at mCaptureFileUri.
					cropPicture(mCaptureFileUri);
				} catch (Exception e) {
					DialogUtil.showToast(mContext, "无法裁剪图片");
				}
				break;
			case REQUEST_CODE_CHOOSE_LIB:
				try {
					if (data != null) {
						cropPicture(data.getData());
					}
				} catch (Exception e) {
					DialogUtil.showToast(mContext, "无法裁剪图片");
				}
				break;
			case REQUEST_CODE_CROP:
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(mContext);
							progressDialog
									.setCanceledOnTouchOutside(false);
						}
						progressDialog.setContentView(ResourceHelper.getInstance(
								mContext).getLayoutId("progress"));
						// A bitmap wider than 128 pixels, such as the 320-pixel crop, is passed to
						// scaleBitmap with 128 and RGB_565 before it is compressed.
						mUpdateAvatar = (Bitmap) extras.getParcelable("data");
						if(mUpdateAvatar.getWidth() > 128){
							mUpdateAvatar = BitmapUtils.scaleBitmap(mUpdateAvatar, 128,
									Bitmap.Config.RGB_565);
						}
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						mUpdateAvatar.compress(Bitmap.CompressFormat.JPEG, 75,
								baos);
						rivHeadPhoto.setImageBitmap(mUpdateAvatar);

						// The scaled bitmap is also given to the LoginActivity host, so onResume
						// can restore it if the view is rebuilt.
						if (mUpdateAvatar != null
								&& !(getActivity() instanceof RegistTypeActivity)) {
							((LoginActivity) getActivity())
									.setmRegistAvatar(mUpdateAvatar);
						}
						byte[] byteArray = baos.toByteArray();
						// Only the encoded bytes are sent on registration. Any exception in this
						// block leaves the previous encoding unchanged and shows a toast.
						base64headphotostr = encodeBase64(byteArray); // 进行Base64编码

					}
				} catch (Exception e) {
					DialogUtil.showToast(mContext, "头像设置失败");
					
				}
				break;

			}

		}

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns true (key consumed) only when it closes an open photo popup. Otherwise the key
		// is left to the caller.
		if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
			mUpdateUserAvatar.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Binds the push alias to the active user id, or an empty id if none, then registers the
	 * device id, OS version and Wi-Fi MAC address through UserProxy.
	 */
	private void uploadBaseInfo() {
		UserModel temp = AccountsDbAdapter.getInstance(getActivity())
				.getActiveProfile();
		final String userId = (temp == null? "" : temp.getmUserid());
		//getui
		PushManager.getInstance().bindAlias(mContext.getApplicationContext(), userId);
		//获取设备唯一标识。一个设备上对于的唯一标识
		final String deviceNo = DeviceUtils.getDeviceId(mContext);
		final String deviceVersion = DeviceUtils.getOsVersion(getActivity());
		WifiManager wifi = (WifiManager) this.getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		String macAddress= wifi.getConnectionInfo().getMacAddress();
		UserProxy.getInstance(getActivity()).registerPush(userId,
							deviceNo, "1", macAddress,
							deviceVersion);
	}

	@Override
	public void reportBackContent(ProtocolResponse response) {
		// An empty return code means the reply is ignored. "000000" is treated as success, and
		// each successful reply is dispatched by its request tag.
		String rtnCode = (String) response.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnCode.name());
		if ("".equals(rtnCode) || rtnCode == null)
			return;
		if ("000000".equals(rtnCode)) {
			// After login, the token and usn are stored. If no card-face version is saved yet, it
			// is requested, and that reply returns here under TAG_GET_PREOCESS.
			if (response.getTag().equals(LoginFragment.TAG_LOGIN)) {
				// 判断是否是登录
				AppSession.getInstance().setToken((String) response.getToken());
				String usn = (String) response.getUsn();
				Log.v("hce-usn", usn);
				PreferenceHelper.getInstance().putString(
						rootView.getContext(), Contants.appCode,
						Contants.PREFERENCES_KEY.usn.name(), usn);
				String version = PreferenceHelper.getInstance().getString(
						rootView.getContext(), Contants.defaultCardpCode,
						Contants.defaultVersion);
				if ("".equals(version) || version == null) {
					// 如果没有version,获取
					ApiRequests.requestProgress(rootView.getContext(),
							LoginFragment.TAG_GET_PREOCESS, this);
				}

			} else if (response.getTag().equals(LoginFragment.TAG_GET_PREOCESS)) {
				// Stores cardFaceNo as the default card-face version, which the login branch
				// checks before requesting it again.
				String version = (String) response.getBodyValue("cardFaceNo");
				PreferenceHelper.getInstance().putString(
						rootView.getContext(), Contants.defaultCardpCode,
						Contants.defaultVersion, version);
			}
		} else {
			String errtext = (String) response.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnMsg.name());
		}

	}

	@Override
	public String getUmsAgentPageName() {
		return "注册_完善信息";
	}

}
