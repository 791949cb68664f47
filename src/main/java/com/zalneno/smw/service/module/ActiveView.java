/*
 * Builds and drives a tabbed panel: a horizontally scrolling strip of equal-width tab headers
 * above a ViewPager, plus a title bar, badge icon, publish button and an empty-data panel.
 * initViews binds the child views once, from either the inflated layout or a supplied root.
 * setTabs then rebuilds the headers and installs a page listener, and setAdapter attaches the
 * pages and jumps to the remembered tab. Tab clicks and swipes both end in onPageSelected, which
 * moves the underline, records currentTab, shows or hides the empty panel from the adapter's load
 * state and reports a statistics event.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.adapter.ActiveAdapter;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as the click listener of every tab header, so a header's view id doubles as its page index.
 */
public class ActiveView implements View.OnClickListener {

	public int getRowCount() {
		return rowCount;
	}

	View rootView;// 总体view
	Context context;

	HorizontalScrollView tabScroll;
	LinearLayout tabContainer;
	View cagerateBar;// 类别和微情景条
	ViewPager viewPager;
	View noMoreDataPanel;
	ImageView noMoreDataImage;
	TextView noMoreDataText;
	/** 标题栏 */
	LinearLayout itemContainer;// 标题容器
	TextView titleView;// 显示文字
	ImageView iconView;// 显示徽章
	LinearLayout moreServiceContainer = null;// 更多服务
	TextView moreServiceTitle = null; // 更多服务的文字

	ImageButton orderButton;
	View questionLayout;
	DisplayImageOptions imageOptions;
	/**
	 * Pixel width of each tab header, computed in setTabs and reused by the page listener to
	 * scroll the strip.
	 */
	int tabWidth;
	/**
	 * Selected tab index; starts at 0, survives later setTabs calls (clamped to the new count) and
	 * is applied to the pager by setAdapter.
	 */
	int currentTab;
	/**
	 * Starts at 3, so setRowCount(3) does nothing and the container keeps its layout height.
	 */
	int rowCount = 3;// 默认最多显示的行数

	/**
	 * 我也来一发
	 */
	ImageView publishIcon;

	/**
	 * Inflates the layout without a parent; the caller must attach getRootView() itself.
	 */
	public ActiveView(Context context) {
		this.context = context;
		rootView = View.inflate(context,
				ResourceHelper.getInstance(context).getLayoutId("active_view"),
				null);
		initViews();
	}

	/**
	 * Wraps an already inflated tree and takes the context from it.
	 */
	public ActiveView(View root) {
		this.rootView = root;
		context = root.getContext();
		initViews();
	}

	/**
	 * Shared by all instances: built once and then reused, so its pixel size follows the density
	 * of the first context that asked for it.
	 */
	private static Bitmap placeholderBitmap;

	/**
	 * Draws the publish drawable into a 26dp square with red, green and blue each multiplied by
	 * 51/255 (0.2) and alpha unchanged, e.g. a white pixel of 255 becomes 51. The decoded source
	 * is recycled after drawing, and only the cached result is returned.
	 */
	public static Bitmap createPublishIcon(Context context) {
		Paint paint;
		ColorMatrix cm;
		if (placeholderBitmap == null) {
			int size = DeviceUtils.dip2px(context, 26f);
			placeholderBitmap = Bitmap.createBitmap(size, size,
					Bitmap.Config.ARGB_8888);
			paint = new Paint();
			paint.setAntiAlias(true);
			cm = new ColorMatrix();
			cm.setScale(51f / 255f, 51f / 255f, 51f / 255f, 1f);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			Rect rect = new Rect(0, 0, size, size);
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
					ResourceHelper
							.getInstance(context).getDrawableId("icon_publish"));
			Canvas canvas = new Canvas(placeholderBitmap);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// A null source rect draws the whole decoded image, scaled to fill the square.
			canvas.drawBitmap(bm, null, rect, paint);
			bm.recycle();
		}
		return placeholderBitmap;
	}

	public Context getContext() {
		return context;
	}

	private void initViews() {
		// Empty or failed icon URLs show the configured default service icon; images are cached in
		// memory and on disk and decoded as RGB_565.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(
				ResourceHelper.getInstance(context).getDrawableId(
						AppConfig.defaultServiceIconKey))
		.showImageOnFail(
				ResourceHelper.getInstance(context).getDrawableId(
						AppConfig.defaultServiceIconKey))
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ResourceHelper res = ResourceHelper.getInstance(context);
		// containerFrame is the view that setRowCount resizes.
		containerFrame = rootView.findViewById(res.getViewId("fl_container"));
		tabScroll = (HorizontalScrollView) rootView.findViewById(res
				.getViewId("hsv_view"));
		tabContainer = (LinearLayout) rootView.findViewById(res
				.getViewId("hsv_content"));

		viewPager = (ViewPager) rootView.findViewById(res.getViewId("pager"));

		itemContainer = (LinearLayout) rootView.findViewById(res
				.getViewId("item_content_layout"));
		titleView = (TextView) rootView.findViewById(res.getViewId("tv_title"));

		moreServiceContainer = (LinearLayout) this.rootView.findViewById(ResourceHelper
				.getInstance(context).getViewId("iv_more_service"));
		
		moreServiceTitle = (TextView) this.rootView.findViewById(ResourceHelper
				.getInstance(context).getViewId("iv_more_service_title"));
		// Only the ZHANGJIAGANG city shows the more-service title; for other cities it keeps the
		// visibility set in the layout.
		if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG)
		{
			moreServiceTitle.setVisibility(View.VISIBLE);
		}

		cagerateBar = rootView.findViewById(res.getViewId("ll_cagerate_bar"));
		iconView = (ImageView) rootView.findViewById(ResourceHelper
				.getInstance(context).getViewId("tv_icon"));

		orderButton = (ImageButton) rootView
				.findViewById(res.getViewId("btn_order"));
		questionLayout = rootView.findViewById(res
				.getViewId("rl_question"));
		// 我也来一发
		publishIcon = (ImageView) rootView.findViewById(res
				.getViewId("iv_publish"));
		TextView liveWordsTextView = (TextView) rootView
				.findViewById(res.getViewId("tv_middle"));
		// WEIHAI and RUSHAN get one label, FUZHOU another, and every other city keeps this
		// default.
		String postNews = "我也来一发";
		if (AppConfig.city == AppConfig.CITYLIST.WEIHAI
				|| AppConfig.city == AppConfig.CITYLIST.RUSHAN)
		{
			postNews = "我也来发表";
		}
		else if (AppConfig.city == AppConfig.CITYLIST.FUZHOU)
		{
			postNews = "我要提问";
		}
		liveWordsTextView.setText(postNews);

		publishIcon.setImageBitmap(createPublishIcon(context));
		// 无后续数据padel
		noMoreDataImage = (ImageView) rootView.findViewById(res
				.getViewId("no_more_data_img"));
		noMoreDataText = (TextView) rootView.findViewById(res
				.getViewId("no_more_data_tv"));
		noMoreDataPanel = rootView.findViewById(res
				.getViewId("no_more_data_panel"));
		noMoreDataImage.setAlpha(0.7f);

	}

	View containerFrame;// 服务容器view

	/**
	 * Ignores zero, negative and unchanged values. Otherwise the height is 67dp per row, e.g. 4
	 * rows gives dip2px(268), followed by a layout pass.
	 */
	public void setRowCount(int rowCount) {
		if (rowCount > 0 && this.rowCount != rowCount) {
			this.rowCount = rowCount;
			containerFrame.getLayoutParams().height = DeviceUtils.dip2px(context,
					67 * rowCount);
			containerFrame.requestLayout();
		}
	}

	public LinearLayout getMoreServiceContainer() {
		return moreServiceContainer;
	}

	public ImageButton getOrderButton() {
		return orderButton;
	}

	public View getQuestionLayout() {
		return questionLayout;
	}

	/** 隐藏微情景条 */
	public void hideCagerateBar() {
		cagerateBar.setVisibility(View.GONE);
	}

	/** 顶部logo图标 */
	public void loadIcon(String imageUrl) {
		// A null or empty path hides the badge. A path is appended right after "image/get" with no
		// separator added, so "/a.png" yields baseUrl + "image/get/a.png".
		if (imageUrl == null || imageUrl.isEmpty()) {
			iconView.setVisibility(View.GONE);
			return;
		}
		String url = ServerConfig.baseUrl + "image/get" + imageUrl;
		iconView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(url, iconView, imageOptions);
	}

	/**
	 * 
	 * @param tabTitles
	 *            标题
	 * @param itemsPerPage
	 *            一屏显示的标题个数
	 * @param totalItems
	 *            个数
	 * @param requestCode
	 *            请求code
	 * 
	 */
	public void setTabs(String[] tabTitles, int itemsPerPage, int totalItems,
			int requestCode) {
		// Screen width less 15dp on each side, divided by itemsPerPage with integer division. On a
		// 1080px screen at density 3: (1080 - 90) / 4 = 247px. itemsPerPage must be non-zero.
		tabWidth = (DeviceUtils.getScreenWidth(context) - DeviceUtils
				.dip2px(context, 15 * 2))
				/ itemsPerPage;
		// 判断用户是否登录
		boolean isLogin = AccountsDbAdapter.getInstance(context).getActiveProfile() == null ? false
				: true;
		// Keeps a remembered index from pointing past the end of a shorter tab list.
		if (currentTab > tabTitles.length - 1) {
			currentTab = tabTitles.length - 1;
		}
		final boolean isLogined = isLogin;

		// 添加对左右滑动的监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// 一个页面被选中时调用
			@Override
			public void onPageSelected(int position) {
				// Puts the selected header one tab width from the left edge so its left neighbour
				// stays visible. For position 0 the target is negative, and the scroll view clamps
				// it to 0.
				int left = (position - 1) * tabWidth;
				tabScroll.smoothScrollTo(left, 0);
				// 显示当前标题的下划线
				View tab = tabContainer.getChildAt(position);
				View line = tab.findViewById(ResourceHelper.getInstance(context).getViewId(
						"tab_line"));
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}

				// 当原来被选中的不是当前的标题时，隐藏其下划线
				View oldTab = tabContainer.getChildAt(currentTab);
				if (oldTab != null && currentTab != position) {
					View oldLine = oldTab.findViewById(ResourceHelper.getInstance(context)
							.getViewId("tab_line"));
					if (oldLine != null) {
						oldLine.setVisibility(View.INVISIBLE);
					}
				}
				// 保存被选中的那个标题栏的位置，currentTab：当前的Tab
				currentTab = position;
				// 根据加载状态显示无数据提示
				ActiveAdapter adapter = (ActiveAdapter) viewPager.getAdapter();
				// A page that has not been queried yet keeps the empty panel hidden, so it only
				// appears after a query returns no items.
				if (!adapter.isLoaded(position)) {
					// 未查询的处理
					setNoMoreDataVisible(false);
				} else {
					// 查询过，暂无数据显示相应文字
					setNoMoreDataVisible(adapter.getChildCount(position) == 0);
				}
				// For logged-in users on non-news adapters, this replaces any text set by
				// setNoMoreData, with separate wording for the first tab.
				if (!adapter.isNews && isLogined) {
					String text = "空空一片啊，赶紧来开荒吧...";
					if (position == 0) {
						text = "有困惑别憋着，让大家来帮你";
					}
					noMoreDataText.setText(text);
				}

				// 统计分类切换事件
				String cityCode = PrefsUtil.getString(context,
						"selected_city_code");
				UserModel user_iModel = AccountsDbAdapter.getInstance(context)
						.getActiveProfile();
				String user_id = "";
				if (user_iModel != null) {
					user_id = user_iModel.getmUserid();
				}
				String ON_CATA_CLK_SUBTYPE = "m0102";
				String ON_CATA_CLK_GAIN_LABEL_BTNNAME = "clk_qu";
				if (adapter.isNews) {
					ON_CATA_CLK_SUBTYPE = "m0101";
					ON_CATA_CLK_GAIN_LABEL_BTNNAME = "clk_news_cata";
				}
				String ON_CATA_CLK_GAIN_LABEL_CATANAME = DeviceUtils
						.encodeText(adapter.getItem(position).channelTitle);
				String ON_CATA_CLK_GAIN_LABEL_ID = "";
				StatisticProxy.getInstance().onEvent(context,
						ON_CATA_CLK_SUBTYPE, cityCode,
						DeviceUtils.getDeviceInfo(context),
						ON_CATA_CLK_GAIN_LABEL_BTNNAME,
						ON_CATA_CLK_GAIN_LABEL_CATANAME,
						ON_CATA_CLK_GAIN_LABEL_ID, user_id);

			}

		});

		// 清空之前的tab
		tabContainer.removeAllViews();

		// 将标题添加到容器中
		for (int i = 0; i < tabTitles.length; i++) {
			String tabTitle = tabTitles[i];
			RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(
					context).inflate(
					ResourceHelper.getInstance(context).getLayoutId("tab_main_item"),
					null);
			TextView tabName = (TextView) tabView.findViewById(ResourceHelper
					.getInstance(context).getViewId("tabname"));
			// 每个分类标题
			tabName.setText(tabTitle);
			View tab_line = tabView.findViewById(ResourceHelper
					.getInstance(context).getViewId("tab_line"));
			// Only the remembered tab starts underlined; the other headers keep the layout's
			// default line visibility.
			if (i == currentTab) {
				tab_line.setVisibility(View.VISIBLE);
			}
			// 用来做点击事件调用，标题栏的序号
			tabView.setId(i);
			tabView.setOnClickListener(this);
			// 以tabWidth为每个标题栏的宽度排列
			tabContainer.addView(tabView, tabWidth, LayoutParams.MATCH_PARENT);
		}

	}

	/**
	 * Sets what the empty panel shows; onPageSelected may later overwrite the text.
	 */
	public void setNoMoreData(int res, String text) {
		noMoreDataImage.setImageResource(res);
		noMoreDataText.setText(text);
	}

	public void setAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
		// Reapplies the remembered tab after the new adapter is attached, so the same tab is
		// selected again after a reload.
		viewPager.setCurrentItem(currentTab);
	}

	/** vp 中的 无数据的panel 是否可以显示 */
	public void setNoMoreDataVisible(boolean visible) {
		// Null-checked because this panel is optional in the layout.
		if (noMoreDataPanel != null) {
			noMoreDataPanel.setVisibility(visible ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	/** 重置 tabs */
	public void clearTabs() {
		// currentTab is left as it is, so the next setTabs and setAdapter reselect the same index,
		// clamped to the new count.
		tabContainer.removeAllViews();
		viewPager.setAdapter(null);
	}

	/** 取得 viewPager */
	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * 设置标题文字，文字为空时隐藏标题栏
	 * 
	 * @param titleString
	 *            标题文字
	 */
	public void setTitle(String titleString) {
		titleView.setText(titleString);
		// Only an empty string hides the title bar; null leaves it as it is.
		if (titleString != null && titleString.isEmpty()) {
			itemContainer.setVisibility(View.GONE);
		} else if (titleString != null) {
			itemContainer.setVisibility(View.VISIBLE);
		}
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * 普通的view的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Tab headers are the RelativeLayouts this class listens to. Changing the page this way
		// runs onPageSelected just as a swipe does.
		if (v instanceof RelativeLayout) {
			viewPager.setCurrentItem(v.getId());
		}
	}

}
