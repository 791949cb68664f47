/*
 * Routes a tap on a service entry to the screen it names. The targets are a nested service list, a
 * channel page of the main screen, a built-in user page, the login screen, a real-name prompt, or
 * a plugin web activity. Each listener keeps the host fragment, the entry and a statistics source
 * string from its constructor. onClick hands the entry to handleClickedListener, which chooses a
 * branch by the entry's isGroup code, then by its URL against the fixed pseudo-URLs, then by its
 * access-authority level. toPluginActivity builds the plugin Intent, and two static helpers launch
 * article and notification items the same way.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.callback.CallbackRegistry;
import com.zalneno.smw.callback.ServiceGroupAction;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.FeedbackFragment;
import com.zalneno.smw.ui.fragment.MyCollectionFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.ui.fragment.PointFragment;
import com.zalneno.smw.ui.fragment.PushListFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.zalneno.smw.utils.IntentUtil;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ShareManager;
import com.zalneno.smw.utils.PrefsUtil;

import java.util.Arrays;

/**
 * Built through the constructors or the static create factories; onClick reuses the entity and
 * requestCode captured at construction, so one listener always opens the same entry.
 */
public class ServiceOnClickLinstener implements View.OnClickListener {
	/**
	 * Supplies the Activity for every launch and the pushFragment call for in-app pages; if it or
	 * its Activity is null, handleClickedListener does nothing.
	 */
	BaseFragment fragment;
	/**
	 * Forwarded to PluginActivity as the "from_self_view" extra.
	 */
	boolean fromSelf = false;
	/**
	 * Set only by the groupname constructor; when true, the click statistic name becomes groupname
	 * followed by the entry name.
	 */
	boolean fromGroup = false;
	QueryServiceGroupResponse.GroupResponse entity;
	/**
	 * Used as the event id of the click statistic in toPluginActivity and passed on to
	 * ServiceDetailFragment and to the handler kept for after login.
	 */
	String from;
	/**
	 * Reassigned from entity.contentUrl on every click; toPluginActivity may append query
	 * parameters to it, and isSharedURL and isMessageURL read the last value.
	 */
	String url;
	/**
	 * Stays 0 unless the requestCode constructor sets it; a non-zero value makes the plugin launch
	 * use startActivityForResult.
	 */
	int requestCode;
	private String title;
	String groupname;
	/**
	 * Kept as a field so the button handlers of the real-name dialog, created before the dialog is
	 * returned, can dismiss it.
	 */
	Dialog sDialog;

	/**
	 * These pseudo-URLs are compared by equals against an entry's contentUrl to open in-app pages
	 * in place of a web page.
	 */
	static final public String MY_COLLECTIONS = "http://shoucang.con"; // 我的收藏
	static final public String MY_POINTS = "http://jifen.con"; // 我的积分
	static final public String MY_MSG = "http://xiaoxi.con";// 我的消息
	
	static final public String MY_FOOT = "http://zuji.con";// 我的足迹
	static final public String MY_ANSWERS = "http://wenda.con";// 我的问答
	
	static final public String FEED_BACK = "http://jianyifankui.con";// 建议反馈
	static final public String FRIEND_SHARE = "http://haoyoufenxiang.con";// 好友分享
	/**
	 * Not included in USER_DEFINE_USERLS, so isUserDefineUrl returns false for it.
	 */
	static final public String BUILDING_URL = "http://jianshezhong.con";// 建设中
	/**
	 * Holds seven entries; isUserDefineUrl searches it with binarySearch, which needs the sorted
	 * order set up by the static block.
	 */
	private static final String[] USER_DEFINE_USERLS = { MY_COLLECTIONS, MY_POINTS,
			MY_FOOT, MY_MSG, MY_ANSWERS, FEED_BACK, FRIEND_SHARE };
	
	static {
		// Sorting must happen once, before any binarySearch call; an unsorted array would make the
		// search miss entries that are present.
		java.util.Arrays.sort(USER_DEFINE_USERLS);
	}
	
	/**
	 * 判断是否为这7个用户自定义界面的地址之一
	 * 
	 * @param url
	 */
	public static boolean isUserDefineUrl(String url) {
		// binarySearch returns the index when the key is found and a negative insertion point when
		// it is not; for example BUILDING_URL yields a negative value, so the method returns
		// false.
		int r = Arrays.binarySearch(USER_DEFINE_USERLS, url);
		return r >= 0;
	}

	/**
	 * requestCode keeps its default 0 here, so plugin pages opened by this listener use plain
	 * startActivity.
	 */
	public ServiceOnClickLinstener(BaseFragment fragment,	QueryServiceGroupResponse.GroupResponse entity, String from) {
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		fromSelf = false;
		if (entity != null) {
			url = entity.contentUrl;
		}
	}
	/**
	 * fromSelf keeps its default false with this constructor.
	 */
	public ServiceOnClickLinstener(BaseFragment fragment,
			QueryServiceGroupResponse.GroupResponse entity, String from, int requestCode) {
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		this.requestCode = requestCode;
		if (entity != null) {
			url = entity.contentUrl;
		}
	}
	/**
	 * Does not copy contentUrl into url; the field stays unset until the first click assigns it.
	 */
	public ServiceOnClickLinstener(BaseFragment fragment,
			QueryServiceGroupResponse.GroupResponse entity, String from,
			String groupname) {
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		fromSelf = false;
		this.groupname = groupname;
		fromGroup = true;
	}

	/**
	 * The only constructor that sets fromSelf from an argument; both create factories without a
	 * groupname go through it.
	 */
	public ServiceOnClickLinstener(BaseFragment fragment,
			QueryServiceGroupResponse.GroupResponse entity, String from,
			boolean Self) {
		this.fragment = fragment;
		this.entity = entity;
		this.from = from;
		this.fromSelf = Self;

		if (entity != null) {
			url = entity.contentUrl;
		}

	}

	/**
	 * Same as the four-argument factory with Self set to false.
	 */
	public static View.OnClickListener create(BaseFragment fragment,
			QueryServiceGroupResponse.GroupResponse entity, String from) {
		return ServiceOnClickLinstener.create(fragment, entity, from, false);
	}

	public static View.OnClickListener create(BaseFragment fragment,
			QueryServiceGroupResponse.GroupResponse entity, String from,
			boolean Self) {
		View.OnClickListener listener = new ServiceOnClickLinstener(fragment,
				entity, from, Self);
		return listener;
	}

	public static View.OnClickListener create(BaseFragment fragment,
			QueryServiceGroupResponse.GroupResponse entity, String from,
			String groupname) {
		View.OnClickListener listener = new ServiceOnClickLinstener(fragment,
				entity, from, groupname);
		return listener;
	}

	/**
	 * The clicked view is ignored; the entry and requestCode come from construction.
	 */
	@Override
	public void onClick(View v) {
		handleClickedListener(entity,requestCode);
	}

	/**
	 * Passes request code 0, so any plugin page opens with startActivity and no result is
	 * returned.
	 */
	public void handleClickedListener(
			QueryServiceGroupResponse.GroupResponse entity) {
		handleClickedListener(entity,0);
	}

	/**
	 * Precedence is fixed: isGroup codes "02", "03" and "04" win over pseudo-URL matches, which
	 * win over the access-authority switch. isGroup must be non-null because equals is called on
	 * it, and contentUrl must be non-null for the URL comparisons.
	 */
	public void handleClickedListener(
			QueryServiceGroupResponse.GroupResponse entity,int requestCode) {
		// Stops here when the fragment is missing or detached, since every branch needs its
		// Activity.
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		final Activity context = fragment.getActivity();
		final UserModel userModel = UserSession.getInstance().getUser();
		// Stored in fields so isSharedURL, isMessageURL and the asynchronous question-list
		// callback see the most recent click.
		url = entity.contentUrl;
		title = entity.contentName;
		// 显示多级目录
		if (entity.isGroup.equals("02")) {
			// 全部服务时跳到服务频道
			if("multiline_all".equalsIgnoreCase(entity.contentId)){
				// For the contentId "multiline_all", the main screen switches to page index 1 in
				// place of a nested list; inside any other Activity the tap has no effect.
				if(fragment.getActivity()!=null&&fragment.getActivity() instanceof MainActivity){
					((MainActivity)fragment.getActivity()).toPage(1);
				}
			}else{
				// 每行4列
				int itemWidth = context.getWindowManager()
						.getDefaultDisplay().getWidth() / 4;
				// 服务名显示为传过来的entity.contentName
				fragment.pushFragment(new ServiceDetailFragment(
						entity.contents, entity.contentName, itemWidth,
						entity.contentId, from));
			}
		} else if (entity.isGroup.equals("03")) { // 点击后以插件形式打开链接
			// Code "03" goes to the plugin page whatever the login state or access authority;
			// toPluginActivity also hides the collect action for this code.
			toPluginActivity(entity, userModel,requestCode,fromSelf);
		} else if (entity.isGroup.equals("04")) {
			// Code "04" opens contentUrl directly, without the statistic event, special service
			// names or a login check, and hides the top bar, the right-hand actions and collect.
			if (entity != null) {
				Intent i = new Intent(context, PluginActivity.class);
				i.putExtra("url", entity.contentUrl);
				i.putExtra("title", entity.contentName);
				i.putExtra("is_micro_topic", false);
				i.putExtra("display_top_bar", false);
				i.putExtra("is_hide_right", true);
				i.putExtra("is_hide_collect", true);
				i.putExtra("serviceid", "");
				i.putExtra("shared_url", entity.contentImage);
				i.putExtra("shared_content", entity.contentDesc);
				i.putExtra("shared_title", entity.contentName);
				i.putExtra("superState", false);
				i.putExtra("shared_image", entity.contentImage);
				context.startActivity(i);
			}	
		} else if (url.equals(MY_MSG)) { 						// 我的消息
			if (userModel == null) {
				toLoginActivity(entity);
			} else {
				// PushListFragment receives the host fragment itself, unlike the other pages,
				// which are built with no arguments.
				PushListFragment pushFrag = new PushListFragment(fragment);
				pushFrag.setTitleName(title);
				fragment.pushFragment(pushFrag);
			}
			
		} else if (url.equals(MY_COLLECTIONS)) { 				// 我的收藏
			if (userModel == null) {
				toLoginActivity(entity);
			} else {
				MyCollectionFragment collFrag = new MyCollectionFragment();
				collFrag.setTitleName(title);
				fragment.pushFragment(collFrag);
			}
			
		} else if (url.equals(MY_FOOT)) { 						// 我的足迹
			
		} else if (url.equals(MY_ANSWERS)) { 					// 我的问答
			if (userModel == null) {
				toLoginActivity(entity);
			} else {
				// Goes through an access-ticket check before the page is pushed; see
				// toMyQuestionListFragment.
				toMyQuestionListFragment();
			}
		}else if (url.equals(MY_POINTS)) { 						// 我的积分
			if (userModel == null) {
				toLoginActivity(entity);
			} else {
				PointFragment pointFrag = new PointFragment();
				pointFrag.setTitleName(title);
				fragment.pushFragment(pointFrag);
			}
		} else if (url.equals(FEED_BACK)) { 					// 建议与反馈
			FeedbackFragment feedback = new FeedbackFragment();
			feedback.setTitleName(title);
			fragment.pushFragment(feedback);
		} else if (url.equals(FRIEND_SHARE)) { 					// 好友分享
			// The popup is kept in shareBoard so destroy can dismiss it later.
			shareBoard = ShareManager.getInstance(fragment.getActivity()).showShareDialog();
		}else {      // 按访问权限打开服务
			// Level 1 opens directly, level 2 needs a logged-in user, and levels 3 and 4 also need
			// a qualifying real-name level; any other value ignores the tap.
			switch (entity.accessAuthority) {
				case 1: // 不做控制
					toPluginActivity(entity, userModel,requestCode,fromSelf);
					break;
				case 2: // 控制不在登陆状态（未登录）显示
					if (userModel == null) {
						toLoginActivity(entity);
					} else {
						toPluginActivity(entity, userModel,requestCode,fromSelf);
					}
					break;
				case 3: // 控制在实名状态下显示
				case 4:
					if (userModel == null) {
						toLoginActivity(entity);
					} else {
						// Only these six level strings, compared without case, open the service;
						// any other level shows the confirm dialog.
						if (userModel.getmLevel().equalsIgnoreCase("0201") || userModel.getmLevel().equalsIgnoreCase("02")
								|| userModel.getmLevel().equalsIgnoreCase("0203") ||
								userModel.getmLevel().equalsIgnoreCase("0204")
								|| userModel.getmLevel().equalsIgnoreCase("0205") ||
								userModel.getmLevel().equalsIgnoreCase("03") ) {	
							toPluginActivity(entity, userModel,requestCode,fromSelf);
						}else {
							// The first listener pushes the real-name page and the second records
							// a refusal statistic; both dismiss the dialog through sDialog.
							sDialog = DialogUtil
									.showConfirmDialog(context,
											"",
											"只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
											"放弃",
											"立即去",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													toRealNameFragment();
													if(sDialog!= null){
														sDialog.dismiss();
													}
												}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													String userId="";
													if(userModel!=null){
														userId = userModel.getmUserid();
													}
													String cityId = PrefsUtil.getString(context,"selected_city_code");
													StatisticProxy.getInstance().onEvent(context , "m051001", cityId, DeviceUtils.getAppVersionName(context), "clk_other", "拒绝实名制认证", "",userId);
													if(sDialog!= null){
														sDialog.dismiss();
													}
												}
											});
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Pushed on the host fragment, so it appears inside the current screen.
	 */
	private void toRealNameFragment() {
		RealNameFragment realName = new RealNameFragment();
		fragment.pushFragment(realName);
	}

	/**
	 * The callback id is the current time in milliseconds plus a random 0 to 9999, in hex; for
	 * example 1,000,000 plus 4,321 gives 1,004,321, written "f5321".
	 */
	private void toLoginActivity(QueryServiceGroupResponse.GroupResponse entity) {
		final Activity context = fragment.getActivity();
		String callbackId = Long.toHexString(System.currentTimeMillis()
				+ (long) (10000 * Math.random()));
		// The action is built from the same fragment, entity and source; requestCode and fromSelf
		// are not carried into it.
		ServiceGroupAction callbackContext = new ServiceGroupAction(callbackId,
				entity, new ServiceClickHandler(fragment, entity, from));
		Intent intent = new Intent(context, LoginActivity.class);
		// The action holds the entity and a click handler for it. LoginActivity receives only the
		// key that the registry returns.
		String key = CallbackRegistry.getInstance().register(
				callbackContext);
		// Only the registry key travels in the Intent, so the entity and handler never have to be
		// put into an Intent extra.
		intent.putExtra("LOGIN_CALLBACK_KEY", key);
		context.startActivity(intent);
	}
	
	/**
	 * Returns without launching anything when the entry or its contentUrl is null or empty.
	 */
	private void toPluginActivity(QueryServiceGroupResponse.GroupResponse entity, UserModel userModel,int requestCode,boolean fromSelf){
		if (entity == null || entity.contentUrl == null || entity.contentUrl.isEmpty()) {
			return;
		}
		Activity context = fragment.getActivity();
		//根据contentType是否为02来判断是否显示分享信息。
		boolean hideshare = true;
		if(entity.contentType != null && "02".equalsIgnoreCase(entity.contentType)){
			hideshare = false;
		}
		Log.i("Adapter", "Enter the toPluginActivity method!");
		String userId = "";
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String statisName = entity.contentName;
		if (fromGroup) {
			statisName = groupname + statisName;
		}
		String cityId = PrefsUtil.getString(context,"selected_city_code");
		// The click is logged before the special service names are checked, so entries that launch
		// an external app or the recharge screen are counted too.
		StatisticProxy.getInstance().onEvent(context, from, cityId, 
				DeviceUtils.getAppVersionName(context), "clk_ser", statisName, "", userId);
		
		boolean hideCollection = false;
		//含有myDetail.html的URL不显示分享、收藏、评论
		boolean displayTop = false;
		boolean hideComment = false;
		if (!TextUtils.isEmpty(entity.contentUrl)) {
			// URLs containing myDetail.html hide collect, share and comment.
			if (entity.contentUrl.contains("myDetail.html")) {
				hideCollection = true;
				displayTop = false;
				hideshare = true;
				hideComment = true;
			}
		}
		
		// Resetting the field from contentUrl makes the append below start from the raw URL; for
		// example "u" becomes "u?from=12&phone=" followed by the mobile number.
		url = entity.contentUrl;
		//按服务名称做特殊处理
		String titleName = entity.contentName;
		if (titleName != null) {
			// These three names force the top bar on and hide collect, share and comment.
			if (titleName.equals("我的退换货") ||
				titleName.equals("百城优惠券") ||
				titleName.equals("收货地址")) {
				hideCollection = true;
				displayTop = true;
				hideshare = true;
				hideComment = true;
			}  else if ("北京交警".equals(titleName)) {
				// Launches another installed app through IntentUtil, which is given a fallback
				// URL, and returns without opening a plugin page.
				IntentUtil.launchApp(context, 
						"com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
				return;
			}else if("药品快送".equals(titleName)){
				// "from=12" is always added for this service, while "phone" is added only when the
				// user has a non-empty mobile number.
				url=url+"?from=12";
				
				if(userModel!=null && !TextUtils.isEmpty(userModel.getmMobileNum())){
					url = url + "&phone=" + userModel.getmMobileNum();
				}
				
			}else if("充值".equals(titleName)){
				// The recharge entry opens LoadActivity in place of a web page.
				Intent intent = new Intent(context, LoadActivity.class);
				context.startActivity(intent);
				return;
			}
		}
		
		// Null-checked here because toPluginActivity is also reached from the access-authority
		// switch.
		if (entity.isGroup != null && entity.isGroup.equals("03")) {
			hideCollection = true;
		}
		
		Intent i = new Intent(context, PluginActivity.class);
		i.putExtra("url", url);
		i.putExtra("from_self_view", fromSelf);
		i.putExtra("title", entity.contentName);
		i.putExtra("is_micro_topic", displayTop);
		i.putExtra("is_hide_comment", hideComment);

		// The top bar shows only when navigation equals 1.
		i.putExtra("display_top_bar", entity.navigation == 1);
		i.putExtra("service_tel", entity.serviceTel);
		i.putExtra("service_provider", entity.serviceProvider);
		i.putExtra("serviceid", entity.contentId);
		//如果是徐州版本，不显示分享信息
		if(AppConfig.CURRENT_CITY==AppConfig.CITYLIST.XUZHOU) {
			hideshare = true;
		}
		i.putExtra("is_hide_right", hideshare);
		i.putExtra("is_hide_collect", hideCollection);
		i.putExtra("shared_tag", true);
		// Uses the possibly extended url, so the shared link carries the same query parameters as
		// the loaded page.
		i.putExtra("shared_url", url);
		i.putExtra("shared_content", entity.contentDesc);
		i.putExtra("shared_title", entity.contentName);
		//超级超链相关数据
		if("1".equals(entity.superState)){
			i.putExtra("superState", true);
		}else{
			i.putExtra("superState", false);
		}
		i.putExtra("serviceSuperUrl", entity.serviceSuperUrl);
		i.putExtra("serviceSuperImage", entity.contentImage);//超级超链图片
		i.putExtra("serviceSuperNav", entity.serviceSuperNav);
		i.putExtra("serviceSuperShareDes", entity.serviceSuperShareDes);
		
		// Built by plain string concatenation of the server base URL, "image/get" and
		// contentImage.
		String imgUrl = ServerConfig.baseUrl+"image/get"+entity.contentImage;
		i.putExtra("shared_image", imgUrl);
		// With a non-zero code, the result goes back to the hosting Activity, not to the fragment.
		if(requestCode==0){
			context.startActivity(i);	
		}else{
			context.startActivityForResult(i, requestCode);
		}
		Log.i("Adapter", "toPluginActivity done!");
	}

	/**
	 * Reads the user from the account database's active profile, not from the session. It applies
	 * the same special service names as toPluginActivity, then loads outerUrl for outer articles
	 * and the published path otherwise, logging event "m0101" in both cases.
	 */
	public static void gotoArticleDetail(Activity context,ArticleBasicVo articleBasicVo){
		String userId="";
		AccountsDbAdapter adapter = AccountsDbAdapter.getInstance(context);
		UserModel userModel  = adapter.getActiveProfile();
		if(userModel!=null){
			userId = userModel.getmUserid();
		}
		String url = articleBasicVo.getOuterUrl();
		 // The special names are checked before isOuter, so they apply to both kinds of article.
		 if ("北京交警".equals(articleBasicVo.getName())) {
			IntentUtil.launchApp(context, 
					"com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
			return;
		}else if("药品快送".equals(articleBasicVo.getName())){
			url=url+"?from=12";
			
			if(userModel != null && !TextUtils.isEmpty(userModel.getmMobileNum())){
				url = url + "&phone="+userModel.getmMobileNum();
			}
			
		}else if("充值".equals(articleBasicVo.getName())){
			Intent intent = new Intent(context, LoadActivity.class);
			context.startActivity(intent);
			return;
		}
		// An outer article whose URL is null opens nothing and logs no statistic.
		if(articleBasicVo.isOuter()){
			if(url!=null){
				String cityId = PrefsUtil.getString(context,"selected_city_code");
	 			StatisticProxy.getInstance().onEvent(context, "m0101", cityId,
	 					DeviceUtils.getAppVersionName(context), "clk_ser", articleBasicVo.getName(), "",userId);
				String imageURL;
				Intent i = new Intent(context, PluginActivity.class);
				i.putExtra("url", url);
				i.putExtra("title", articleBasicVo.getName());
				i.putExtra("is_micro_topic", true);
				i.putExtra("display_top_bar", false);
				i.putExtra("serviceid", "");
				i.putExtra("shared_url", articleBasicVo.getPubPath());
				i.putExtra("shared_content", articleBasicVo.getSummary());
				i.putExtra("shared_title", articleBasicVo.getName());
				//超级超链相关数据
				if("1".equals(articleBasicVo.superState)){
					i.putExtra("superState", true);
				}else{
					i.putExtra("superState", false);
				}
				i.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
				imageURL  = articleBasicVo.getImgUrl();
				if(imageURL != null){
					// The image field can hold a comma-separated list, and only the first item is
					// used; "a.png,b.png" gives "a.png".
					i.putExtra("serviceSuperImage", imageURL.split(",")[0]);//超级超链图片
				}
				i.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
				i.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
				if(imageURL != null){
					i.putExtra("shared_image", imageURL.split(",")[0]);	
				}
				context.startActivity(i);
			}
		}else{
			String cityId = PrefsUtil.getString(context,"selected_city_code");
 			StatisticProxy.getInstance().onEvent(context, "m0101", cityId,
 					DeviceUtils.getAppVersionName(context), "clk_ser", articleBasicVo.getName(), "",userId);
			String imageURL;
			Intent i = new Intent(context, PluginActivity.class);
			i.putExtra("url", articleBasicVo.getPubPath());
			i.putExtra("title", articleBasicVo.getName());
			i.putExtra("is_micro_topic", true);
			i.putExtra("display_top_bar", false);
			i.putExtra("serviceid", "");
			i.putExtra("shared_url", articleBasicVo.getPubPath());
			i.putExtra("shared_content", articleBasicVo.getSummary());
			i.putExtra("shared_title", articleBasicVo.getName());
			//超级超链相关数据
			if("1".equals(articleBasicVo.superState)){
				i.putExtra("superState", true);
			}else{
				i.putExtra("superState", false);
			}
			i.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
			imageURL  = articleBasicVo.getImgUrl();
			if(imageURL != null){
				i.putExtra("serviceSuperImage", imageURL.split(",")[0]);//超级超链图片
			}
			i.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
			i.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
			if(imageURL != null){
				i.putExtra("shared_image", imageURL.split(",")[0]);	
			}
			context.startActivity(i);
		}
		
	}
	
	
	/**
	 * Follows the same steps as gotoArticleDetail, but also hides the collect action in both
	 * branches.
	 */
	public static void gotoNotification(Activity context, ArticleBasicVo articleBasicVo) {
		String userId = "";
		AccountsDbAdapter adapter = AccountsDbAdapter.getInstance(context);
		UserModel userModel = adapter.getActiveProfile();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String url = articleBasicVo.getOuterUrl();
		if ("北京交警".equals(articleBasicVo.getName())) {
			IntentUtil.launchApp(context, 
							"com.zcbl.bjjj_driving",
							"http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
			return;
		}else if("药品快送".equals(articleBasicVo.getName())){
			url=url+"?from=12";
			
			if(userModel != null && !TextUtils.isEmpty(userModel.getmMobileNum())){
				url = url + "&phone="+userModel.getmMobileNum();
			}
			
		}else if("充值".equals(articleBasicVo.getName())){
			Intent intent = new Intent(context, LoadActivity.class);
			context.startActivity(intent);
			return;
		}
		if (articleBasicVo.isOuter()) {
			// Checks the article's original outer URL, not the local url, which may already have
			// parameters appended.
			if (articleBasicVo.getOuterUrl() != null) {
				String cityId = PrefsUtil.getString(context,"selected_city_code");
				StatisticProxy.getInstance().onEvent(context, "m0101", cityId,
									DeviceUtils.getAppVersionName(context), "clk_ser", articleBasicVo.getName(), "", userId);
				String imageURL;
				Intent i = new Intent(context, PluginActivity.class);
				i.putExtra("url", url);
				i.putExtra("title", articleBasicVo.getName());
				i.putExtra("is_micro_topic", true);
				i.putExtra("display_top_bar", false);
				i.putExtra("is_hide_collect", true);
				i.putExtra("serviceid", "");
				i.putExtra("shared_url", articleBasicVo.getPubPath());
				i.putExtra("shared_content", articleBasicVo.getSummary());
				i.putExtra("shared_title", articleBasicVo.getName());
				//超级超链相关数据
				if("1".equals(articleBasicVo.superState)){
					i.putExtra("superState", true);
				}else{
					i.putExtra("superState", false);
				}
				i.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
				imageURL  = articleBasicVo.getImgUrl();
				if(imageURL != null){
					i.putExtra("serviceSuperImage", imageURL.split(",")[0]);//超级超链图片
				}
				i.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
				i.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
				if(imageURL != null){
					i.putExtra("shared_image", imageURL.split(",")[0]);	
				}
				context.startActivity(i);
			}
		} else {
			String cityId = PrefsUtil.getString(context,"selected_city_code");
			StatisticProxy.getInstance().onEvent(context, "m0101", cityId,
							DeviceUtils.getAppVersionName(context), "clk_ser", articleBasicVo.getName(), "", userId);
			String imageURL;
			Intent i = new Intent(context, PluginActivity.class);
			i.putExtra("url", articleBasicVo.getPubPath());
			
			i.putExtra("title", articleBasicVo.getName());
			i.putExtra("is_micro_topic", true);
			i.putExtra("display_top_bar", false);
			i.putExtra("is_hide_collect", true);
			i.putExtra("serviceid", "");
			
			i.putExtra("shared_url", articleBasicVo.getPubPath());
			i.putExtra("shared_content", articleBasicVo.getSummary());
			i.putExtra("shared_title", articleBasicVo.getName());
			//超级超链相关数据
			if("1".equals(articleBasicVo.superState)){
				i.putExtra("superState", true);
			}else{
				i.putExtra("superState", false);
			}
			i.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
			imageURL  = articleBasicVo.getImgUrl();
			if(imageURL != null){
				i.putExtra("serviceSuperImage", imageURL.split(",")[0]);//超级超链图片
			}
			i.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
			i.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
			if(imageURL != null){
				i.putExtra("shared_image", imageURL.split(",")[0]);	
			}
			context.startActivity(i);
		}
	}
	
	/**
	 * The page is pushed only after ensureLoggedIn reports success, and it takes its title from
	 * the field as it stands when the callback runs.
	 */
	private void toMyQuestionListFragment(){
		AccessTicketProxy.ensureLoggedIn(fragment.getActivity(), new AccessTicketProxy.TicketListener() {
			
			@Override
			public void onSuccess2(String accessTicket) {
				MyQuestionListFragment qust = new MyQuestionListFragment();
				qust.setTitleName(title);
				fragment.pushFragment(qust);
			}

			@Override
			public void onFailed2(int errorCode) {
				// On failure only a toast appears; no page is pushed.
				DialogUtil.showToast(fragment.getActivity(), "网络连接失败,请稍候重试");
			}
		});
	}
	
	/**
	 * Assigned only by the friend-share branch.
	 */
	private ShareMenuPopup shareBoard;
	/**
	 * Compares the url field from the most recent click or constructor; the field must be
	 * non-null.
	 */
	public boolean isSharedURL(){
		return url.equals(FRIEND_SHARE);
	}
	
	/**
	 * Also relies on the url field being non-null.
	 */
	public boolean isMessageURL(){
		return url.equals(MY_MSG);
	}
	
	/**
	 * Dismisses the share popup if one was opened, so it does not outlive its host.
	 */
	public void destroy(){
		if(shareBoard != null){
			shareBoard.dismiss();
		}
	}
}
