/*
 * A ListView that adds a pull-down header for refreshing and a pull-up footer for loading more.
 * Both are inflated and measured once, then hidden by negative padding equal to their own height.
 * onScroll records which rows are visible, and onTouchEvent uses those positions to decide when a
 * drag starts tracking. Half the drag distance is compared with the measured height to step a
 * header or footer state machine, and each step is redrawn by updateHeadState or updateFootState.
 * Releasing in a release state calls the listener, and the caller must later call
 * onRefreshComplete or onLoadMoreComplete to hide the view again.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneno.smw.ui.adapter.SelectableAdapter;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The list registers itself as its own scroll listener in initView, so a caller that sets another
 * scroll listener replaces the position tracking that onTouchEvent relies on.
 */
public class StrengthenListView extends ListView implements AbsListView.OnScrollListener{
	/**
	 * Header states use values 0 to 4 and footer states use 5 to 9, so headState and footState
	 * never hold the same number.
	 */
	private static final int DONE = 3;// 当前未刷新状态
	private static final int RELEASE_To_REFRESH = 0;// 可释放刷新
	private static final int PULL_TO_REFRESH = 1;// 下拉刷新
	private static final int REFRESHING = 2; // 刷新中
	private static final int LOADING = 4; // 头部此状态下不响应拖动

	private static final int RELEASE_To_REFRESH_BOTTOM = 5;// 底部可释放加载
	private static final int PULL_REFRESH_BOTTOM = 6;// 底部上拉加载
	private static final int REFRESHING_BOTTOM = 7; // 刷新中
	private static final int DONE_BOTTOM = 8;// 刷新完毕
	private static final int DONE_GETNULL = 9;// 底部此状态下不响应拖动
	
	/**
	 * Set to false by onScroll whenever the last visible position is no greater than the visible
	 * count minus one, and to true otherwise.
	 */
	private boolean scrollBottom;
	/**
	 * When false, footer drags are neither tracked nor acted on, including on release; header
	 * behaviour is unaffected.
	 */
	private boolean hasData;
	private Context context;
	/**
	 * 上头刷新
	 */
	private ImageView headArrow;// 箭头
	private ProgressBar headProgress;// 进度条
	private TextView headTipsText; // 显示刷新时候的下拉刷新提示语：还有各种更新状态提示语
	private TextView headLastUpdatedText;// 更新日期
	private int headHeight;//head原始位置距离顶部的像素
	private int headStartY ;//下拉开始位置
	/**
	 * 底部刷新
	 */
	private ImageView footArrow;// 箭头
	private ProgressBar footProgress;// 进度条
	private TextView footTipsText; // 显示刷新时候的下拉刷新提示语：还有各种更新状态提示语
	private TextView footLastUpdatedText;// 更新日期
	private int footHeight;//foot原始位置距离底部的像素
	private int footStartY ;//底部开始位置

	private LinearLayout headView; // HEAD布局
	private LinearLayout footView; //FOOT布局

	/**
	 * HEAD布局的两种动画效果，翻转、旋转
	 */
	private RotateAnimation headFlipUp;
	private RotateAnimation headFlipDown;
	/**
	 * Set when a drag reaches the release state, so that falling back to the pull state plays the
	 * reverse flip only if the arrow was actually flipped up.
	 */
	private boolean headArrowFlipped;
	private RotateAnimation footFlipDown;
	private RotateAnimation footFlipUp;
	private boolean footArrowFlipped;

	private int headState; // 记录当前的状态
	private int footState; // 记录当前的状态
	
	private boolean headEnabled; // 是否开启刷新功能
	private boolean footEnabled; // 是否开启加载更多功能
	
	/**
	 * Set once a gesture starts while the relevant end of the list is showing; the start Y is
	 * recorded at that moment, and the flag is cleared on ACTION_UP.
	 */
	private boolean headTracking; // 满足滚动条件时进行置位
	private boolean footTracking; // 满足滚动条件时进行置位
	
	/**
	 * Written by onScroll; because totalItemCount includes the header and footer rows, position 0
	 * is the header and lastIndex is the footer row.
	 */
	private int firstVisibleItem; // listview第一个可见的item位置
	private int lastVisiblePosition; // listview最后一个可见item的位置
	private int lastIndex;//listview最后一项的position
	/**
	 * 可以触发滑动的距离
	 */
	private int touchSlop;

	/**
	 * 下拉监听器
	 */
	private OnRefreshListener refreshListener;
	private OnRefreshBottomListener refreshBottomListener;
	
	/**
	 * Only set through the setAdapter overload below; scroll state changes are forwarded to it.
	 */
	private SelectableAdapter scrollAdapter;//listview的适配器
	
	/**
	 * 设置底部是否允许上拉加载
	 */
	public void setDataNull(boolean isdate){
		this.hasData = isdate;
	}
	
	public void setSrollBottom(boolean isbottom){
		this.scrollBottom = isbottom;
	}
	
	public StrengthenListView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public StrengthenListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}


	/**
	 * 初始化控件
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null root, so the view usually has no layout params and measureView
		// falls back to its own defaults.
		headView = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("head"), null);

		headArrow = (ImageView) headView.findViewById(ResourceHelper.getInstance(context).getId("head_arrowImageView"));
		headArrow.setMinimumWidth(70);
		headArrow.setMinimumHeight(50);
		headProgress = (ProgressBar) headView.findViewById(ResourceHelper.getInstance(context).getId("head_progressBar"));
		headTipsText = (TextView) headView.findViewById(ResourceHelper.getInstance(context).getId("head_tipsTextView"));
		headLastUpdatedText = (TextView) headView.findViewById(ResourceHelper.getInstance(context).getId("head_lastUpdatedTextView"));

		// The view is not laid out yet, so it must be measured explicitly to get a usable height
		// before hiding it.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();

		// A top padding of minus the full height pushes all content above the header row, leaving
		// it invisible until a drag reduces the padding.
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();

		// Passing false makes the header row not selectable.
		addHeaderView(headView, null, false);

		inflater = LayoutInflater.from(context);
		footView = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("footer"), null);

		footArrow = (ImageView) footView.findViewById(ResourceHelper.getInstance(context).getId("footer_arrowImageView"));
		footArrow.setMinimumWidth(70);
		footArrow.setMinimumHeight(50);
		footProgress = (ProgressBar) footView.findViewById(ResourceHelper.getInstance(context).getId("footer_progressBar"));
		footTipsText = (TextView) footView.findViewById(ResourceHelper.getInstance(context).getId("footer_tipsTextView"));
		footLastUpdatedText = (TextView) footView.findViewById(ResourceHelper.getInstance(context).getId("footer_lastUpdatedTextView"));

		measureView(footView);
		footHeight = footView.getMeasuredHeight();

		// Bottom padding of minus the footer height hides the footer in the same way the header is
		// hidden.
		footView.setPadding(0, 0, 0,- 1 * footHeight);
		footView.invalidate();

		addFooterView(footView, null, false);
		this.setOnScrollListener(this);
		
		// Each pair flips the arrow 180 degrees about its centre; fill-after keeps the arrow in
		// its end rotation until clearAnimation is called.
		headFlipUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		headFlipUp.setInterpolator(new LinearInterpolator());
		headFlipUp.setDuration(250);
		headFlipUp.setFillAfter(true);
		headFlipDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		headFlipDown.setInterpolator(new LinearInterpolator());
		headFlipDown.setDuration(200);
		headFlipDown.setFillAfter(true);
		footFlipDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		footFlipDown.setInterpolator(new LinearInterpolator());
		footFlipDown.setDuration(250);
		footFlipDown.setFillAfter(true);
		footFlipUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		footFlipUp.setInterpolator(new LinearInterpolator());
		footFlipUp.setDuration(200);
		footFlipUp.setFillAfter(true);
		// Both ends start at rest and disabled; they are enabled only by setting the matching
		// listener.
		headState = DONE;
		footState = DONE_BOTTOM;
		headEnabled = false;
		footEnabled = false;
		scrollBottom = true;
		hasData = true;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 在滑动过程中调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		lastIndex = (totalItemCount-1);
		// When the footer row becomes visible, this equals lastIndex, which is the condition for
		// starting a footer drag.
		lastVisiblePosition = view.getLastVisiblePosition();
		if(lastVisiblePosition <= visibleItemCount-1){
			this.scrollBottom = false;
		}else{
			this.scrollBottom = true;
		}
	}
	
	/**
	 * 根据滑动状态,控制适配器的勾选框
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Without an adapter given through the SelectableAdapter overload, scroll state changes
		// are ignored.
		if(scrollAdapter!=null){
			switch(scrollState){
			case OnScrollListener.SCROLL_STATE_IDLE:
				scrollAdapter.setChecked(false);
				// Only the idle transition forces a redraw, so rows are rebound once with the
				// unchecked flag after scrolling stops rather than on every state change.
				scrollAdapter.notifyDataSetChanged();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				scrollAdapter.setChecked(true);
				break;
			case OnScrollListener.SCROLL_STATE_FLING :
				scrollAdapter.setChecked(true);
				break;
			}
		}
	}
	
	/**
	 * 控制刷新
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The header logic runs first and the footer logic second on the same event, and neither
		// consumes it; the event always reaches the normal ListView handling at the end.
		if(headEnabled){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtils.log("listview", "在down时候记录当前位置");
					// A gesture begins tracking only while the header row is the first visible
					// row; otherwise it may still start later in ACTION_MOVE once the list scrolls
					// to the top.
					if (firstVisibleItem == 0 && !headTracking) {
						headTracking = true;
						headStartY = (int) event.getY();
						LogUtils.log("listview", "在down时候记录当前位置");
					}else{
						LogUtils.log("listview", "在down时候什么都不干");
					}
				break;
	
			case MotionEvent.ACTION_UP:
				LogUtils.log("listview", "在ACTION_UP");
					// While refreshing, a release leaves the header fully shown until
					// onRefreshComplete is called.
					if (headState != REFRESHING && headState != LOADING) {
						if (headState == DONE) {
							LogUtils.log("listview", "在ACTION_UP  state == DONE");
						}
						if (headState == PULL_TO_REFRESH) {
							headState = DONE;
							updateHeadState();
							LogUtils.log("listview", "在ACTION_UP  由下拉刷新状态，到done状态");
						}
						if (headState == RELEASE_To_REFRESH) {
							headState = REFRESHING;
							updateHeadState();
							notifyRefresh();
							LogUtils.log("listview", "由松开刷新状态，到done状态");
						}
					}
	
					// Clearing these makes the next gesture record a fresh start position.
					headTracking = false;
					headArrowFlipped = false;
	
				break;
	
			case MotionEvent.ACTION_MOVE:
				int currentY = (int) event.getY();
					if (!headTracking &&  firstVisibleItem == 0){
						LogUtils.log("listview", "在move时候记录下位置");
						headTracking = true;
						headStartY = currentY;
					}
					LogUtils.log("listview", "在move时候 state=" + headState);
					// The state checks below run in sequence on the same event, so a state changed
					// by one block is seen by the next; for example, DONE can become
					// PULL_TO_REFRESH and receive its padding within a single move.
					if (headState != REFRESHING && headTracking  && headState != LOADING) {
						// 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
						//手动设置顶部位置，元素一下往下走距离
						if (headState == RELEASE_To_REFRESH) {
							setSelection(0);
							// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
							if (((currentY - headStartY) / 2 < headHeight)
									&& (currentY - headStartY) > 0) {
								headState = PULL_TO_REFRESH;
								updateHeadState();
							}
							//一下子推到顶了
							else if (currentY - headStartY <= 0) {
								headState = DONE;
								updateHeadState();
							}
							//往下拉了，或者还没有上推到屏幕顶部掩盖head的地步
						}
	
						if (headState == PULL_TO_REFRESH) {
							setSelection(0);
							// 下拉到可以进入RELEASE_TO_REFRESH的状态
							if ((currentY - headStartY) / 2 >= headHeight) {
								headState = RELEASE_To_REFRESH;
								headArrowFlipped = true;
								updateHeadState();
							}
							// 上推到顶了
							else if (currentY - headStartY <= 0) {
								headState = DONE;
								updateHeadState();
							}
						}
	
						if (headState == DONE && (currentY - headStartY) > 0) {
							headState = PULL_TO_REFRESH;
							updateHeadState();
						}
						//将head显示在屏幕视野内
						if (headState == PULL_TO_REFRESH) {
							// Example with headHeight 100 and a 150 pixel drag: the padding is
							// -100 + 75 = -25, so three quarters of the header shows.
							headView.setPadding(0, -1 * headHeight
									+ (currentY - headStartY) / 2, 0, 0);
						}
	
						if (headState == RELEASE_To_REFRESH) {
							// Past the threshold the padding turns positive; a 260 pixel drag
							// gives 130 - 100 = 30 pixels of space above the header content.
							headView.setPadding(0, (currentY - headStartY) / 2 - headHeight , 0, 0);
						}
					}
				break;
		      }
		}
		
		if(footEnabled){
			switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					// A footer gesture needs the footer row to be the last visible row and hasData
					// to be true.
					if (lastVisiblePosition == lastIndex && !footTracking && hasData) {
						footTracking = true;
						footStartY = (int) event.getY();
						LogUtils.log("listview", "在down时候记录当前位置");
					}
					break;
					case MotionEvent.ACTION_UP:
						LogUtils.log("listview", "在ACTION_UP statebottom is " + footState);
						// A release in REFRESHING_BOTTOM leaves the footer shown until
						// onLoadMoreComplete is called.
						if (footState != REFRESHING_BOTTOM && footState != DONE_GETNULL && hasData) {
							if (footState == PULL_REFRESH_BOTTOM) {
								footState = DONE_BOTTOM;
								updateFootState();
							}
							if (footState == RELEASE_To_REFRESH_BOTTOM) {
								LogUtils.log("listview", " statebottom == RELEASE_To_REFRESH_BOTTOM 在ACTION_UP");
								footState = REFRESHING_BOTTOM;
								updateFootState();
								notifyLoadMore();
							}
						}
						footTracking = false;
						footArrowFlipped = false;
						break;
					case MotionEvent.ACTION_MOVE:
						LogUtils.log("listview", "在ACTION_MOVE statebottom is " + footState);
						int currentY = (int) event.getY();
						if (!footTracking && lastVisiblePosition == lastIndex && hasData) {
							footTracking = true;
							footStartY = currentY;
						}
						LogUtils.log("listview", "tempY_bottom-startYBottom ####" + (currentY - footStartY) + " and ：："+touchSlop);
						// Upward finger motion makes currentY - footStartY negative, so the footer
						// checks below mirror the header checks with the signs reversed.
						if (footState != REFRESHING_BOTTOM && footTracking && footState != DONE_GETNULL && hasData) {
							if (footState == RELEASE_To_REFRESH_BOTTOM) {
								
								// Example with footHeight 80: moving the finger up 100 pixels
								// gives 50, which is below 80, so a released drag falls back to
								// pulling.
								if (((footStartY - currentY) / 2 < footHeight)
										&& (currentY - footStartY) < 0) {
									footState = PULL_REFRESH_BOTTOM;
									updateFootState();
									LogUtils.log("listview", " statebottom != REFRESHING_BOTTOM   ACTION_MOVE");
								}
								// 拉回到起点，恢复完成状态
								else if (currentY - footStartY >= 0) {
									footState = DONE_BOTTOM;
									updateFootState();
								}
								
							}
		
							if (footState == PULL_REFRESH_BOTTOM && hasData) {
								// 上拉到可以进入RELEASE_To_REFRESH_BOTTOM的状态
								if ((footStartY - currentY) / 2 >= footHeight) {
									footState = RELEASE_To_REFRESH_BOTTOM;
									footArrowFlipped = true;
									updateFootState();
								}
								// 拉回到起点了
								else if (currentY - footStartY >= 0) {
									footState = DONE_BOTTOM;
									updateFootState();
								}
							}
		
							if (footState == DONE_BOTTOM && hasData ) {
								if(currentY - footStartY < 0){
									footState = PULL_REFRESH_BOTTOM;
									updateFootState();
								}
							}
		
							if (footState == PULL_REFRESH_BOTTOM && hasData) {
								// Example with footHeight 80 and an upward move of 100 pixels: the
								// padding is -80 - (-50) = -30.
								footView.setPadding(0, 0, 0, -1 * footHeight
										- (currentY - footStartY) / 2);
								
							}
		
							if (footState == RELEASE_To_REFRESH_BOTTOM && hasData) {
								// Example with footHeight 80 and an upward move of 200 pixels: the
								// padding is 100 - 80 = 20 pixels below the footer content.
								footView.setPadding(0, 0, 0,
								    -(currentY - footStartY) / 2 - footHeight);
							}
						}
						break;
					}
			}
		// The return value is always the ListView's own, so dragging still scrolls the list
		// normally.
		return super.onTouchEvent(event);
	}

	/**
	 * 更新HEAD视图的状态
	 */
	private void updateHeadState() {
		// The head and foot redraw methods are called after every state change; each one sets
		// visibility, text, animation and, for the resting states, padding.
		switch (headState) {
		case RELEASE_To_REFRESH:
			headArrow.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			headTipsText.setVisibility(View.VISIBLE);
			headLastUpdatedText.setVisibility(View.VISIBLE);

			headArrow.clearAnimation();
			// The animation is cleared first, so a partly played flip does not hold over its
			// fill-after rotation.
			headArrow.startAnimation(headFlipUp);

			headTipsText.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTipsText.setVisibility(View.VISIBLE);
			headLastUpdatedText.setVisibility(View.VISIBLE);
			headArrow.clearAnimation();
			headArrow.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (headArrowFlipped) { // 因为下拉是下拉一半就是松开刷新，所以没必要显示松开刷新的
											// UI的箭头反转过程
				headArrowFlipped = false;
				headArrow.clearAnimation();
				headArrow.startAnimation(headFlipDown);
				headTipsText.setText("下拉刷新");
			} else {
				headTipsText.setText("下拉刷新");
			}
			break;
		case REFRESHING:
			// Zero padding shows the whole header at rest while the listener does its work.
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			headArrow.clearAnimation();
			headArrow.setVisibility(View.GONE);
			headTipsText.setText("正在刷新...");
			headLastUpdatedText.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Returning to minus the height hides the header again and resets the arrow image,
			// because earlier animations may have left it rotated.
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			headArrow.clearAnimation();
			headArrow.setImageResource(ResourceHelper.getInstance(context).getDrawableId("arrow_down"));
			headTipsText.setText("下拉刷新");
			headLastUpdatedText.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 更新FOOT视图的状态
	 */
	private void updateFootState() {
		// Mirrors updateHeadState for the footer, using the footer's own animations and padding on
		// the bottom edge.
		switch (footState) {
		case RELEASE_To_REFRESH_BOTTOM:
			footArrow.setVisibility(View.VISIBLE);
			footProgress.setVisibility(View.GONE);
			footTipsText.setVisibility(View.VISIBLE);
			footLastUpdatedText.setVisibility(View.VISIBLE);
			footArrow.clearAnimation();
			footArrow.startAnimation(footFlipUp);
			footTipsText.setText("松开加载更多数据");
			break;
		case PULL_REFRESH_BOTTOM:
			footProgress.setVisibility(View.GONE);
			footTipsText.setVisibility(View.VISIBLE);
			footLastUpdatedText.setVisibility(View.VISIBLE);
			footArrow.clearAnimation();
			footArrow.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH_BOTTOM状态转变来的
			if (footArrowFlipped) { // 因为下拉是下拉一半就是松开刷新，所以没必要显示松开刷新的
											// UI的箭头反转过程
				footArrowFlipped = false;
				footArrow.clearAnimation();
				footArrow.startAnimation(footFlipDown);
				footTipsText.setText("上拉加载更多数据");
			} else {
				footTipsText.setText("上拉加载更多数据");
			}
			break;
		case REFRESHING_BOTTOM:
			footView.setPadding(0, 0, 0, 0);
			footProgress.setVisibility(View.VISIBLE);
			footArrow.clearAnimation();
			footArrow.setVisibility(View.GONE);
			footTipsText.setText("正在获取数据...");
			footLastUpdatedText.setVisibility(View.VISIBLE);
			break;
		case DONE_BOTTOM:
			// Hides the footer again by restoring the negative bottom padding taken from the
			// measured height.
			footView.setPadding(0, 0, 0, -1 * footHeight);
			footProgress.setVisibility(View.GONE);
			footArrow.clearAnimation();
			footArrow.setImageResource(ResourceHelper.getInstance(context).getDrawableId("arrow_up"));
			footTipsText.setText("下拉加载更多数据");
			footLastUpdatedText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 为该listview创建一个监听器
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Setting a listener is the only way to enable header gestures; until then onTouchEvent
		// skips the header logic entirely.
		headEnabled = true;
	}

	private void notifyRefresh() {
		// A release can still enter REFRESHING without a listener, but then nothing calls
		// onRefreshComplete unless the caller does.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setonRefreshBottomListener(OnRefreshBottomListener refreshBottomListener) {
		this.refreshBottomListener = refreshBottomListener;
		footEnabled = true;
	}

	/**
	 * 数据加载完毕后调用
	 */
	public void onLoadMoreComplete() {
		// Forces the footer back to rest whatever its current state, stamps the current time into
		// its text and redraws it.
		footState = DONE_BOTTOM;
		@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		footLastUpdatedText.setText("最近更新:" + date);
		updateFootState();
	}

	/**
	 * 刷新完毕后调用
	 */
	public void onRefreshComplete() {
		// Forces the header back to DONE, which hides it, and updates the time shown on the
		// header.
		headState = DONE;
		@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		headLastUpdatedText.setText("最近更新:" + date);
		updateHeadState();
	}

	private void notifyLoadMore() {
		if (refreshBottomListener != null) {
			refreshBottomListener.onLoadMore();
		}
	}
	
	/**
	 * 测量视图，以便获取其高度
	 */
	private void measureView(View view) {
		// Layout params are kept if present; otherwise full width and wrapped height are assumed.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of zero is an unspecified parent with no size, so the width is left
		// unconstrained here.
		int matchSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int modeSpec;
		// A fixed positive height is measured exactly; wrap or match heights are measured
		// unspecified, so the view reports its natural content height.
		if (lpHeight > 0) {
			modeSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			modeSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(matchSpec, modeSpec);
	}

	/**
	 * 设置适配器，并显示头部的更新时间
	 */
	@SuppressLint("SimpleDateFormat") 
	public void setAdapter(SelectableAdapter adapter) {
		// This overload takes a SelectableAdapter instead of overriding the ListAdapter version,
		// and only calls through it store the adapter for scroll callbacks.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		headLastUpdatedText.setText("最近更新:" + date);
		scrollAdapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * Called once for each release in the header's release state; the implementer must call
	 * onRefreshComplete when its work is done.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Called once for each release in the footer's release state; the implementer must call
	 * onLoadMoreComplete when its work is done.
	 */
	public interface OnRefreshBottomListener {
		public void onLoadMore();
	}
	
}
