/*
 * Runs an ad carousel header: a ViewPager with a title, page number text and dot indicators, moved
 * on by a java.util.Timer every five seconds. The timer thread only posts a message, and the
 * Handler calls setCurrentItem on the thread that created it. The paused flag records whether a
 * timer is running, so startTimer and stopTimer can each be called repeatedly. Dragging stops the
 * timer and settling back to idle restarts it. setAdapter and setDotCount both end in showPage,
 * which turns any pager position into a dot index and page number.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter2;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页顶部的广告轮播头：图片翻页、标题、页码和圆点，每 5 秒自动翻到下一页，
 * 手指拖动时暂停。AdCarouselView 把两三条广告重复一遍放进适配器，圆点数取真实条数，
 * 所以页码和圆点按 position % 圆点数 计算。
 */
public class VoiceInfoHeader {

	Context context;
	BaseFragment fragment;
	View rootView;
	ViewPager viewPager;
	CircleCarouselPagerAdapter2 adapter;
	TextView titleView;
	TextView curPageView;
	TextView totalPageView;
	LinearLayout pointsLayout;
	private Bitmap dotSelected;
	private Bitmap dotUnselected;
	/**
	 * The real ad count set by setDotCount. It stays zero until then, and in that case showPage
	 * uses the raw position as the dot index.
	 */
	private int dotCount;
	/**
	 * The index of the dot currently drawn as selected, or -1 when none is, so showPage knows
	 * which dot to reset.
	 */
	private int currentDot = -1;

	/**
	 * Starts true because no timer runs yet. startTimer and stopTimer flip it, and the Handler
	 * ignores ticks while it is true.
	 */
	boolean paused = true;
	Timer timer;

	/**
	 * 定时器的节拍回到创建头部的线程上再翻页。
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds this object, so
		// the header must be created on a thread that has one, normally the main thread.
		@Override
		public void handleMessage(Message msg) {
			// A tick queued just before stopTimer can still be delivered, and this check drops it.
			if (paused)
				return;
			if (adapter != null) {
				int total = adapter.getCount();
				if (total > 1) {
					// Wraps to the first page after the last one; for example, with a total of 6,
					// item 5 goes to item 0.
					viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % total);
				}
			}
		}
	};

	public VoiceInfoHeader(View view, BaseFragment fragment) {
		this.rootView = view;
		this.context = view.getContext();
		this.fragment = fragment;
		initView();
		initDots();
	}

	public VoiceInfoHeader(Context context, BaseFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		rootView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("voice_information_list_item1"), null);
		initView();
		initDots();
	}

	public View getRootView() {
		return rootView;
	}

	private void initView() {
		ResourceHelper resourceHelper = ResourceHelper.getInstance(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();

		View adHeadView = rootView.findViewById(resourceHelper.getId("ad_head_view"));
		ViewGroup.LayoutParams layoutParams = adHeadView.getLayoutParams();
		// The height follows the width by the configured ratio and is truncated by the cast; for
		// example, a width of 1080 at a ratio of 0.5 gives 540.
		layoutParams.height = (int) (screenWidth * AppConfig.getScreenRatio());
		layoutParams.width = screenWidth;
		adHeadView.setLayoutParams(layoutParams);

		viewPager = (ViewPager) rootView.findViewById(resourceHelper.getId("circle_carousle_info_vp"));
		titleView = (TextView) rootView.findViewById(resourceHelper.getId("carousle_title_tv"));
		curPageView = (TextView) rootView.findViewById(resourceHelper.getId("cur_page_tv"));
		totalPageView = (TextView) rootView.findViewById(resourceHelper.getId("total_page_tv"));
		pointsLayout = (LinearLayout) rootView.findViewById(resourceHelper.getId("ll_points"));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// 拖动时停止自动翻页，停下后重新开始
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopTimer();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					startTimer();
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Runs for both timer steps and swipes, so the title and dots follow whichever
				// moved the pager.
				showPage(position);
			}
		});
	}

	private void initDots() {
		// Both dots are 8 dp circles drawn once and shared by every dot view.
		int dp8 = DeviceUtils.dpToPx(context, 8);
		dotSelected = Bitmap.createBitmap(dp8, dp8, Bitmap.Config.ARGB_8888);
		dotUnselected = Bitmap.createBitmap(dp8, dp8, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas();
		canvas.setBitmap(dotSelected);
		int radius = dp8 / 2;
		canvas.drawCircle(radius, radius, radius, paint);
		// The unselected dot reuses the white paint at alpha 0x66, 102 of 255, or about 40 percent
		// opacity.
		paint.setAlpha(0x66);
		canvas.setBitmap(dotUnselected);
		canvas.drawCircle(radius, radius, radius, paint);
	}

	/**
	 * 同一个适配器再次传入时只刷新数据。
	 */
	public void setAdapter(CircleCarouselPagerAdapter2 adapter) {
		// For the same instance, notifyDataSetChanged keeps the attached adapter; a different one
		// is attached with setAdapter.
		if (this.adapter == adapter) {
			adapter.notifyDataSetChanged();
		} else {
			this.adapter = adapter;
			viewPager.setAdapter(adapter);
		}
		// Always rewinds to the first page and shows it, even when only the data changed.
		viewPager.setCurrentItem(0);
		showPage(0);
	}

	/**
	 * 按真实广告条数重建圆点，并更新总页数。
	 */
	public void setDotCount(int count) {
		dotCount = count;
		pointsLayout.removeAllViews();
		int dp5 = DeviceUtils.dpToPx(context, 5);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageBitmap(dotUnselected);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(dp5, 0, dp5, dp5);
			lp.gravity = Gravity.BOTTOM;
			pointsLayout.addView(dot, lp);
		}
		// 只有一条广告时不显示圆点
		pointsLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		// Pads to two digits, so 3 shows 03 and 12 shows 12.
		totalPageView.setText((count < 10 ? "0" : "") + count);
		// Reset because the old dot views were removed, so showPage does not try to deselect an
		// index from the old set.
		currentDot = -1;
		showPage(viewPager.getCurrentItem());
	}

	private void showPage(int position) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		QueryServiceGroupResponse.GroupResponse item = adapter.getItem(position);
		titleView.setText(item.contentName);
		// For example, with 3 dots, position 4 gives dot 1, shown as 02.
		int dot = dotCount > 0 ? position % dotCount : position;
		curPageView.setText((dot + 1 < 10 ? "0" : "") + (dot + 1));
		// These bounds checks keep an index outside the current dots away from getChildAt, for
		// example before setDotCount has added any dots.
		if (currentDot >= 0 && currentDot < pointsLayout.getChildCount()) {
			((ImageView) pointsLayout.getChildAt(currentDot)).setImageBitmap(dotUnselected);
		}
		if (dot < pointsLayout.getChildCount()) {
			((ImageView) pointsLayout.getChildAt(dot)).setImageBitmap(dotSelected);
		}
		currentDot = dot;
	}

	/**
	 * Behaves the same as resume: both only start a timer when none is running.
	 */
	public void startAutoScroll() {
		startTimer();
	}

	public void resume() {
		startTimer();
	}

	public void pause() {
		stopTimer();
	}

	void startTimer() {
		// 已在计时就不再开新的；取消过的 Timer 不能复用，所以每次新建
		if (paused) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 5 * 1000, 5 * 1000);
			paused = false;
		}
	}

	void stopTimer() {
		if (!paused) {
			// cancel stops further ticks, and startTimer later replaces the cancelled Timer with a
			// new one.
			timer.cancel();
			paused = true;
		}
	}
}
