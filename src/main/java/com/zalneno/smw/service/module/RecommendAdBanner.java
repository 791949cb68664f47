/*
 * Drives an auto-rotating image banner: it finds the banner's child views in an inflated or
 * supplied layout, sizes the header to the screen width and pages a CircleViewPager forward every
 * five seconds. A java.util.Timer fires on a background thread and posts an empty message to a
 * Handler, which advances the pager on the handler's thread. The shared paused flag both guards
 * timer creation and drops ticks that arrive after a stop. Dragging the pager stops the timer and
 * settling restarts it, while the host calls onResume and onPause. Dot indicators are drawn once
 * as bitmaps and resized whenever the adapter reports a data change.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.database.DataSetObserver;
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
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendAdBanner {
	public View getRootView() {
		return rootView;
	}

	Context context;
	CircleViewPager viewPager = null;
	CircleCarouselPagerAdapter adapter;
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
	 * Index of the highlighted dot, -1 until setCurrentDot first runs; updateDots reuses it to
	 * re-highlight after resizing.
	 */
	int currentPosition = -1;
	private final int  pointLimit = 5;
	/**
	 * Pool of dot views removed by updateDots, reused before any new ImageView is created.
	 */
	List<ImageView> recycledDots = new ArrayList<ImageView>();
	LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Shared by the timer methods and the handler: true means no timer is running and any queued
	 * tick is ignored.
	 */
	boolean paused = true;
	Timer timer;
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the banner, which lets timer ticks touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops a tick that was already queued before stopTimer ran.
			if(paused)
				return;
			if (viewPager != null && adapter != null) {
				int currentItem = viewPager.getCurrentItem();
				int total= adapter.getCount();
				if(total>1){
					// Wraps to the first page after the last, e.g. current 3 of 4 pages gives
					// (3+1)%4 = 0; with one page or none nothing moves.
					int next = (currentItem + 1) % total;
					viewPager.setCurrentItem(next);
				}
			}
		}
	};

	/**
	 * Paints two circles of diameter 8dp, a solid white selected dot and a translucent unselected
	 * one, and fills in the layout params every dot shares.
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
		// Alpha 0x66 is 102 of 255, so the unselected dot is about 40% opaque white.
		paint.setAlpha(0x66);
		canvas.setBitmap(dotUnselected);
		canvas.drawCircle(radius,radius,radius, paint);
		int dp5 = DeviceUtils.dpToPx(context, 5);
		dotLayoutParams.setMargins(dp5,0,dp5,dp5);
		dotLayoutParams.gravity = Gravity.BOTTOM;
	}

	/**
	 * Wraps an existing layout, which must contain every id that initView looks up.
	 */
	public RecommendAdBanner(View view) {
		this.rootView = view;
		this.context = view.getContext();
		initView();
		initDots();
	}

	/**
	 * Inflates the banner layout named through ResourceHelper, then wires it as the other
	 * constructor does.
	 */
	public RecommendAdBanner(Context context) {
		this.context = context;
		ResourceHelper resourceHelper = ResourceHelper.getInstance(context);
		rootView = View.inflate(context, resourceHelper.getLayoutId("voice_information_list_item1"), null);

		initView();
		initDots();
	}

	/**
	 * Looks views up by resource name, so a layout lacking one fails at its first use; header
	 * height is screenWidth times AppConfig.getScreenRatio(), e.g. 1080 px at 0.5 gives 540 px.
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

		viewPager = (CircleViewPager) view.findViewById(resourceHelper.getId("circle_carousle_info_vp"));
		titleView = (TextView) view.findViewById(resourceHelper.getId("carousle_title_tv"));
		curPageView = (TextView) view.findViewById(resourceHelper.getId("cur_page_tv"));
		totalPageView = (TextView) view.findViewById(resourceHelper.getId("total_page_tv"));
		titleArea = view.findViewById(resourceHelper.getId("ll_title_area"));

		pointsLayout = (LinearLayout) view.findViewById(resourceHelper.getId("ll_points"));
		// Leaves currentPosition at 0 and shows the page total as "01" before any adapter is set.
		setCurrentDot(0);
		updateTotalPage(1);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				// Pauses auto-play while the user drags and restarts it once the pager settles.
				if(state == ViewPager.SCROLL_STATE_DRAGGING){
					stopTimer();
				} else if(state == ViewPager.SCROLL_STATE_IDLE){
					startTimer();
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Relies on setAdapter having run; the title comes from the element at the pager's
				// raw position, while the dot index comes from getFixPosition().
				RecommADListResponse.AdItem item = adapter.getElement(position);
				titleView.setText(item.adTitle);
				Log.i("Circle", "makeTitleAreaVisibility = " + TextUtils.isEmpty(item.adTitle));
				setCurrentDot(viewPager.getFixPosition());
			}
		});

		return view;
	}

	/**
	 * Passing the same adapter again only notifies it, so a second observer is never registered.
	 */
	public void setAdapter(CircleCarouselPagerAdapter adapter) {
		if(this.adapter == adapter){
			adapter.notifyDataSetChanged();
			return;
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// More than one page loses two from the count, so 5 pages give 3 dots; a count of
				// 1 or 0 is kept as is.
				int total = RecommendAdBanner.this.adapter.getCount();
				if (total > 1)
					total = total - 2;
				updateDots(total);
			}
		});
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(1);
	}
	
	public CircleCarouselPagerAdapter getAdapter(){
		return adapter;
	}

	/**
	 * Unselects the previous dot and selects the new one; getChildAt returns null for an index
	 * outside the children, so that step is skipped, yet currentPosition is still stored.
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
	 * Grows or shrinks the dot row to total children: shrinking removes from the end into
	 * recycledDots, growing takes the most recently pooled view first, e.g. 2 dots and total 5
	 * adds 3.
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
		// Re-marks the current dot because recycled and new dots start unselected.
		if(currentPosition >= 0 && currentPosition < total){
			ImageView curDot = (ImageView)pointsLayout.getChildAt(currentPosition);
			curDot.setImageBitmap(dotSelected);
		}
	}

	/**
	 * Pads to two digits below ten: 7 shows "07", 12 shows "12", 0 shows "00".
	 */
	void updateTotalPage(int total){
		boolean needZeroPrefix = total<10;
		totalPageView.setText((needZeroPrefix? "0":"") + Integer.toString(total));
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so each start makes a new one; the paused check
	 * keeps a second timer from running. The first tick comes after 5 s, then every 5 s.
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
	 * Does nothing when already stopped; otherwise cancels the timer and marks paused so queued
	 * ticks are ignored.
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
