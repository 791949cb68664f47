package com.zalneno.smw.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.model.NotificationModel;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.service.module.TabView;
import com.zalneno.smw.ui.fragment.MyGovernmentFragment;
import com.zalneno.smw.ui.fragment.MyLifeFragment;
import com.zalneno.smw.ui.fragment.MyPaymentFragment;
import com.zalneno.smw.ui.fragment.MyVoiceFragment;
import com.zalneno.smw.ui.fragment.MyselfFragment;
import com.zalneno.smw.ui.fragment.PushListFragment;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.WatcherHolder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.otto.Subscribe;

import org.apache.cordova.CordovaPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面：底部五个频道标签（首页、政府办事、生活服务、账单支付、我），每个标签对应一个
 * AbsServiceFragment，频道信息来自 ChannelManager 存下的 sp_channel_name_new。
 * 标签页放在 main_content 中，其他页面压入覆盖其上的 fragment_container。
 */
public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";

	/** ChannelManager 载入频道后发出的消息 */
	private static final int CHANNELS_LOADED = -2222222;

	/** 当前显示的标签页，服务模块创建时取它作父 fragment */
	public AbsServiceFragment activeFragment;

	/** 绑定手机时输入的验证码和手机号，设置密码页读取 */
	public String vcode;
	public String bindphone;

	/** 标签页中内嵌 CordovaWebView 启动的页面返回时交给这个插件 */
	public CordovaPlugin activityResultCallback;
	/** 进程被回收后恢复时，待接收结果的插件类名 */
	public String initCallbackClass;

	/** 网页面板模块中用户打开过的地址，按服务 id 保存 */
	public Map<String, String> webUrlMap = new HashMap<String, String>();

	private ChannelInformation[] channels;
	private TabView[] tabViews;
	private AbsServiceFragment[] fragments;
	private int currentPage = 0;

	private int[] selectedBG;
	private int[] unselectedBG;
	private Bitmap[] selectedBitmaps;
	private Bitmap[] unselectedBitmaps;

	private LinearLayout tabBar;
	private ImageView caiqiImage;

	private final Gson gson = new Gson();

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHANNELS_LOADED) {
				applyNewChannels();
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("exit_application".equals(action)) {
				finish();
			} else if ("update_unread_count".equals(action)) {
				setSelfNotice(AccountsDbAdapter.getInstance(MainActivity.this).getAllUnreadCount());
			} else {
				// login_success_broadcast、user_login_success、user_status_success：用户状态变了
				refreshSelfFragmentData(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			initCallbackClass = savedInstanceState.getString("callbackClass");
		}
		ResourceHelper res = ResourceHelper.getInstance(this);
		setContentView(res.getLayoutId("activity_main"));
		tabBar = (LinearLayout) findViewById(res.getViewId("main_tab_bar"));
		caiqiImage = (ImageView) findViewById(res.getViewId("caiqi_image"));
		// 压入的页面覆盖标签页：有页面时收起标签页和标签栏
		final View tabs = findViewById(res.getViewId("main_content"));
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			int shown = getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE;
			tabs.setVisibility(shown);
			tabBar.setVisibility(shown);
		});

		String[] iconNames = { "main_tab_icon_1", "main_tab_icon_2", "main_tab_icon_3", "main_tab_icon_4", "main_tab_icon_5" };
		selectedBG = new int[iconNames.length];
		unselectedBG = new int[iconNames.length];
		for (int i = 0; i < iconNames.length; i++) {
			selectedBG[i] = res.getDrawableId(iconNames[i] + "_selected");
			unselectedBG[i] = res.getDrawableId(iconNames[i] + "_normal");
		}

		channels = readChannels();
		int count = channels != null ? Math.min(channels.length, TabView.Category.values().length)
				: TabView.Category.values().length;
		fragments = new AbsServiceFragment[count];
		selectedBitmaps = new Bitmap[count];
		unselectedBitmaps = new Bitmap[count];
		buildTabs(count);
		toTabView2(0);
		loadTabBitmaps();
		setSelfNotice(AccountsDbAdapter.getInstance(this).getAllUnreadCount());

		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success_broadcast");
		filter.addAction("user_login_success");
		filter.addAction("user_status_success");
		filter.addAction("exit_application");
		filter.addAction("update_unread_count");
		registerReceiver(receiver, filter);
		WatcherHolder.getWatcher().register(this);
		// 压入的页面全部退出后，返回键重新交给当前标签页
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					currentFragment = activeFragment;
				}
			}
		});

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 闪屏广告的链接（url、hometitle）在网页中打开；通知栏消息（msg_data）打开消息列表。
	 */
	private void handleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			intent.removeExtra("url");
			Intent web = new Intent(this, PluginActivity.class);
			web.putExtra("url", url);
			web.putExtra("title", intent.getStringExtra("hometitle"));
			web.putExtra("is_micro_topic", false);
			web.putExtra("display_top_bar", true);
			web.putExtra("is_hide_right", true);
			web.putExtra("is_hide_collect", true);
			web.putExtra("is_hide_comment", true);
			web.putExtra("shared_tag", false);
			startActivity(web);
		}
		NotificationModel model = (NotificationModel) intent.getSerializableExtra("msg_data");
		if (model != null) {
			intent.removeExtra("msg_data");
			Log.d(TAG, "open message list for " + model.getType());
			PushListFragment messages = new PushListFragment(activeFragment);
			messages.setTitleName("我的消息");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.addToBackStack(PushListFragment.class.getSimpleName());
			transaction.replace(ResourceHelper.getInstance(this).getViewId("fragment_container"), messages);
			transaction.commitAllowingStateLoss();
		}
	}

	private ChannelInformation[] readChannels() {
		String json = PrefsUtil.getString(this, "sp_channel_name_new");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return gson.fromJson(json, ChannelInformation[].class);
	}

	private void buildTabs(int count) {
		tabBar.removeAllViews();
		tabViews = new TabView[count];
		TabView.Category[] categories = TabView.Category.values();
		for (int i = 0; i < count; i++) {
			TabView tab = new TabView(this);
			tabBar.addView(tab.getView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tab.bindCategory(categories[i]);
			tabViews[i] = tab;
		}
	}

	/**
	 * 频道的 image1、image2 是后台配置的未选中、选中图标，下载到后替换本地图标。
	 */
	private void loadTabBitmaps() {
		if (channels == null) {
			return;
		}
		for (int i = 0; i < tabViews.length; i++) {
			loadTabBitmap(channels[i].image1, unselectedBitmaps, i);
			loadTabBitmap(channels[i].image2, selectedBitmaps, i);
		}
	}

	private void loadTabBitmap(String image, final Bitmap[] target, final int index) {
		if (TextUtils.isEmpty(image)) {
			return;
		}
		ImageLoader.getInstance().loadImage(ServerConfig.baseUrl + "image/get" + image, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (index < target.length && index < tabViews.length) {
					target[index] = bitmap;
					tabViews[index].updateIcon();
				}
			}
		});
	}

	private AbsServiceFragment createFragment(int index) {
		switch (TabView.Category.values()[index]) {
		case VOICE:
			return new MyVoiceFragment();
		case GOVERMENT:
			return new MyGovernmentFragment();
		case LIFE:
			return new MyLifeFragment();
		case PAYMENT:
			return new MyPaymentFragment();
		default:
			return new MyselfFragment();
		}
	}

	/**
	 * 显示第 index 个标签页：第一次显示时才创建，隐藏原来的页面。
	 */
	private void toTabView2(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (activeFragment != null && activeFragment != fragments[index]) {
			transaction.hide(activeFragment);
		}
		AbsServiceFragment fragment = fragments[index];
		currentPage = index;
		if (fragment == null) {
			fragment = createFragment(index);
			if (channels != null) {
				fragment.update(channels[index]);
			}
			fragments[index] = fragment;
			activeFragment = fragment;
			transaction.add(ResourceHelper.getInstance(this).getViewId("main_content"), fragment);
		} else {
			activeFragment = fragment;
			transaction.show(fragment);
		}
		currentFragment = fragment;
		transaction.commitAllowingStateLoss();
	}

	/**
	 * TabView 点击后调用，点击的标签已经换成选中样式。
	 */
	public void toTabView(int index) {
		if (index < 0 || index >= fragments.length || index == currentPage) {
			return;
		}
		toTabView2(index);
		for (TabView tab : tabViews) {
			tab.updateIcon();
		}
	}

	/**
	 * 从页面中切换标签（例如“全部服务”切到第 1 页），所有标签重新按选中状态着色。
	 */
	public void toPage(int page) {
		if (page < 0 || page >= fragments.length || page == currentPage) {
			return;
		}
		toTabView2(page);
		TabView.Category[] categories = TabView.Category.values();
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].bindCategory(categories[i]);
			tabViews[i].updateIcon();
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 标签图标数组的下标：频道有 tabCode（1 到 5）时按 tabCode 取图标，否则按标签位置。
	 */
	public int tabIndex(int index) {
		if (channels == null || index >= channels.length) {
			return index;
		}
		int code = channels[index].tabCode - 1;
		return code >= 0 && code < selectedBG.length ? code : index;
	}

	public ChannelInformation[] getChannels() {
		return channels;
	}

	public int[] getSelectedBG() {
		return selectedBG;
	}

	public int[] getUnselectedBG() {
		return unselectedBG;
	}

	public Bitmap[] getSelectedBitmaps() {
		return selectedBitmaps;
	}

	public Bitmap[] getUnselectedBitmaps() {
		return unselectedBitmaps;
	}

	public int getSelectedColor() {
		return Color.parseColor(AppConfig.themeColor);
	}

	public int getUnselectedColor() {
		return 0xff888888;
	}

	/**
	 * “我”标签上的未读消息红点。
	 */
	public void setSelfNotice(int count) {
		int me = TabView.Category.ME.ordinal();
		if (tabViews != null && me < tabViews.length) {
			tabViews[me].setRedBallVisible(count > 0);
		}
	}

	/**
	 * 切换城市后：已创建但不在显示的标签页丢掉，下次显示时按新城市重建；频道按新城市重新载入。
	 */
	public void changeNewCity() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null && fragments[i] != activeFragment) {
				transaction.remove(fragments[i]);
				fragments[i] = null;
			}
		}
		transaction.commitAllowingStateLoss();
		// ChannelManager 在进程内缓存频道且不分城市：先丢掉旧城市的，再按新城市重新请求（parseChannels 存入 sp_channel_name_new）
		ChannelManager.getInstance().forgetChannels();
		ChannelManager.getInstance().loadChannels(this, mHandler);
	}

	/**
	 * 新城市的频道载入后更新标签标题、图标和当前页的频道信息；没有新频道时保留原来的。
	 */
	private void applyNewChannels() {
		ChannelInformation[] newChannels = readChannels();
		if (newChannels == null || newChannels.length < tabViews.length) {
			return;
		}
		channels = newChannels;
		TabView.Category[] categories = TabView.Category.values();
		for (int i = 0; i < tabViews.length; i++) {
			selectedBitmaps[i] = null;
			unselectedBitmaps[i] = null;
			tabViews[i].bindCategory(categories[i]);
		}
		loadTabBitmaps();
		if (activeFragment != null) {
			activeFragment.update(channels[currentPage]);
		}
	}

	/**
	 * 登录、退出或个人资料变化后刷新“我”的页面；退出时清掉未读红点。
	 */
	public void refreshSelfFragmentData(boolean loggedIn) {
		setSelfNotice(loggedIn ? AccountsDbAdapter.getInstance(this).getAllUnreadCount() : 0);
		int me = TabView.Category.ME.ordinal();
		if (fragments != null && me < fragments.length && fragments[me] != null
				&& fragments[me].getActivity() != null) {
			fragments[me].requestServiceLayout();
		}
	}

	/**
	 * 首页彩旗图片：显示图片，点击在网页中打开对应地址。
	 */
	public void setCaiQiImageClick(final String url, String img, int pos) {
		if (caiqiImage == null) {
			return;
		}
		if (TextUtils.isEmpty(img)) {
			caiqiImage.setVisibility(View.GONE);
			return;
		}
		caiqiImage.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(ServerConfig.baseUrl + "image/get" + img, caiqiImage);
		caiqiImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(url)) {
					return;
				}
				Intent intent = new Intent(MainActivity.this, PluginActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("is_micro_topic", false);
				intent.putExtra("display_top_bar", true);
				intent.putExtra("is_hide_collect", true);
				intent.putExtra("is_hide_comment", true);
				intent.putExtra("shared_tag", false);
				startActivity(intent);
			}
		});
	}

	/**
	 * 个人资料页返回时（ServiceClickHandler 发出 onRefreshContent）刷新当前页的用户信息模块。
	 */
	@Subscribe
	public void onWatcherEvent(String event) {
		if ("onRefreshContent".equals(event) && activeFragment != null) {
			activeFragment.onRefreshContent();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 模块和内嵌网页用 Activity 启动页面，结果交给当前标签页分发
		if (activeFragment != null && (requestCode >> 16) == 0) {
			activeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (activityResultCallback != null) {
			outState.putString("callbackClass", activityResultCallback.getClass().getName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null
				&& currentFragment.onkeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		WatcherHolder.getWatcher().unregister(this);
		super.onDestroy();
	}
}
