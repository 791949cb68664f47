/*
 * Custom RelativeLayout that, once inflated, builds an emoji panel: one seven-column GridView per
 * group from EmojiManager, placed between two blank pages in a ViewPager, with a row of dot
 * indicators below. Swiping onto a blank end page bounces back to the nearest grid, so only grids
 * stay selected. Tapping a cell either erases text before the cursor or appends an image span for
 * the emoji to the EditText and reports the item to the listener. A switch button shows either the
 * emoji area or the soft keyboard. The currentPage field ties the pager position to the adapter
 * that resolves clicks.
 */
package com.zalneno.smw.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalneno.smw.ui.fragment.GuideFrament.ViewPagerAdapter;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> dotViews;
	private LinearLayout indicatorLayout;
	private EditText inputEditText;
	private View operateArea;
	private List<EmojiAdapter> adapters;
	private List<List<EmojiItem>> emojiGroups;
	/**
	 * Index into adapters, equal to the pager position minus one because page 0 is blank.
	 */
	private int currentPage = 0;

	private Context context;

	private OnCorpusSelectedListener listener;

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		this.listener = listener;
	}

	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views can only be looked up after inflation, so setup runs here rather than in the
		// constructors.
		emojiGroups = EmojiManager.getInstance().pages;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Order matters: findViews sets the pager and indicator row, buildGrids fills pageViews,
		// buildIndicators sizes the dots from pageViews, and setupPager uses both.
		findViews();
		buildGrids();
		buildIndicators();
		setupPager();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The switch button toggles so that either the emoji area or the soft keyboard is shown,
		// not both.
		if (v.getId() == ResourceHelper.getInstance(context).getId("chat_btn_switch")) {
			if (operateArea.getVisibility() == View.VISIBLE) {
				operateArea.setVisibility(View.GONE);
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(inputEditText,
								InputMethodManager.SHOW_FORCED);
			} else {
				operateArea.setVisibility(View.VISIBLE);
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(inputEditText.getWindowToken(),
								0);
			}
		} else if (v.getId() == ResourceHelper.getInstance(context).getId("chat_edit_input")) {
			if (operateArea.getVisibility() == View.VISIBLE) {
				operateArea.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 若表情区域可见则将其隐藏
	 * @return 是否执行了隐藏
	 */
	public boolean dismissOperateArea() {
		// Returns true only when it actually changed the visibility.
		if (operateArea.getVisibility() == View.VISIBLE) {
			operateArea.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取组件
	 */
	private void findViews() {
		viewPager = (ViewPager) findViewById(ResourceHelper.getInstance(context).getId(
				"vp_contains"));
		inputEditText = (EditText) findViewById(ResourceHelper.getInstance(context).getId(
				"chat_edit_input"));
		indicatorLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(context)
				.getId("iv_image"));
		inputEditText.setOnClickListener(this);
		findViewById(ResourceHelper.getInstance(context).getId("chat_btn_switch"))
				.setOnClickListener(this);
		operateArea = findViewById(ResourceHelper.getInstance(context).getId(
				"chat_operate_area"));
	}
	
	/**
	 * 构建grid
	 */
	private void buildGrids() {
		// With N groups the pager holds N + 2 pages; for 3 groups positions 0 and 4 are blank and
		// grids sit at 1 to 3.
		pageViews = new ArrayList<View>();
		View nullView1 = new View(context);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		adapters = new ArrayList<EmojiAdapter>();
		for (int i = 0; i < emojiGroups.size(); i++) {
			GridView view = new GridView(context);
			EmojiAdapter adapter = new EmojiAdapter(context,
					emojiGroups.get(i));
			view.setAdapter(adapter);
			adapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		View nullView2 = new View(context);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * 构建下面的点点
	 */
	private void buildIndicators() {
		dotViews = new ArrayList<ImageView>();
		// One dot per page; the two blank pages' dots are hidden, and dot 1 starts highlighted
		// because the pager opens on position 1.
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("d1"));
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin=10;
			params.rightMargin=10;
			params.width=14;
			params.height=14;
			indicatorLayout.addView(imageView,params);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("d2"));
			}
			dotViews.add(imageView);
		}
	}

	private void setupPager() {
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// Set before the listener is attached, so currentPage is initialised by hand to match
		// position 1.
		viewPager.setCurrentItem(1);
		currentPage = 0;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Blank ends redirect to their neighbour: with 5 pages, position 0 moves to 1 and
				// position 4 moves to 3, and that dot is highlighted.
				currentPage = position - 1;
				updateIndicator(position);
				if (position == dotViews.size() - 1 || position == 0) {
					if (position == 0) {
						viewPager.setCurrentItem(position + 1);
						dotViews.get(1).setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("d2"));
					} else {
						viewPager.setCurrentItem(position - 1);
						dotViews.get(position - 1).setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("d2"));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 改变下面的点点状态
	 * @param current 当前页的位置
	 */
	public void updateIndicator(int current) {
		// Starts at 1 because dot 0 is always hidden; exactly one dot gets d2 when current is in
		// range.
		for (int i = 1; i < dotViews.size(); i++) {
			if (current == i) {
				dotViews.get(i).setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("d2"));
			} else {
				dotViews.get(i).setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("d1"));
			}
		}
	}

	/**
	 * 表情点击：删除或插入表情，并通知监听器
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is relative to the grid on the current page, so the adapter is chosen by
		// currentPage.
		EmojiItem item = (EmojiItem) adapters.get(currentPage).getItem(position);
		// Delete cell: for "hi[smile]" with the cursor at 9 the previous char is "]", lastIndexOf
		// finds "[" at 2, and 2 to 9 is removed, leaving "hi". Otherwise one char is removed, and
		// at cursor 0 nothing is.
		if (item.getResId() == ResourceHelper.getInstance(context).getDrawableId("face_del_ico_default")) {
			int selection = inputEditText.getSelectionStart();
			String text = inputEditText.getText().toString();
			if (selection > 0) {
				String previousChar = text.substring(selection - 1, selection);
				if ("]".equals(previousChar)) {
					int start = text.lastIndexOf("[", selection - 1);
					if (start >= 0) {
						inputEditText.getText().delete(start, selection);
						return;
					}
				}
				inputEditText.getText().delete(selection - 1, selection);
			}
		}
		// The listener is told before the span, built from the item's drawable and key, is
		// appended at the end of the text rather than at the cursor.
		if (!TextUtils.isEmpty(item.getKey())) {
			if(listener!=null)
				listener.onCorpusSelected(item);
			SpannableString spannable=EmojiManager.getInstance().buildImageSpan(getContext(), item.getResId(), item.getKey());
			inputEditText.append(spannable);
		}
	}

	/**
	 * Callback given each tapped item whose key is non-empty.
	 */
	public  interface OnCorpusSelectedListener{
		
		void onCorpusSelected(EmojiItem emojiItem);
	}
}
