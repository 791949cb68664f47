/*
 * Shows a three-page full-screen introduction. onCreate binds the layout views by name through
 * ResourceHelper, then initPages builds one page per entry of topImageNames, with its top and
 * center drawables, and adds a matching indicator dot. A ViewPager draws these prebuilt views
 * through the inner adapter, and the page-change listener keeps currentPage, the dots and the go
 * button in step. Back steps one page left, or on the first page finishes with RESULT_OK and the
 * extra activityfinish=true. The go button instead stores guideisfinish=true in preferences and
 * finishes with RESULT_OK and no extra.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;

public class GuideActivity extends Activity implements View.OnClickListener {
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private Button goButton;
	/**
	 * One dot per page, indexed like pageViews, so onPageSelected can recolor the dots by
	 * position.
	 */
	private ImageView[] pointImages;
	/**
	 * Index of the selected page, updated only by onPageSelected; it starts at 0 to match the
	 * pager's first page.
	 */
	private int currentPage;
	String[] pageTitles = new String[3];
	private ArrayList<View> pageViews = new ArrayList<View>();
	private String[] topImageNames = {
			"top_guide_1",
			"top_guide_2",
			"top_guide_3"};
	/**
	 * Read in step with topImageNames by index, so both arrays must have the same length.
	 */
	private String[] centerImageNames = {
			"center_guide_1",
			"center_guide_2",
			"center_guide_3"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceHelper.getInstance(this).getLayoutId("self_guide_fragment"));
		viewPager = (ViewPager) findViewById(ResourceHelper.getInstance(this).getId("vpContainer"));
		goButton = (Button) findViewById(ResourceHelper.getInstance(this).getId("btnGo"));
		pointLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getId("llPoint"));
		goButton.setOnClickListener(this);
		initPages();
	}

	private void initPages() {
		pageViews = new ArrayList<View>();
		pointImages = new ImageView[topImageNames.length];
		for (int i = 0; i < topImageNames.length; i++) {
			View introduceItem = LayoutInflater.from(getApplicationContext())
					.inflate(
							ResourceHelper.getInstance(GuideActivity.this).getLayoutId("introduce_item"),
							null);
			ImageView topImageView = (ImageView) introduceItem
					.findViewById(ResourceHelper.getInstance(this).getId("guide_top_img"));
			ImageView centerImageView = (ImageView) introduceItem
					.findViewById(ResourceHelper.getInstance(this).getId("guide_center_img"));
			topImageView.setImageResource(ResourceHelper.getInstance(this).getDrawableId(topImageNames[i]));
			centerImageView.setImageResource(ResourceHelper.getInstance(this).getDrawableId(centerImageNames[i]));
			pageViews.add(introduceItem);

			ImageView pointImage = new ImageView(GuideActivity.this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					KeyboardUtils.dip2px(GuideActivity.this, 8),
					KeyboardUtils.dip2px(GuideActivity.this, 8));
			// The margins are raw pixels, while the 8dp size goes through KeyboardUtils.dip2px.
			param.setMargins(15, 0, 15, 0);
			pointImage.setLayoutParams(param);
			// Page 0 is selected on start, so only its dot begins white.
			if (i == 0) {
				pointImage.setImageResource(ResourceHelper.getInstance(this).getDrawableId("circle_image_white"));
			} else {
				pointImage.setImageResource(ResourceHelper.getInstance(this).getDrawableId("circle_image_alpha"));
			}
			pointImages[i] = pointImage;
			pointLayout.addView(pointImage);
		}

		GuidePagerAdapter pagea = new GuidePagerAdapter();
		viewPager.setAdapter(pagea);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Every dot is reset to the faint image before the selected one turns white, so
				// only one dot is white at a time.
				for (int i = 0; i < pageViews.size(); i++) {
					pointImages[i]
							.setImageResource(ResourceHelper.getInstance(GuideActivity.this).getDrawableId("circle_image_alpha"));
				}
				pointImages[position].setImageResource(ResourceHelper.getInstance(GuideActivity.this).getDrawableId("circle_image_white"));
				// Index 2 is the last of the three pages; there the go button replaces the dots.
				if (position == 2) {
					goButton.setVisibility(View.VISIBLE);
					pointLayout.setVisibility(View.INVISIBLE);
				} else {
					goButton.setVisibility(View.INVISIBLE);
					pointLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Guide", "onResume!");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// The first page leaves the guide with the activityfinish extra, which the go button path
		// never sets, so the caller can tell the two exits apart.
		if (currentPage == 0) {
			Intent data = new Intent();
			data.putExtra("activityfinish", true);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			viewPager.setCurrentItem(currentPage - 1, true);
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {
		/**
		 * Only detaches the view from the pager; it stays in pageViews and instantiateItem adds
		 * the same instance again later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		/**
		 * Adds the cached view at index 0 and returns that same view as the page key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			// Fixed at 3, matching the three image names and the position == 2 check in the
			// listener.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * The adapter keeps no state of its own, and restoreState above is correspondingly empty.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// Stores the completion flag before finishing, so any later read of guideisfinish sees
		// true.
		if (v.getId() == ResourceHelper.getInstance(this).getId("btnGo")) {
			PrefsUtil.put(GuideActivity.this, "guideisfinish", true);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
