/*
 * Collects a real-name identity submission: a name, an ID-card number and two or three ID photos,
 * the third being required for every city except four. The commit button is enabled only when all
 * required inputs are present and the agreement is ticked. Photos arrive through onActivityResult
 * into applyImage, which stores each bitmap in the slot the user tapped. Commit validates the
 * inputs, then refreshToken secures a usable access ticket, vertifyIdcard runs for one city only,
 * and updateRealName uploads the photos. Every network callback posts to mHandler, which dismisses
 * the progress dialog, shows a toast and ends through finish.
 */
package com.zalneno.smw.ui.fragment.realname;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.AppConfig.CITYLIST;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.IdcardModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.fragment.AgreementFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.MultilTouchImageFragment;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.PhotoPopupWindow;
import com.zalneno.smw.utils.BitmapUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.IdCardUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.umeng.analytics.dplus.UMADplus;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.cordova.CallbackContext;

/**
 * 实名认证
 */
public class RealNameFragment extends BaseFragment implements OnClickListener {


	private static final String TAG = "RealNameFragment";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct within this group.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0;

	private static final int REQUEST_CODE_CHOOSE_LIB = 1;

	private static final int REQUEST_CODE_CROP = 2;

	private static final int REQUEST_CODE_LOGIN = 3;

	/**
	 * Message what-values for mHandler. They live apart from the request codes, so
	 * GET_TICKET_SUCCESS sharing the value 3 with REQUEST_CODE_LOGIN causes no clash.
	 */
	private static final int GET_TICKET_SUCCESS = 3;
	private static final int GET_TICKET_FAIL = 4;

	private static final int UPDATE_REAL_NAME_SUCCESS = 6;
	private static final int UPDATE_REAL_NAME_REPEAT_FAIL = 7;
	private static final int UPDATE_REAL_NAME_FAIL = 8;

	private static final int GET_POINT_SUCCESS = 9;
	private static final int ALERT_REAL_NAME_SUCCESS = 10;

	private static final int VERIFY_IDCARD_SUCCESS = 11;
	private static final int VERIFY_IDCARD_FAIL = 12;

	/**
	 * Posted after login is opened from refreshToken; the handler only dismisses the progress
	 * dialog.
	 */
	private static final int NO_LOGIN_USER = 5;

	/**
	 * Intent extra key, set to true when refreshToken opens LoginActivity because the ticket could
	 * not be renewed.
	 */
	public static final String CLOSE_REALNAME = "CLOSE_REALNAME";

	View root;

	/**
	 * Photo slots for the front side, back side and combined picture; the third slot is hidden for
	 * four cities in findView.
	 */
	ImageView iv_side_one;
	ImageView iv_side_two;
	ImageView iv_side_three;

	/**
	 * A close badge's visibility doubles as slot state: VISIBLE means the slot holds a picture,
	 * and onClick uses that to choose between opening the preview and opening the picker.
	 */
	ImageView iv_close1;
	ImageView iv_close2;
	ImageView iv_close3;
	Button btn_commit;

	NumButton btn_topleft, btn_topright;

	TextView tvTitle, tv_text3;
	
	/** 协议相关 */
	ImageView ivAgreement;
	TextView tvLink;
	TextView tvAgreement;

	ClearEditText et_name;
	ClearEditText et_idcode;

	PhotoPopupWindow mUpdateUserAvatar;

	/**
	 * Slot tapped before the picker opened; applyImage reads it to decide which bitmap field
	 * receives the result, so it must be set before showAvatar.
	 */
	ImageView iv_clicked;
	/**
	 * Progress dialog shown on commit; the handler's failure and success cases dismiss it.
	 */
	Dialog mdialog;

	/**
	 * When set, it is asked to restore user information after a successful submission.
	 */
	MyHomePageFragment homeFragment;

	private UserUpdateCallback callback;

	@Deprecated
	public RealNameFragment(MyHomePageFragment fragment) {
		this.homeFragment = fragment;
	}

	@SuppressLint("ValidFragment")
	public RealNameFragment(UserUpdateCallback callback) {
		this.callback = callback;
	}

	/**
	 * The key is used to look up the plugin callback in finish and onkeyDown when the host is
	 * RealnameActivity.
	 */
	public RealNameFragment(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public RealNameFragment() {
	}

	String pluginKey;

	private Gson gson = new Gson();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(
				ResourceHelper.getInstance(getActivity()).getLayoutId("realname_fragment"),
				container, false);

		// Must run here, so that viewParams, view_width and view_height are ready before onResume
		// and onActivityResult use them.
		getSideScale();

		return root;
	}

	/**
	 * A null field means its slot is empty; every readiness check tests these three fields.
	 */
	Bitmap mPositivePicture;
	Bitmap mNagtivePicture;
	Bitmap mCombinePicture;
	
	RelativeLayout.LayoutParams viewParams;

	/**
	 * Decodes only the bounds of the first placeholder drawable (inJustDecodeBounds allocates no
	 * pixels) and sizes each slot to a third of 80% of the screen width, keeping the drawable's
	 * aspect ratio. Example: a 1080 px screen and a 400x250 drawable give widthPix =
	 * (int)(0.8*1080/3) = 288 and heightPix = (int)(250*0.72) = 180.
	 */
	private void getSideScale() {

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), ResourceHelper.getInstance(
				mContext).getDrawableId("real_name1"), op);
		view_width = op.outWidth;
		view_height = op.outHeight;
		int pixWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
	
		int widthPix = (int) (0.8 * pixWidth / 3);
		int heightPix = (int) (view_height * ((float) widthPix / view_width));
		
		viewParams = new RelativeLayout.LayoutParams(widthPix, heightPix);
		viewParams.rightMargin = DeviceUtils.dpToPx(mContext, 3);
		viewParams.topMargin = DeviceUtils.dpToPx(mContext, 3);
	}

	@Override
	protected void findView() {

		iv_side_one = (ImageView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_side_one"));
		iv_side_two = (ImageView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_side_two"));
		iv_side_three = (ImageView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_side_three"));

		iv_close1 = (ImageView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_close1"));
		iv_close2 = (ImageView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_close2"));
		iv_close3 = (ImageView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("iv_close3"));
		btn_commit = (Button) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("btn_commit"));

		et_name = (ClearEditText) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("et_username"));
		et_idcode = (ClearEditText) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("et_password"));
		tv_text3 = (TextView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("tv_text3"));

		// The same four cities are exempt from the combined photo in every isCombineNeed check, so
		// here its slot, badge and label are hidden.
		if (AppConfig.city == CITYLIST.XUZHOU
				|| AppConfig.city == CITYLIST.LONGYAN
				|| AppConfig.city == CITYLIST.WUPING
				|| AppConfig.city == CITYLIST.YUNFU) {
			iv_close3.setVisibility(View.GONE);
			iv_side_three.setVisibility(View.GONE);
			tv_text3.setVisibility(View.GONE);
		}

		View topRoot = root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("top_title"));
		tvTitle = (TextView) topRoot.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("tv_toptitle"));

		tvTitle.setText("实名认证");
		tvTitle.setTextColor(getResources().getColor(
				ResourceHelper.getInstance(mContext).getColorId("black")));

		btn_topleft = (NumButton) topRoot.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("btn_topleft"));
		// The left title button shows only a close icon and the right one is hidden; onClick
		// treats the left button as cancel.
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(
				mContext).getDrawableId("close_dark_icon"));

		btn_topright = (NumButton) topRoot.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("btn_topright"));
		btn_topright.setText("");
		btn_topright.setTextColor(getResources().getColor(
				ResourceHelper.getInstance(mContext).getColorId("white")));
		btn_topright.setVisibility(View.GONE);

		// 协议部分初始化
		ivAgreement = (ImageView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("ivAgreement"));
		// Starts selected to match the default isAgreed = true.
		ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
				"agreement_select"));
		tvLink = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getViewId(
				"tvLink"));
		tvLink.setText(AppConfig.serviceName + "实名认证服务协议");
		tvAgreement = (TextView) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("tvAgreement"));
		// Kept non-clickable; onClick has no branch for it, so clicks there do nothing.
		tvAgreement.setClickable(false);
		setFragmentYouMengTongJi("设置_" + tvTitle.getText().toString());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Readiness needs the agreement, both side photos and non-empty name and ID fields; `&`
		// here is plain boolean AND.
		boolean isPicReady = isAgreed & (mPositivePicture != null && mNagtivePicture != null
				&& et_name.getText().length() > 0
				&& et_idcode.getText().length() > 0);
		boolean isCombineNeed = AppConfig.city != CITYLIST.YUNFU
				&& AppConfig.city != CITYLIST.XUZHOU
				&& AppConfig.city != CITYLIST.LONGYAN
				&& AppConfig.city != CITYLIST.WUPING;
		// Example: for a city outside the four exempt ones, such as GUIYANG, the combined photo
		// must also be present before the button enables.
		setCommitVisible(isCombineNeed ? isPicReady & mCombinePicture != null : isPicReady);
		
		// applyImage sets this flag so that the first resume after a picker returns skips
		// redrawing the slots it already filled; the commit state above is still recomputed.
		if (ingoreResume) {
			ingoreResume = false;
			return;
		}

		// When the view has been re-created, for instance after returning from the preview that
		// toMultiView places over this fragment, each slot is refilled from its bitmap field and
		// turnOn shows its badge again.
		if (mPositivePicture != null) {
			iv_side_one.setImageBitmap(mPositivePicture);
			turnOn(1);
		} else
			iv_side_one.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"real_name1"));
		iv_side_one.setLayoutParams(viewParams);

		if (mNagtivePicture != null) {
			iv_side_two.setImageBitmap(mNagtivePicture);
			turnOn(2);
		} else
			iv_side_two.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"real_name2"));
		iv_side_two.setLayoutParams(viewParams);

		if (mCombinePicture != null) {
			iv_side_three.setImageBitmap(mCombinePicture);
			turnOn(3);
		} else
			iv_side_three.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"real_name3"));
		iv_side_three.setLayoutParams(viewParams);

		// The icon follows isAgreed, so a tick state set before leaving the page survives the
		// re-created view.
		if (isAgreed) {
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"agreement_select"));
		} else {
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"agreement_unselect"));
		}
		tvAgreement.setClickable(false);

		// Listeners on the three labels are cleared so that tapping a label does not act.
		View tv1 = root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_text1"));
		tv1.setOnClickListener(null);
		View tv2 = root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_text2"));
		tv2.setOnClickListener(null);
		View tv3 = root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_text3"));
		tv3.setOnClickListener(null);
		// The active profile's user id, or an empty string when no profile exists, is sent with
		// the page-view statistic.
		AccountsDbAdapter mDb = AccountsDbAdapter.getInstance(getActivity());
		UserModel user = mDb.getActiveProfile();
		String userid = "";
		if (user != null) {
			userid = user.getmUserid();
		}
		String cityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		Long e = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m051001",
				cityCode, DeviceUtils.getAppVersionName(getActivity()), "",
				userid, "APP_实名认页面", "RealNameFragment", e);
		UMADplus.track(mContext,"实名认页面", CommonParams
				.getCommonParams(mContext));
	}

	/** 判断协议是否勾选 */
	boolean isAgreed = true;

	@Override
	public void onPause() {
		super.onPause();
		UMADplus.track(mContext,"stop");
	}

	@Override
	protected void setListener() {
		iv_side_one.setOnClickListener(this);
		iv_side_two.setOnClickListener(this);
		iv_side_three.setOnClickListener(this);

		iv_close1.setOnClickListener(this);
		iv_close2.setOnClickListener(this);
		iv_close3.setOnClickListener(this);

		btn_commit.setOnClickListener(this);

		btn_topleft.setOnClickListener(this);

		et_name.addTextChangedListener(namewatcher);
		et_idcode.addTextChangedListener(watcher);

		ivAgreement.setOnClickListener(this);
		tvLink.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
	}

	/**
	 * Back first hides the keyboard. If the photo popup is open, it closes the popup and consumes
	 * the key. Otherwise, inside RealnameActivity, it answers the plugin callback with the same
	 * cancel code as finish(false) and finishes. It returns false in that case as well.
	 */
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyboardUtils.hideKeyboard(mContext, et_idcode);
			KeyboardUtils.hideKeyboard(mContext, et_name);

			if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
				mUpdateUserAvatar.dismiss();
				return true;
			}

			if (getActivity() instanceof RealnameActivity) {
				CallbackContext cb = null;
				cb = DFHPlugin.getCallbackContext(pluginKey);
				cb.enable();
				cb.success("999999");
				getActivity().finish();
			}
		}
		return false;
	}

	/**
	 * Unticking always disables commit. Ticking enables it without rechecking the photos or
	 * fields; the commit click still validates every input before submitting.
	 */
	private void setAgreeState() {

		if (isAgreed) {
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"agreement_unselect"));
			setCommitVisible(false);
		} else {
			setCommitVisible(true);
			ivAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_select"));
		}
		isAgreed = !isAgreed;

	}

	/**
	 * One flag drives both the button background and its clickability, so the two never disagree.
	 */
	private void setCommitVisible(boolean flag) {

		if (!flag) {
			btn_commit.setBackgroundResource(ResourceHelper.getInstance(
					mContext).getDrawableId("btn_login_disable"));
			btn_commit.setClickable(false);
		} else {
			btn_commit.setBackgroundResource(ResourceHelper.getInstance(
					mContext).getDrawableId("btn_login"));
			btn_commit.setClickable(true);
		}

	}

	/**
	 * A new popup is built on each call, with this fragment as its listener, so its capture,
	 * select and close buttons are routed back into onClick.
	 */
	void showAvatar() {
		mUpdateUserAvatar = new PhotoPopupWindow(mContext, this);

		mUpdateUserAvatar.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * After each name edit, the clear icon is toggled and readiness is recomputed by the same rule
	 * as onResume and turnOn.
	 */
	TextWatcher namewatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence code, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence code, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable code) {
			et_name.setClearIconVisible(code.length() > 0);
			boolean isPicReady = mPositivePicture != null
					&& mNagtivePicture != null
					&& et_name.getText().length() > 0
					&& et_idcode.getText().length() > 0;
			isPicReady &= isAgreed;
			boolean isCombineNeed = true;
			if (AppConfig.city == CITYLIST.YUNFU
					|| AppConfig.city == CITYLIST.XUZHOU
					|| AppConfig.city == CITYLIST.LONGYAN
					|| AppConfig.city == CITYLIST.WUPING) {
				isCombineNeed = false;
			}
			if (isCombineNeed) {
				isPicReady &= mCombinePicture != null;
			}
			setCommitVisible(isPicReady);
		}
	};
	/**
	 * Same recomputation as namewatcher, triggered by edits to the ID field.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence code, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence code, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable code) {
			et_idcode.setClearIconVisible(code.length() > 0);
			boolean isPicReady = 
					mPositivePicture != null && mNagtivePicture != null
					&& et_name.getText().length() > 0
					&& et_idcode.getText().length() > 0;
			isPicReady &= isAgreed;
			boolean isCombineNeed = true;
			if (AppConfig.city == CITYLIST.YUNFU
					|| AppConfig.city == CITYLIST.XUZHOU
					|| AppConfig.city == CITYLIST.LONGYAN
					|| AppConfig.city == CITYLIST.WUPING) {
				isCombineNeed = false;
			}
			if (isCombineNeed) {
				isPicReady &= mCombinePicture != null;
			}
			setCommitVisible(isPicReady);
                
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * callbacks from the proxies can post here and the UI updates run on that thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_LOGIN_USER:

				if (mdialog != null) {
					mdialog.dismiss();
				}

				break;
			// For GUIYANG the name and ID pair is verified before upload; the other cities upload
			// directly, mirroring refreshToken's branch for a fresh ticket.
			case GET_TICKET_SUCCESS: {
				if(AppConfig.city==CITYLIST.GUIYANG) {
					vertifyIdcard();//验证用户姓名和身份证号码
				} else
					updateRealName();
			}
				break;
			case GET_TICKET_FAIL:

				if (mdialog != null) {
					mdialog.dismiss();
				}

				DialogUtil.showToast(mContext, "提交失败，请稍后重新提交");
				break;
		// The progress dialog stays open here, because updateRealName continues the same
		// submission.
		case VERIFY_IDCARD_SUCCESS:
			updateRealName();
			break;
			case VERIFY_IDCARD_FAIL:
				if(mdialog!=null){
					mdialog.dismiss();
				}
				DialogUtil.showToast(mContext, "姓名和身份证号码不匹配");
				break;
			// Success dismisses the dialog, broadcasts the status change and requests points.
			// Either the points result or its error leads to finish(true). homeFragment and
			// callback are notified right away, without waiting for the points reply.
			case UPDATE_REAL_NAME_SUCCESS: {

				if (mdialog != null) {
					mdialog.dismiss();
				}

				updateUserModel();

				String cityCode = PrefsUtil.getString(mContext,
						"selected_city_code");
				String accessTicket = PrefsUtil.getString(getActivity(),
						"current_access_ticket");
				// The unqualified obtainMessage and sendEmptyMessage calls inside this callback
				// resolve to this handler itself.
				PointProxy.getInstance(mContext).getPointsChange(
						"PT00000000001006", cityCode, accessTicket,
						new PointProxy.PointCallback() {

							@Override
							public void onSuccess(String result) {
								obtainMessage(GET_POINT_SUCCESS, result)
										.sendToTarget();
							}

							@Override
							public void onError(String code, String message) {
								sendEmptyMessage(ALERT_REAL_NAME_SUCCESS);
							}
						});

				if (homeFragment != null)
					homeFragment.restoreUserInformation();

				if(callback!=null){
					callback.onUserUpdated();
				}
			}
				break;
			case ALERT_REAL_NAME_SUCCESS: {
				String alertMsg;

				if (AppConfig.city == CITYLIST.GUIYANG) {
					alertMsg = "提交成功，审核结果请留意系统消息！如有疑问，可拨打客服电话400-000-0000进行咨询";
				} else {
					alertMsg = "提交成功,1-2个工作日通知结果！";
				}
				DialogUtil.showToast(mContext, alertMsg);

				finish(true);
			}
				break;
			case UPDATE_REAL_NAME_REPEAT_FAIL:

				if (mdialog != null) {
					mdialog.dismiss();
				}

				DialogUtil.showToast(mContext,
						"此身份证号已被实名认证过，请选择其他身份证。");
				break;
			// msg.obj carries the points result string from getPointsChange.
			case GET_POINT_SUCCESS: {

				DialogUtil.showCustomToast(mContext, "实名认证获得积分",
						msg.obj.toString());
				finish(true);
			}
				break;
			// msg.obj is the error code string. When it is null (loadUserInfo's failure posts no
			// object) or unknown, every equals test fails and the generic retry text remains.
			case UPDATE_REAL_NAME_FAIL: {
				if (mdialog != null) {
					mdialog.dismiss();
				}

				String err = "提交失败，请稍后重新提交";

				if ("001001".equals(msg.obj)) {
					err = "提交失败";
				} else if ("004001".equals(msg.obj)) {
					err = "用户姓名为空";
				} else if ("004002".equals(msg.obj)) {
					err = "用户正面照片为空";
				} else if ("004003".equals(msg.obj)) {
					err = "用户反面照片为空";
				} else if ("004004".equals(msg.obj)) {
					err = "用户申请站点ID为空";
				} else if ("999999".equals(msg.obj)) {
					err = "请求过程中产生未知异常";
				} else if ("001024".equals(msg.obj)) {
					err = "用户身份证号为空";
				}

				DialogUtil.showToast(mContext, err);

				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Inside RealnameActivity the plugin callback receives "000000" on success or "999999"
	 * otherwise, and the activity closes; any other host simply pops this fragment.
	 */
	void finish(boolean isSuccess) {

		if (getActivity() instanceof RealnameActivity) {
			CallbackContext cb = null;
			cb = DFHPlugin.getCallbackContext(pluginKey);
			cb.enable();
			cb.success(isSuccess ? "000000" : "999999");
			getActivity().finish();
		} else {
			popBack();
		}

	}

	/** 进入协议页面 */
	void toAgreement() {
		pushFragment(new AgreementFragment(false));
	}

	/**
	 * Single dispatcher for the slot images, badges, commit, title button, agreement views and the
	 * popup's buttons.
	 */
	@Override
	public void onClick(View view) {

		if (view == iv_side_one) {

			// A visible badge means the slot is filled, so the tap opens the preview at that
			// slot's index; an empty slot opens the picker instead.
			if (iv_close1.getVisibility() == View.VISIBLE) {
				toMultiView(0);
			} else {
				iv_clicked = iv_side_one;
				showAvatar();
			}
		} else if (view == iv_side_two) {

			if (iv_close2.getVisibility() == View.VISIBLE) {
				toMultiView(1);
			} else {
				iv_clicked = iv_side_two;
				showAvatar();
			}
		} else if (view == iv_side_three) {

			if (iv_close3.getVisibility() == View.VISIBLE) {
				toMultiView(2);
			} else {
				iv_clicked = iv_side_three;
				showAvatar();
			}
		}

		else if (view == iv_close1) {
			turnOff(1);
		} else if (view == iv_close2) {
			turnOff(2);
		} else if (view == iv_close3) {
			turnOff(3);
		} else if (view == btn_commit) {

			// The ID is lowercased, so a trailing X becomes x before validation; validateIdCard
			// must return "YES" for the submission to go on.
			String mName = et_name.getText().toString();
			String mIDCode = et_idcode.getText().toString().toLowerCase();

			if (TextUtils.isEmpty(mName)) {
				DialogUtil.showToast(mContext, "请输入您的真实姓名");
				return;
			}

			if (TextUtils.isEmpty(mIDCode)) {
				DialogUtil.showToast(mContext, "请输入您的身份证号码");
				return;
			} else if (!IdCardUtil.validateIdCard(mIDCode).equals("YES")) {
				DialogUtil.showToast(mContext, "身份证号格式不正确");
				return;
			}

			// This mirrors the readiness rule: for example, for XUZHOU both side photos are
			// enough, while other cities also need mCombinePicture.
			boolean isPicLack = !(mPositivePicture != null && mNagtivePicture != null);

			if (AppConfig.city != CITYLIST.YUNFU
					&& AppConfig.city != CITYLIST.XUZHOU
					&& AppConfig.city != CITYLIST.LONGYAN
					&& AppConfig.city != CITYLIST.WUPING) {
				isPicLack |= mCombinePicture == null;
			}
			if (isPicLack) {
				DialogUtil.showToast(mContext, "请上传您的身份证正/反面照片");
				return;
			}

			// The dialog is shown before the asynchronous chain starts; the handler's terminal
			// cases dismiss it.
			mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
			refreshToken();
		}

		else if (mUpdateUserAvatar != null && view == mUpdateUserAvatar.captureButton) {

			try {

				// The camera writes the full image to a timestamped file on external storage.
				// mStorageFile is kept so that onActivityResult can decode the file when no "data"
				// extra comes back.
				Intent i = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				mStorageFile = new File(Environment.getExternalStorageDirectory(),
						"dfh_" + System.currentTimeMillis() + ".jpg");
				mCaptureFileUri = Uri.fromFile(mStorageFile);
				i.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureFileUri);
				startActivityForResult(i,
						REQUEST_CODE_TAKE_PICTURE);

				if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
					mUpdateUserAvatar.dismiss();
				}

			} catch (Exception e) {
				// startActivityForResult throws ActivityNotFoundException when no app handles the
				// intent; the popup is still closed and a toast is shown.
				if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
					mUpdateUserAvatar.dismiss();
				}
				DialogUtil.showToast(mContext, "无法打开相机");
			}
		} else if (mUpdateUserAvatar != null && view == mUpdateUserAvatar.selectButton) {

			try {

				// Any openable image content is accepted; the result URI is decoded in the
				// REQUEST_CODE_CHOOSE_LIB case.
				Intent i = new Intent(
						Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(i,
						REQUEST_CODE_CHOOSE_LIB);

				if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
					mUpdateUserAvatar.dismiss();
				}

			} catch (Exception e) {
				// ignored
			}
		} else if (mUpdateUserAvatar != null && view == mUpdateUserAvatar.closeButton) {

			if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
				mUpdateUserAvatar.dismiss();
			}
		} else if (view == btn_topleft) {

			// The first press only closes an open popup; a later press hides the keyboard and
			// cancels with finish(false).
			if (mUpdateUserAvatar != null && mUpdateUserAvatar.isShowing()) {
				mUpdateUserAvatar.dismiss();
				return;
			}

			KeyboardUtils.hideKeyboard(mContext, et_idcode);
			KeyboardUtils.hideKeyboard(mContext, et_name);
			finish(false);
		} else if (view == ivAgreement) {// 是否同意协议
			setAgreeState();
		} else if (view == tvLink) {// 进入协议页面
			toAgreement();
		}

	}

	/**
	 * Without a stored ticket it fails at once. With a fresh ticket it proceeds synchronously.
	 * Otherwise it refreshes asynchronously, and GET_TICKET_SUCCESS later takes the same
	 * GUIYANG-or-upload branch in the handler.
	 */
	private void refreshToken() {
		String accessticket = PrefsUtil.getString(
				getActivity(), "current_access_ticket");

		if (!accessticket.isEmpty()) {

			if (AccessTicketProxy.getInstance(getActivity())
					.isTicketFresh()) {
				if (AppConfig.city == CITYLIST.GUIYANG) {
					vertifyIdcard();//验证用户姓名和身份证号码
				} else
					updateRealName();

			} else {
				AccessTicketProxy.getInstance(getActivity()).refreshTicket(
						accessticket, new AccessTicketProxy.TicketCallback() {

							@Override
							public void onSuccess(String result) {
								mHandler.obtainMessage(GET_TICKET_SUCCESS)
										.sendToTarget();
							}

							@Override
							public void onFailed(int result) {
								mHandler.obtainMessage(GET_TICKET_FAIL)
										.sendToTarget();
							}

							@Override
							public void onFailed(String result) {

								// For this refresh code, stored credentials are used to log in
								// again when user_info03 is 1, and success continues as a
								// refreshed ticket. A failed re-login reports a ticket failure. Otherwise
								// the active profile is marked logged out, the ticket is removed,
								// and login is opened with CLOSE_REALNAME.
								if (result.equalsIgnoreCase("900902")) {
									int flag = PrefsUtil.getInt(
											getActivity(), "user_info03");
									if (flag == 1) {
										String userName = PrefsUtil.getString(
												getActivity(), "user_info01");
										String password = PrefsUtil
												.getString(getActivity(),
														"user_info02");

										UserProxy.getInstance(getActivity())
												.loginByAccount(userName,
														password, "",
														new UserProxy.StringCallback() {

															@Override
															public void onSuccess(
																	String result) {
																mHandler.obtainMessage(
																		GET_TICKET_SUCCESS)
																		.sendToTarget();

															}

															@Override
															public void onFailed(
																	String error) {
																mHandler.obtainMessage(
																		GET_TICKET_FAIL)
																		.sendToTarget();
															}

														});
									} else {
										UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
										if(user!=null){
											String userId = user.getmUserid();
                		    				AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userId, false);
										}
										PrefsUtil.remove(getActivity(),"current_access_ticket");
										Intent intent=new Intent(getActivity(),
												LoginActivity.class);
										intent.putExtra(CLOSE_REALNAME, true);
										startActivityForResult(intent,
												REQUEST_CODE_LOGIN);
										// The dialog is dismissed here. onActivityResult later
										// ends this screen with finish(false), but only when login
										// returns RESULT_OK.
										mHandler.sendEmptyMessage(NO_LOGIN_USER);
									}
								} else {
									mHandler.obtainMessage(GET_TICKET_FAIL)
											.sendToTarget();
								}

							}
						});
			}
		} else {
			mHandler.obtainMessage(GET_TICKET_FAIL).sendToTarget();
		}
	}

	/**
	 * 验证姓名和身份证号是否匹配
	 */
	private void vertifyIdcard() {
		String userName = et_name.getText().toString();
		String certId = et_idcode.getText().toString();
		String cityId = PrefsUtil.getString(
				getActivity(), "selected_city_code");

		UserProxy.getInstance(mContext).verifyRealName(userName,certId,cityId,
				new UserProxy.StringCallback() {
			@Override
			public void onSuccess(String result) {
				IdcardModel model = gson.fromJson(result, IdcardModel.class);
				if (model != null && !TextUtils.isEmpty(model.status)) {
					if ("1".equals(model.status) || "2".equals(model.status))
						mHandler.obtainMessage(VERIFY_IDCARD_SUCCESS).sendToTarget();
					else
						mHandler.obtainMessage(VERIFY_IDCARD_FAIL,model.status).sendToTarget();

				} else {
					mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL,"999999").sendToTarget();
				}
			}
			@Override
			public void onFailed(String error) {
				mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL,error).sendToTarget();
			}


		});
	}
	/**
	 * Each present bitmap is compressed to JPEG at quality 100 and Base64-encoded with DEFAULT
	 * flags, which wrap lines. The combined picture is sent as null for the four exempt cities. A
	 * successful upload reloads user info before success is reported, and "001035" maps to the
	 * repeated-ID message.
	 */
	private void updateRealName() {

		String pId = et_idcode.getText().toString();
		String userName = et_name.getText().toString();
		String frontPicString = null;

		if (mPositivePicture != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mPositivePicture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			frontPicString = encodeBase64(baos.toByteArray());
		}

		String backPicString = null;

		if (mNagtivePicture != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			mNagtivePicture.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			backPicString = encodeBase64(baos.toByteArray());
		}

		String certPicString = null;
		if (AppConfig.city == CITYLIST.YUNFU
				|| AppConfig.city == CITYLIST.XUZHOU
				|| AppConfig.city == CITYLIST.LONGYAN
				|| AppConfig.city == CITYLIST.WUPING) {

		} else {

			if (mCombinePicture != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mCombinePicture
						.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				certPicString = encodeBase64(baos.toByteArray());
			}
		}

		String accessTicket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");
		String city_code = PrefsUtil.getString(getActivity(),
				"selected_city_code");

		UserProxy.getInstance(mContext).submitCertification(frontPicString,
				backPicString, certPicString, city_code, pId, userName,
				accessTicket, new UserProxy.StringCallback() {

					@Override
					public void onSuccess(String result) {

						// accessTicket is effectively final, so the anonymous callback can capture
						// it.
						UserProxy.getInstance(mContext).loadUserInfo(accessTicket, new UserProxy.SimpleCallback() {

							@Override
							public void onSuccess() {
								mHandler.obtainMessage(UPDATE_REAL_NAME_SUCCESS)
								.sendToTarget();
							}

							@Override
							public void onErrorCode(int errorCode) {
								mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL)
								.sendToTarget();
							}
						});
					}

					@Override
					public void onFailed(String error) {
						if (error.equals("001035")) {
							mHandler.obtainMessage(
									UPDATE_REAL_NAME_REPEAT_FAIL)
									.sendToTarget();
						} else {
							mHandler.obtainMessage(UPDATE_REAL_NAME_FAIL,
									error).sendToTarget();
						}
					}
				});

	}

	/**
	 * 已经实名认证成功,广播发送此消息
	 */
	private void updateUserModel(){
		Intent intent = new Intent("user_status_success");
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
								 final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The dialog is dismissed for a login result whatever its result code, because the early
		// return below would skip it.
		if (requestCode == REQUEST_CODE_LOGIN && mdialog != null) {
			mdialog.dismiss();
		}

		if (resultCode != Activity.RESULT_OK)
			return;

		try {
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				Bitmap bm = null;

				// The "data" extra is used when the camera returns one; otherwise the saved file
				// is decoded, with view_width * 3 as the size argument.
				if (data != null && data.hasExtra("data")) {
					bm = (Bitmap) data.getParcelableExtra("data");
				}

				if (bm == null) {
					bm = BitmapUtils.decodeFile(mStorageFile.getAbsolutePath(),
							view_width * 3);
				}


				applyImage(bm);
				break;
			case REQUEST_CODE_CHOOSE_LIB:
				Log.i(TAG, "REQUEST_CODE_CHOOSE_LIB");
				// A null data intent throws here, and the catch below swallows it, leaving the
				// slot unchanged.
				Uri selectedImage = data.getData();

				if (selectedImage != null) {
					Bitmap bmp = BitmapUtils.decodeUri(mContext,
							selectedImage, view_width * 3);

					applyImage(bmp);
				}
				break;
			case REQUEST_CODE_CROP:
				// The cropped bitmap arrives in the "data" extra because cropPicture asks for
				// return-data.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bmap = extras.getParcelable("data");
					applyImage(bmap);
				}
				break;
			case REQUEST_CODE_LOGIN:

				// A successful login started by refreshToken ends this screen as cancelled rather
				// than resuming the submission.
				finish(false);
			}
		} catch (Exception e1) {
			// ignored
		}

	}

	File mStorageFile;

	Uri mCaptureFileUri;

	int view_width;
	int view_height;

	boolean ingoreResume;

	/**
	 * A null bitmap is logged and leaves every slot as it was. The layout params are reset only
	 * when the picture's size differs from the placeholder drawable's size. Any iv_clicked other
	 * than the first two slots stores into mCombinePicture.
	 */
	private void applyImage(Bitmap updateAvatar) {

		if (updateAvatar == null) {
			Log.e(TAG, "updateAvatar is null");
			return;
		}

		int bitmap_width = view_width;
		int bitmap_height = view_height;

		Log.i(TAG, "applyImage");

		iv_clicked.setImageBitmap(updateAvatar);
		
		if (updateAvatar.getWidth() != bitmap_width
				|| updateAvatar.getHeight() != bitmap_height) {
			
			iv_clicked.setLayoutParams(viewParams);
		}

		if (iv_clicked == iv_side_one) {
			mPositivePicture = updateAvatar;
			turnOn(1);
		} else if (iv_clicked == iv_side_two) {
			mNagtivePicture = updateAvatar;
			turnOn(2);
		} else {
			mCombinePicture = updateAvatar;
			turnOn(3);
		}
		// This tells the following onResume not to redraw the slots from the bitmap fields.
		ingoreResume = true;
	}

	/**
	 * Index 1 and 2 map to their badges, and any other value to the third. Readiness is then
	 * recomputed, because filling a slot may complete the required set.
	 */
	private void turnOn(int index) {

		switch (index) {
		case 1:
			iv_close1.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_close2.setVisibility(View.VISIBLE);
			break;
		default:
			iv_close3.setVisibility(View.VISIBLE);
			break;
		}

		boolean isPicReady = mPositivePicture != null
				&& mNagtivePicture != null && et_name.getText().length() > 0
				&& et_idcode.getText().length() > 0;

		boolean isCombineNeed = true;
		if (AppConfig.city == CITYLIST.YUNFU
				|| AppConfig.city == CITYLIST.XUZHOU
				|| AppConfig.city == CITYLIST.LONGYAN
				|| AppConfig.city == CITYLIST.WUPING) {

			isCombineNeed = false;
		}

		// Example: with both sides and both fields filled but no combined picture, a non-exempt
		// city stays disabled, while WUPING enables.
		isPicReady = isPicReady & isAgreed;
		if (isCombineNeed) {
			isPicReady = isPicReady & mCombinePicture != null;
		}
		setCommitVisible(isPicReady);
	}

	/**
	 * The slot returns to its placeholder and its bitmap is recycled and nulled. Commit is
	 * disabled unconditionally, since a required picture is now missing; the third slot is hidden
	 * for the exempt cities, so it cannot be removed there.
	 */
	private void turnOff(int index) {

		switch (index) {
		case 1:
			iv_close1.setVisibility(View.INVISIBLE);
			iv_side_one.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"real_name1"));
			iv_side_one.setLayoutParams(viewParams);
			mPositivePicture.recycle();
			mPositivePicture = null;
			break;
		case 2:
			iv_close2.setVisibility(View.INVISIBLE);
			iv_side_two.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"real_name2"));
			iv_side_one.setLayoutParams(viewParams);
			mNagtivePicture.recycle();
			mNagtivePicture = null;
			break;
		default:
			iv_close3.setVisibility(View.INVISIBLE);
			iv_side_three.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
					"real_name3"));
			iv_side_one.setLayoutParams(viewParams);
			mCombinePicture.recycle();
			mCombinePicture = null;
			break;
		}
		setCommitVisible(false);

	}

	/**
	 * Null input yields null, so a missing picture is passed on as a null field.
	 */
	protected String encodeBase64(byte[] input) {
		if (input == null)
			return null;
		return Base64.encodeToString(input, Base64.DEFAULT);
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	public interface UserUpdateCallback {
		public void onUserUpdated();
	}

	/**
	 * Builds a compact array of the non-null bitmaps in the order front, back, combined, then
	 * turns the slot id into an array index by subtracting the empty slots before it. Example:
	 * front empty and the combined slot tapped (2) gives list = [back, combined] and checkedIndex
	 * = 1.
	 */
	void toMultiView(int checkedID) {

		int count = 0;
		if (mPositivePicture != null) {
			count++;
		}
		if (mNagtivePicture != null) {
			count++;
		}
		if (mCombinePicture != null) {
			count++;
		}
		if (count == 0) {
			Log.i(TAG, "Inner Error!");
			return;
		}

		Bitmap[] list = new Bitmap[count];

		int index = 0;

		if (mPositivePicture != null) {
			list[index] = mPositivePicture;
			index++;
		}

		if (mNagtivePicture != null) {
			list[index] = mNagtivePicture;
			index++;
		}

		if (mCombinePicture != null) {
			list[index] = mCombinePicture;
		}

		int checkedIndex = checkedID;
		if (checkedID > 0 && mPositivePicture == null) {
			checkedIndex--;
		}
		if (checkedID > 1 && mNagtivePicture == null) {
			checkedIndex--;
		}

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.addToBackStack("MultiView");

		ft.replace(
				ResourceHelper.getInstance(mContext).getViewId(
						"fragment_container"),
				new MultilTouchImageFragment(list, checkedIndex));
		// The preview replaces fragment_container with a back-stack entry, so back returns here;
		// commitAllowingStateLoss avoids an exception if state has already been saved.
		ft.commitAllowingStateLoss();

	}

	/**
	 * Requests a crop at exactly the placeholder drawable's size, with the same aspect ratio. On
	 * KitKat and later the URI is first turned into a file path. return-data makes the bitmap come
	 * back in the REQUEST_CODE_CROP result.
	 */
	private void cropPicture(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String url = DeviceUtils.getPathFromUri(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		int bitmap_width = view_width;
		int bitmap_height = view_height;
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", bitmap_width);
		intent.putExtra("outputY", bitmap_height);
		intent.putExtra("aspectX", bitmap_width);
		intent.putExtra("aspectY", bitmap_height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

}
