/*
 * Shows question-and-answer channels as a row of tabs above a ViewPager. The tabs come from the
 * static mChannelList, while the pages come from QuestionFragmentCache. Without a title bar there
 * is one locally built channel; with one, the user's customised channel list is used. The right
 * button opens a publish form, or the login screen when nobody is signed in. The order button
 * opens the channel editor, and an OK result rebuilds the tabs and pages and reselects the
 * previous channel. Page selections, pauses and resumes are sent to the statistics proxy.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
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
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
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
import com.umeng.analytics.dplus.UMADplus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionListActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Passed to startActivityForResult in showOrderPager and checked again in onActivityResult.
	 */
	public static final int REQUEST_CODE = 100;
	private TextView mTopTitle;
	private Button mBtnBack;
	private Button mBtnOrder;
	private ViewPager mViewPager;	
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	/**
	 * Index of the tab whose underline is showing. It is used to hide that underline and to find
	 * the selected channel after reordering.
	 */
	private int mTabOldPosition;
	private ImageView rightImageButton = null;
	/**
	 * Static, so every instance shares it. onDestroy sets it to null, and requestChannels creates
	 * it again when it is null.
	 */
	public static List<ChannelItem> mChannelList;
	/**
	 * One fifth of the screen width, e.g. 216 px on a 1080 px screen, so five tabs fit across.
	 */
	private int mTabItemWidth;
	private boolean haveTitlebar= false;
	String titleName = "问答互助";//未指定标题名称，显示默认值"问答互助"
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before init(), because init looks every view up with
		// findViewById.
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutRes("citynews_main"));
		haveTitlebar = getIntent().getBooleanExtra("HAVE_TITLE_BAR",false);
		// The default title is replaced only by a non-empty TITLE_BAR_NAME extra.
		if(getIntent().getStringExtra("TITLE_BAR_NAME") !=null && !getIntent().getStringExtra("TITLE_BAR_NAME").isEmpty()){
			titleName = getIntent().getStringExtra("TITLE_BAR_NAME");
		}
		init();
	}
	

	
	private void init() {
		initImageLoader();
		mTabItemWidth = DeviceUtils.getScreenWidth(this) / 5;
		rightImageButton = (ImageView) findViewById(ResourceHelper.getInstance(this).getIdRes("right_imageButton"));
		mTopTitle = (TextView) findViewById(ResourceHelper.getInstance(this).getIdRes("top_title_tx"));
		mTopTitle.setText(titleName);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(ResourceHelper.getInstance(this).getIdRes("hsv_view"));//栏目
		mLinearLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getIdRes("hsv_content"));
		mViewPager = (ViewPager) findViewById(ResourceHelper.getInstance(this).getIdRes("pager"));
		mBtnBack = (Button) findViewById(ResourceHelper.getInstance(this).getIdRes("btn_back"));
		mBtnOrder = (Button) findViewById(ResourceHelper.getInstance(this).getIdRes("btn_order"));
		View topBar = findViewById(ResourceHelper.getInstance(this).getIdRes("top_title_bar_rl"));
		View view1 = findViewById(ResourceHelper.getInstance(this).getIdRes("view1"));
		mBtnBack.setOnClickListener(this);
		mBtnOrder.setOnClickListener(this);
		rightImageButton.setVisibility(View.VISIBLE);
		rightImageButton.setOnClickListener(this);
		if(haveTitlebar){
			topBar.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
		}else{
			topBar.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		if (rightImageButton != null) {
			rightImageButton.setVisibility(View.VISIBLE);
		}
		// 压入的页面（发布表单）覆盖问答列表：有页面时收起列表
		final View page = findViewById(ResourceHelper.getInstance(this).getIdRes("question_list_page"));
		// While any fragment is on the back stack (the publish form), the list page is hidden; it
		// shows again once the stack is empty.
		getSupportFragmentManager().addOnBackStackChangedListener(() ->
				page.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE));
		requestChannels();
	}
	/**
	 * 加载栏目列表
	 */
	private void requestChannels() {
		if(mChannelList == null)
			mChannelList = new ArrayList<ChannelItem>();
		List<ChannelItem> curChannelList = ContentCustomizedFragment.getChannelList(this,false);
		// The list is cleared and refilled, not replaced, because other code reads the same static
		// instance.
		mChannelList.clear();
		if(!haveTitlebar){
			// Without a title bar there is a single fixed channel, whose name is the saved city
			// code followed by "_myvoice".
			ChannelItem item = new ChannelItem();
			item.channelId = "55555";
			item.channelName =PrefsUtil.getString(this, "selected_city_code")+"_myvoice";
			item.channelTitle = "问答";
			item.order = "1";
			mChannelList.add(item);			
		}else{
			mChannelList.addAll(curChannelList);
		}
		initNav();
	}

	private void initNav() {
		for (int index=0;index<mChannelList.size();index++) {
			// Only the first tab starts with its underline shown, to match setCurrentItem(0) in
			// initViewPager.
			boolean isSelect = index == 0;
			addTabView(mChannelList.get(index),isSelect,index);
		}
		initViewPager();
	}
	
	private void initViewPager() {
		// Pages come from the fragment cache, not from mChannelList. onPageSelected uses the page
		// position to index both mChannelList and the tab row, so there must be no more pages than
		// channels.
		List<Fragment> mListViews = com.zalneno.smw.ui.fragment.QuestionFragmentCache.getAllFragments();
		ChannelPagerAdapter mChannelPagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), mListViews);
		mViewPager.setAdapter(mChannelPagerAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());	
		mViewPager.setCurrentItem(0);
	}

	private void addTabView(final ChannelItem channel,boolean isShowLine,int index) {
		// Each tab is inflated without a parent and added with a width of a fifth of the screen.
		// Its index is stored as the tag for onClick.
		final RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(ResourceHelper.getInstance(this).getLayoutRes("tab_main_item"), null);
		TextView tabName = (TextView) view.findViewById(ResourceHelper.getInstance(this).getIdRes("tabname"));
		tabName.setText(channel.channelTitle);
		View line = view.findViewById(ResourceHelper.getInstance(this).getIdRes("tab_line"));
		if(isShowLine){
			line.setVisibility(View.VISIBLE);
		}
		mLinearLayout.addView(view, DeviceUtils.getScreenWidth(this)/5,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setOnClickListener(this);
		view.setTag(index);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceHelper.getInstance(this).getIdRes("btn_back")) {
			finish();
		}else if (view.getId() == ResourceHelper.getInstance(this).getIdRes("tabroot")) {
			// A tab click is recognised by the id tabroot; its Integer tag, set in addTabView, is
			// the page index.
			mViewPager.setCurrentItem((Integer)view.getTag());
		}else if (view.getId() == ResourceHelper.getInstance(this).getIdRes("btn_order")) {
			showOrderPager();
		}else if(view.getId() == ResourceHelper.getInstance(this).getIdRes("right_imageButton")){
			publishQuestion();
		}
	}
	
	private void publishQuestion(){
		UserModel userinfo = AccountsDbAdapter.getInstance(this).getActiveProfile();
		if (userinfo == null) {
			toLoginPage();
		}else{
			toVoicePublicView();
		}
	}
	
	private void toLoginPage() {
		Intent intent = new Intent(QuestionListActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	
	private void toVoicePublicView() {
		VoicePublicFragment voicePubFragment = VoicePublicFragment.getInstance();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The form is put on the back stack, so back pops it and the back-stack listener shows the
		// list again.
		transaction.addToBackStack("VoiceFragment");
		transaction.replace(ResourceHelper.getInstance(this).getIdRes("fragment_container"), voicePubFragment);
		transaction.commitAllowingStateLoss();
	}
	
	private  void showOrderPager() {
		Intent intent = new Intent(this, ContentCustomizedActivty.class);
		intent.putExtra("__NEWS_",false);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK returns at once, leaving tabs and pages as they were.
		if(resultCode != Activity.RESULT_OK)
			return;
		if (requestCode==REQUEST_CODE) {
			mLinearLayout.removeAllViews();
			
			ChannelItem currentItem = null;
			// Remembers the selected channel by mTabOldPosition before the list is cleared and
			// rebuilt.
			if (mChannelList!=null && mChannelList.size()>0) {
				currentItem = mChannelList.get(mTabOldPosition);
			}
			mChannelList.clear();
			List<ChannelItem> tempAllChannelList = ContentCustomizedFragment.getChannelList(this,false);			
			mChannelList.addAll(tempAllChannelList);
			// If the old channel is gone, the last tab is selected. For example, old [A,B,C] with
			// B selected and new [C,B,D,E] gives index 1; without B it gives 3, and an empty list
			// gives -1.
			int currentPosition = mChannelList.size()-1;
			
			for(int index=0;index<mChannelList.size();index++){
				final ChannelItem item = mChannelList.get(index);	
				boolean isSelect = false;
				// Channels are matched by channelId, ignoring case, because the new list may be in
				// a different order.
				if (currentItem != null && currentItem.channelId.equalsIgnoreCase(item.channelId)) {
					currentPosition = index;
					isSelect = true;
				}
				addTabView(item,isSelect,index);
			}

			ChannelPagerAdapter mChannelPagerAdapter = (ChannelPagerAdapter) mViewPager.getAdapter();
			// Because getItemPosition returns POSITION_NONE, notifyDataSetChanged inside
			// setFragments rebuilds every page from the new list.
			mChannelPagerAdapter.setFragments(com.zalneno.smw.ui.fragment.QuestionFragmentCache.getAllFragments());
			mViewPager.setCurrentItem(currentPosition);
			
			final int position = currentPosition;
			// Posting runs the scroll after the current callback finishes, after the re-added tabs
			// have had a chance to be laid out.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mHorizontalScrollView.smoothScrollTo((position-1)*mTabItemWidth, 0);
				}
				
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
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
			// Scrolls so the selected tab sits second from the left. For position 3 with 216 px
			// tabs the target is 432; for position 0 it is -216, which the scroll view clamps to
			// 0.
			mHorizontalScrollView.smoothScrollTo((position-1)*mTabItemWidth, 0);
			View tabRootView = mLinearLayout.getChildAt(position);
			View tab_line = tabRootView.findViewById(ResourceHelper.getInstance(QuestionListActivity.this).getIdRes("tab_line"));
			if (tab_line != null) {
				tab_line.setVisibility(View.VISIBLE);
			}

			View oldTabRootView = mLinearLayout.getChildAt(mTabOldPosition);
			// The old underline is hidden only when the selection really moved; otherwise the one
			// just shown would be hidden again.
			if (oldTabRootView!=null && mTabOldPosition!=position) {
				View old_tab_line = oldTabRootView.findViewById(ResourceHelper.getInstance(QuestionListActivity.this).getIdRes("tab_line"));
				if (old_tab_line != null) {
					old_tab_line.setVisibility(View.INVISIBLE);
				}
			}
			mTabOldPosition = position;
			
			String cityCode = PrefsUtil.getString(QuestionListActivity.this, "selected_city_code");
			UserModel um = AccountsDbAdapter.getInstance(QuestionListActivity.this).getActiveProfile();
			String userId = um != null ? um.getmUserid() : "";
			// Records the tap with the channel's title, the city code, the app version and the
			// user id, which is empty when nobody is signed in.
			StatisticProxy.getInstance().onEvent(
					QuestionListActivity.this, "m0102",
					cityCode, DeviceUtils.getAppVersionName(QuestionListActivity.this),
					"clk_news_qu", mChannelList.get(position).channelTitle, "", userId);
		}
	}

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
		
		/* (non-Javadoc)
		 * @see android.support.v4.app.FragmentPagerAdapter#instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
		public void setFragments(List<Fragment> fragments) {
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter tags pages by item id. An identity hash gives each fragment
			// instance its own tag, so a new fragment at an old position is not mistaken for the
			// cached one.
			return System.identityHashCode(fragments.get(position));
		}


		@Override
		public int getItemPosition(Object object){
		      // Reporting every item as gone makes each notifyDataSetChanged destroy and re-create
		      // all pages.
		      return POSITION_NONE;
		    }
	}

	/**
	 * 初始化 ImageLoad
	 */
	private void initImageLoader() {
		// Images are cached under smwy/cache_images in the app's own cache directory. The loader
		// runs newest requests first (LIFO), below normal thread priority.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "smwy/cache_images");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir)).build();
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static list and the fragment cache makes the next instance rebuild both
		// from scratch.
		mChannelList = null;
		com.zalneno.smw.ui.fragment.QuestionFragmentCache.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A page view is recorded on both pause and resume, each with the current time.
		addUmsAgent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		addUmsAgent();
		//友盟自定义事件
		UMADplus.track(this, "频道_我", CommonParams.getCommonParams(this));
	}
	
	private void addUmsAgent(){
		UserModel um = AccountsDbAdapter.getInstance(this).getActiveProfile();
		String userId = um != null ? um.getmUserid() : "";
		String cityCode = PrefsUtil.getString(this, "selected_city_code");
		Long timestamp = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(this, "m0102",
				cityCode, DeviceUtils.getAppVersionName(this),
				"", userId, "我的声音_问答", "QuestionListActivity", timestamp);
	}
}
