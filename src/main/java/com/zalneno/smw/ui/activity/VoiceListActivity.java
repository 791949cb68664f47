/*
 * Shows a strip of channel tabs over a ViewPager of channel pages and keeps the two in step.
 * onCreate reads the intent extras, then init sets up the image loader and binds the views. Next
 * it builds the channel list: one fixed channel when there is no title bar, otherwise either the
 * notice channels or the customized channel list. It then adds one tab per channel, except when
 * there is exactly one, and fills the pager with fragments from VoiceFragmentCache. When the
 * customization screen returns with request 100 and RESULT_OK, the tabs and pages are rebuilt and
 * the previously selected channel is kept where possible. The static channel list points at this
 * instance's list while it is resumed, and page views are logged on pause and resume.
 */
package com.zalneno.smw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.ui.fragment.VoiceFragmentCache;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceListActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Intent extra keys read in onCreate; the boolean flags default to false when the extra is
	 * absent.
	 */
	public static final String HAVE_TITLE_BAR = "HAVE_TITLE_BAR";
	public static final String TITLE_BAR_NAME = "TITLE_BAR_NAME";
	public static final String FROM_NOTICE = "FROM_NOTICE";

	private Button mBtnBack;
	private Button mBtnOrder;
	private TextView mTopTitle;
	private ImageView rightImageButton = null;
	private ViewPager mViewPager;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private View titlebar;
	/**
	 * One fifth of the screen width, used to scroll the strip so the selected tab sits second from
	 * the left; for example, a 1080 px screen gives 216, and selecting position 3 scrolls to x =
	 * 432.
	 */
	private int mTabItemWidth;
	/**
	 * Static, so it is shared across instances. It is set to null in onDestroy when it still holds
	 * this instance's list.
	 */
	public static List<ChannelItem> mChannelList;
	/**
	 * The list this instance created, kept so onResume can point the static field back at it and
	 * onDestroy can tell whether the static field still holds it.
	 */
	private List<ChannelItem> mOwnChannelList;
	/**
	 * Index of the tab whose underline is showing; onPageSelected updates it and onActivityResult
	 * reads it to find the channel that was selected before customizing.
	 */
	private int mTabOldPosition;

	private boolean fromNotice = false;

	String titleName = "城市头条"; // 默认标题

	private boolean haveTitlebar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayout(
				"citynews_main"));
		haveTitlebar = getIntent().getBooleanExtra(HAVE_TITLE_BAR, false);

		// The default title is replaced only when the extra is present and non-empty.
		if (getIntent().getStringExtra(TITLE_BAR_NAME) != null
				&& !getIntent().getStringExtra(TITLE_BAR_NAME).isEmpty()) {
			titleName = getIntent().getStringExtra(TITLE_BAR_NAME);
		}

		fromNotice = getIntent().getBooleanExtra(FROM_NOTICE, false);
		// Must run after the extras are read, because requestChannels and addTabView branch on
		// haveTitlebar and fromNotice.
		init();
	}

	private void init() {

		initImageLoader();

		mTabItemWidth = DeviceUtils.getScreenWidth(this) / 5;

		// 界面布局控件绑定
		rightImageButton = (ImageView) findViewById(ResourceHelper.getInstance(this)
				.getId("right_imageButton"));
		mTopTitle = (TextView) findViewById(ResourceHelper.getInstance(this).getId(
				"top_title_tx"));
		mTopTitle.setText(titleName);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(ResourceHelper.getInstance(this).getId(
				"hsv_view"));
		mLinearLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getId(
				"hsv_content"));
		mViewPager = (ViewPager) findViewById(ResourceHelper.getInstance(this).getId("pager"));
		mBtnBack = (Button) findViewById(ResourceHelper.getInstance(this).getId("btn_back"));
		mBtnOrder = (Button) findViewById(ResourceHelper.getInstance(this).getId("btn_order"));

		titlebar = findViewById(ResourceHelper.getInstance(this).getId("top_title_bar_rl"));
		View view = findViewById(ResourceHelper.getInstance(this).getId("view1"));

		mBtnBack.setOnClickListener(this);
		mBtnOrder.setOnClickListener(this);

		// The title bar and view1 are always shown or hidden together.
		if (haveTitlebar) {
			titlebar.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			titlebar.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		if (rightImageButton != null) {
			((View) rightImageButton.getParent()).setVisibility(View.INVISIBLE); // with its word 发布
		}

		requestChannels();
	}

	/** 请求频道数据 */
	private void requestChannels() {

		// A fresh list is created on each call, and both fields refer to this same object, so the
		// later clear and addAll calls change what the static field exposes.
		mChannelList = new ArrayList<ChannelItem>();
		mOwnChannelList = mChannelList;

		final List<ChannelItem> chlist = ContentCustomizedFragment
				.getChannelList(this, true);

		mChannelList.clear();
		// Without a title bar there is a single synthetic channel whose name is the stored city
		// code followed by "_myvoice"; for example, code "x1" gives "x1_myvoice".
		if (!haveTitlebar) {
			ChannelItem item = new ChannelItem();
			item.channelId = "12";
			item.channelName = PrefsUtil.getString(this,
					"selected_city_code")
					+ "_myvoice";
			item.channelTitle = titleName;
			item.order = "1";
			mChannelList.add(item);
		} else {
			if (fromNotice) {
				List<ChannelItem> list = ContentCustomizedFragment
						.getNoticeChannelList(this);
				mChannelList.addAll(list);
				// In notice mode the order button is hidden, so customization cannot be opened
				// from here.
				mBtnOrder.setVisibility(View.GONE);
			} else {
				mChannelList.addAll(chlist);
			}

		}
		initNav();
	}

	/** 初始化导航栏 */
	private void initNav() {

		// With exactly one channel, no tabs are added, the title bar is hidden and the title is
		// taken from that channel; with zero channels the loop adds nothing.
		if (mChannelList.size() == 1) {
			mTopTitle.setText(mChannelList.get(0).channelTitle);
			titlebar.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < mChannelList.size(); i++) {
				addTabView(mChannelList.get(i), i == 0, i);
			}
		}

		initViewPager();
	}

	private void initViewPager() {
		// Pages come from VoiceFragmentCache, not from mChannelList, while onPageSelected indexes
		// both the tab strip and mChannelList by page position.
		ChannelPagerAdapter adapter = new ChannelPagerAdapter(
				getSupportFragmentManager(),
				VoiceFragmentCache.getAllFragments());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mViewPager.setCurrentItem(0);
	}

	/** 添加导航栏 */
	private void addTabView(ChannelItem item, boolean select, int position) {
		// Inflated without a parent; the size is given explicitly in addView below.
		final RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(
				this).inflate(ResourceHelper.getInstance(this).getLayout("tab_main_item"),
				null);

		TextView tabname = (TextView) tabView.findViewById(ResourceHelper.getInstance(
				this).getId("tabname"));
		tabname.setText(item.channelTitle);
		View v = tabView.findViewById(ResourceHelper.getInstance(this).getId("tab_line"));

		// Only the selected tab's underline is made visible here; the others keep whatever
		// visibility the layout gives them.
		if (select) {
			v.setVisibility(View.VISIBLE);
		}

		int width = DeviceUtils.getScreenWidth(this) / 5;

		// In notice mode with 1 to 4 channels, the tabs split the full width; for example, 1080 px
		// with 3 channels gives 360 each. Otherwise each tab is one fifth of the screen.
		if (fromNotice) {
			if (mChannelList != null && mChannelList.size() > 0
					&& mChannelList.size() < 5) {
				width = DeviceUtils.getScreenWidth(this) / mChannelList
						.size();
			}
		}

		mLinearLayout.addView(tabView, width, LinearLayout.LayoutParams.MATCH_PARENT);
		tabView.setOnClickListener(this);
		// The tab's index is stored as its tag and read back in onClick to select the matching
		// page.
		tabView.setTag(position);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getInstance(this).getId("btn_back")) {
			finish();
		} else if (v.getId() == ResourceHelper.getInstance(this).getId("tabroot")) {
			// Tab clicks are recognised by the id "tabroot", which the inflated tab layout's root
			// must carry.
			int pos = (Integer) v.getTag();
			mViewPager.setCurrentItem(pos);
		} else if (v.getId() == ResourceHelper.getInstance(this).getId("btn_order")) {
			showOrderPager();
		}
	}

	private void showOrderPager() {
		Intent i = new Intent(this, ContentCustomizedActivty.class);
		i.putExtra("__NEWS_", true);

		// Request code 100 is the one onActivityResult acts on.
		startActivityForResult(i, 100);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Any result other than RESULT_OK returns at once, without reaching the super call at the
		// end.
		if (resultCode == RESULT_OK) {
		} else {
			return;
		}

		if (requestCode == 100) {
			mLinearLayout.removeAllViews();
			ChannelItem oldChann = null;
			int oldChannSelect = -1;
			if (mChannelList != null && mChannelList.size() > 0) {
				// The old selection is read from mTabOldPosition before the list is cleared,
				// because clearing would lose it.
				oldChann = mChannelList.get(mTabOldPosition);
			}
			mChannelList.clear();

			final List<ChannelItem> chlist = ContentCustomizedFragment
					.getChannelList(this, true);

			mChannelList.addAll(chlist);
			// Defaults to the last tab when the old channel is not found; with an empty list this
			// stays -1.
			oldChannSelect = mChannelList.size() - 1;
			for (int i = 0; i < mChannelList.size(); ++i) {
				ChannelItem item = mChannelList.get(i);

				boolean select = false;
				// Channels are matched by name, ignoring case; if several match, the last one wins
				// both the underline and the selection.
				if (oldChann != null
						&& oldChann.channelName.equalsIgnoreCase(
								item.channelName)) {
					select = true;
					oldChannSelect = i;
				}
				addTabView(item, select, i);
			}
			((ChannelPagerAdapter) mViewPager.getAdapter())
					.updateFragments(VoiceFragmentCache.getAllFragments());
			mViewPager.setCurrentItem(oldChannSelect);

			final int a = oldChannSelect;

			// The scroll is posted so it runs on a later message-loop turn, after the new tab
			// views are in place; for example, selection 4 with 216 px tabs scrolls to 648.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mHorizontalScrollView.smoothScrollTo((a - 1)
							* mTabItemWidth, 0);
				}
			});

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Feeds a fixed list of already-built fragments to the pager, and the list can be replaced
	 * wholesale.
	 */
	private class ChannelPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public ChannelPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter tags its fragments by item id, so using the fragment's hash
			// means a different fragment at the same position is not mistaken for the old one.
			return fragments.get(position).hashCode();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		public void updateFragments(List<Fragment> fragments) {
			this.fragments = fragments;
			this.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes every existing page count as removed on notifyDataSetChanged, which forces a
			// full rebuild.
			return POSITION_NONE;
		}

	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Keeps the selected tab second from the left; position 0 gives a negative x, which
			// the scroll view clamps to 0.
			mHorizontalScrollView.smoothScrollTo((position - 1) * mTabItemWidth, 0);
			View view = mLinearLayout.getChildAt(position).findViewById(
					ResourceHelper.getInstance(VoiceListActivity.this).getId("tab_line"));

			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}

			View oldView = mLinearLayout.getChildAt(mTabOldPosition);
			// The old underline is hidden only when the selection has actually moved, so
			// reselecting the same tab leaves it shown.
			if (oldView != null && mTabOldPosition != position) {
				View v = oldView.findViewById(ResourceHelper.getInstance(VoiceListActivity.this).getId(
						"tab_line"));
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
				}
			}

			mTabOldPosition = position;

			String cityId = PrefsUtil.getString(VoiceListActivity.this,
					"selected_city_code");
			UserModel user =  AccountsDbAdapter.getInstance(VoiceListActivity.this)
							.getActiveProfile();
			// When there is no active profile the user id is an empty string; the event records
			// the selected channel's title.
			String userid = (user != null)?user.getmUserid():"";
			StatisticProxy.getInstance().onEvent(VoiceListActivity.this, "m0101", cityId,
					DeviceUtils.getAppVersionName(VoiceListActivity.this), "clk_news_cata", mChannelList.get(position).channelTitle, "", userid);
		}
	}

	private void initImageLoader() {
		// Cached images go under "smwy/cache_images" in the app's own cache directory; tasks run
		// last-in-first-out at below-normal thread priority.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "smwy/cache_images");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir)).build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onDestroy() {
		// The static list is cleared only if no other instance has claimed it since this one
		// resumed.
		if (mChannelList == mOwnChannelList) {
			mChannelList = null;
		}
		VoiceFragmentCache.clearCache();
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
	   super.onPause();	  
	   addUmsAgent();
	}
	
	@Override
	protected void onResume() {
	   // Reclaims the static field before super.onResume, so code reading it while this screen is
	   // in front sees this activity's channels.
	   mChannelList = mOwnChannelList;
	   super.onResume();	 
	   addUmsAgent();
	}

	
	private void addUmsAgent() {
		// Logs a page view stamped with the current time, using an empty user id when no profile
		// is active.
		String userid = "";
		UserModel user =  AccountsDbAdapter.getInstance(VoiceListActivity.this)
				.getActiveProfile();
		if(user == null){
			userid = "";
		}else{
			userid = user.getmUserid();
		}
		String cityId = PrefsUtil.getString(VoiceListActivity.this,
					"selected_city_code");
		Long receiveTime = System.currentTimeMillis();
	    StatisticProxy.getInstance().onPageViews(VoiceListActivity.this, "m0101", cityId, DeviceUtils.getAppVersionName(VoiceListActivity.this), "", userid, "我的声音_资讯", "VoiceListActivity", receiveTime);
	}
}
