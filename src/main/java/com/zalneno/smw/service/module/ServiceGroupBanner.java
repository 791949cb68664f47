/*
 * Runs an auto-rotating banner of service-group items on a CircleViewPager2: it finds child views
 * in an inflated or supplied layout, sizes the header to the screen width and draws the dot
 * indicator bitmaps once. A java.util.Timer thread posts a message every five seconds to a
 * Handler, which asks the pager to moveRight unless the shared paused flag is set. Dragging stops
 * the timer and settling restarts it, and the host drives onResume and onPause. Selecting a page
 * sets the title and maps the page index onto the dots currently in the row.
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
import android.text.TextUtils;
import android.util.Log;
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
import com.zalneno.smw.ui.widget.CircleViewPager2;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceGroupBanner {
	public View getRootView() {
		return rootView;
	}

	Context context;
	CircleViewPager2 viewPager = null;
	CircleCarouselPagerAdapter2 adapter;
	TextView titleView = null;
	TextView curPageView = null;
	TextView totalPageView = null;
	LinearLayout pointsLayout = null;
	View adHeadView = null;
	View rootView;
	View titleArea = null;
	private Bitmap dotSelected;
	private Bitmap dotUnselected;

	/**
	 * -1 means no dot has been highlighted yet.
	 */
	int currentPosition = -1;
	private final int  pointLimit = 5;
	/**
	 * Dots removed by updateDots wait here for reuse.
	 */
	List<ImageView> recycledDots = new ArrayList<ImageView>();
	LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * True while no timer runs; the handler also checks it to ignore ticks queued before a stop.
	 */
	boolean paused = true;
	Timer timer;
	/**
	 * Bound to the looper of the constructing thread, so pager moves happen there rather than on
	 * the Timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(paused)
				return;
			if (viewPager != null && adapter != null) {
				int total= adapter.getCount();
				// Skips moving when the adapter holds one item or none.
				if(total>1){
					viewPager.moveRight();
				}
			}
		}
	};

	/**
	 * Builds an 8dp white dot and a copy at alpha 0x66 (102 of 255, about 40% opaque), plus the
	 * margins and bottom gravity all dots share.
	 */
	private void initDots(){
		int dp8 = DeviceUtils.dpToPx(context,8);
		dotSelected = Bitmap.createBitmap(dp8 ,dp8, Bitmap.Config.ARGB_8888);
		dotUnselected = Bitmap.createBitmap(dp8 ,dp8, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		Canvas canvas = new Canvas();
		canvas.setBitmap(dotSelected);
		int radius = dp8/2;
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setAlpha(0x66);
		canvas.setBitmap(dotUnselected);
		canvas.drawCircle(radius,radius,radius, paint);
		int dp5 = DeviceUtils.dpToPx(context, 5);
		dotLayoutParams.setMargins(dp5,0,dp5,dp5);
		dotLayoutParams.gravity = Gravity.BOTTOM;
	}

	/**
	 * The given layout must hold every id that initView looks up.
	 */
	public ServiceGroupBanner(View view) {
		this.rootView = view;
		this.context = view.getContext();
		initView();
		initDots();
	}

	/**
	 * Inflates its own layout through ResourceHelper before wiring it.
	 */
	public ServiceGroupBanner(Context context) {
		this.context = context;
		ResourceHelper resourceHelper = ResourceHelper.getInstance(context);
		rootView = View.inflate(context, resourceHelper.getLayoutId("voice_information_list_item4"), null);

		initView();
		initDots();
	}

	/**
	 * Header height is screen width times AppConfig.getScreenRatio(), e.g. 720 px at 0.4 gives 288
	 * px; a missing id fails at the first use of that view.
	 */
	View initView() {
		ResourceHelper resourceHelper = ResourceHelper.getInstance(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();

		View view = rootView;
		adHeadView = view.findViewById(resourceHelper.getId("ad_head_view"));
		ViewGroup.LayoutParams layoutParams = adHeadView.getLayoutParams();
		layoutParams.height = (int) (screenWidth * AppConfig.getScreenRatio());
		layoutParams.width = screenWidth;
		adHeadView.setLayoutParams(layoutParams);

		viewPager = (CircleViewPager2) view.findViewById(resourceHelper.getId("circle_carousle_info_vp"));
		titleView = (TextView) view.findViewById(resourceHelper.getId("carousle_title_tv"));
		curPageView = (TextView) view.findViewById(resourceHelper.getId("cur_page_tv"));
		totalPageView = (TextView) view.findViewById(resourceHelper.getId("total_page_tv"));
		titleArea = view.findViewById(resourceHelper.getId("ll_title_area"));

		pointsLayout = (LinearLayout) view.findViewById(resourceHelper.getId("ll_points"));
		// Selects dot 0 and shows "01" as the total until data arrives.
		setCurrentDot(0);
		updateTotalPage(1);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				if(state == ViewPager.SCROLL_STATE_DRAGGING){//拖住时停止计时
					stopTimer();
				} else if(state == ViewPager.SCROLL_STATE_IDLE){
					startTimer();
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Needs setAdapter to have run first, since the adapter is read without a null
				// check.
				QueryServiceGroupResponse.GroupResponse item = adapter.getItem(position);
				titleView.setText(item.contentName);
				Log.i("Circle", "makeTitleAreaVisibility = " + TextUtils.isEmpty(item.contentName));
				int pos = position;
				//当viewpager的个数和pagerlayout的个数不匹配时做相位处理
				if(adapter.getCount() != pointsLayout.getChildCount() && pointsLayout.getChildCount() > 0){
					// With 9 pages and 3 dots, position 7 maps to 7 % 3 = 1; when the counts match
					// or there are no dots, the raw position is used.
					pos = position%pointsLayout.getChildCount();
				}
				setCurrentDot(pos);
			}
		});

		return view;
	}

	/**
	 * Re-passing the current adapter only refreshes it; a new one is attached and shown from item
	 * 0.
	 */
	public void setAdapter(CircleCarouselPagerAdapter2 adapter) {
		if(this.adapter == adapter){
			adapter.notifyDataSetChanged();
			return;
		}
		this.adapter = adapter;

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

	}
	

	/**
	 * Unselects the old dot, then selects the new one; an out-of-range index gives a null child
	 * and is skipped, though the index is still stored.
	 */
	void setCurrentDot(int position){
		if(currentPosition >= 0){
			ImageView oldDot = (ImageView)pointsLayout.getChildAt(currentPosition);
			if(oldDot != null)
				oldDot.setImageBitmap(dotUnselected);
		}
		ImageView curDot = (ImageView)pointsLayout.getChildAt(position);
		if(curDot != null)
			curDot.setImageBitmap(dotSelected);

		currentPosition =position;
	}

	/**
	 * Resizes the dot row to total: extra dots leave from the end into the pool, and missing ones
	 * come from the pool's end or are created, all unselected, e.g. 4 dots and total 2 pools the
	 * last two.
	 */
	void updateDots(int total){
		LinearLayout pl =  pointsLayout;
		int childCount = pl.getChildCount();

		if(childCount > total){
			while(childCount > total){
				childCount --;
				View v = pl.getChildAt(childCount);
				if(v != null){
					pl.removeView(v);
					recycledDots.add((ImageView)v);
				}
			}
		}else if(childCount < total){
			for(int i = 0; i < total - childCount; i++){
				ImageView dot;
				if(recycledDots.size() > 0)
					dot = recycledDots.remove(recycledDots.size()-1);
				else
					dot = new ImageView(context);
				dot.setImageBitmap(dotUnselected);
				pl.addView(dot);
				dot.setLayoutParams(dotLayoutParams);
			}
		}
		// Restores the highlight when the stored index still fits the new row.
		if(currentPosition >= 0 && currentPosition < total){
			ImageView curDot = (ImageView)pointsLayout.getChildAt(currentPosition);
			curDot.setImageBitmap(dotSelected);
		}
	}

	/**
	 * Values under ten get a leading zero: 3 shows "03", 0 shows "00".
	 */
	void updateTotalPage(int total){
		boolean needZeroPrefix = total<10;
		totalPageView.setText((needZeroPrefix? "0":"") + Integer.toString(total));
	}

	/**
	 * Starts only when paused, so one timer at most is scheduled; a fresh Timer is made each time
	 * because a cancelled one cannot be rescheduled. Ticks begin after 5 s and repeat every 5 s.
	 */
	void startTimer(){
		if(paused){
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

	/**
	 * Does nothing if already stopped.
	 */
	void stopTimer(){
		if(!paused){
			timer.cancel();
			paused = true;
		}
	}

	/**
	 * Host entry point to resume auto-play.
	 */
	public void onResume(){
		startTimer();
	}

	/**
	 * Host entry point to halt auto-play.
	 */
	public void onPause(){
		stopTimer();
	}

}
