/*
 * Shows a swipeable full-screen photo gallery. The photos come either from in-memory bitmaps or
 * from image paths appended to the server base URL and loaded through the image loader.
 * onCreateView builds the pager around the inner adapter, jumps to the start page and draws one
 * indicator dot per page. onPageSelected then recolours the dots and rewrites the "n/total" title.
 * Whenever both sources are set, bitmaps win over paths. findView reads root and sets tvTitle, so
 * it must run after onCreateView and before any page change.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.widget.HackyViewPager;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.photoview.PhotoView;
import com.zalneno.smw.ui.widget.photoview.PhotoViewAttacher;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MultilTouchImageFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private HackyViewPager vp;
	private boolean showIcon = false;
	private boolean showTitle = true;
	private LinearLayout llPoint;
	private ImageView[] imageViews;
	private Bitmap[] mlist;
	private ImageLoader loader;
	private View root;
	private TextView tvTitle;
	private String[] mUri;
	/**
	 * Zero-based index of the current page; the title shows it plus one.
	 */
	private int position;
	private View titleBar;

	public MultilTouchImageFragment() {
	}

	public MultilTouchImageFragment(Bitmap[] mlist, int position) {
		super();
		// The arrays arrive through the constructor rather than arguments, so retaining the
		// instance keeps them across configuration changes.
		setRetainInstance(true);
		this.mlist = mlist;
		this.position = position;

	}

	public MultilTouchImageFragment(String[] mUri, int position) {
		super();
		setRetainInstance(true);
		this.mUri = mUri;
		this.position = position;
		// A path-based gallery starts with its title bar hidden; findView applies this flag.
		showTitle = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(ResourceHelper.getInstance(mContext)
				.getLayoutId("mutil_image_"), container, false);
		llPoint = (LinearLayout) root.findViewById(ResourceHelper.getInstance(
				mContext).getId("llPoint"));
		// Unless setShowIcon(true) came before the view was built, the dot row stays INVISIBLE,
		// which keeps its space in the layout.
		if (!showIcon) {
			llPoint.setVisibility(View.INVISIBLE);
		}
		loader = ImageLoader.getInstance();		
		vp = (HackyViewPager) root.findViewById(ResourceHelper.getInstance(
				mContext).getId("vp"));
		PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(mlist, mUri);
		vp.setAdapter(pagerAdapter);
		// The listener is attached only afterwards, so no onPageSelected fires for the start page;
		// initGuidePoint colours its dot instead.
		vp.setCurrentItem(position);
		initGuidePoint(position);
		vp.setOnPageChangeListener(this);
		return root;
	}

	/** 初始化引导点 */
	private void initGuidePoint(int num) {
		// Length follows the same bitmaps-first rule as the adapter's getCount, so there is one
		// dot per page.
		int length;
		if (mlist != null) {
			length = mlist.length;
		} else {
			length = mUri.length;
		}
		imageViews = new ImageView[length];
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(mContext);
			// Sizes and margins here are raw pixels. With three pages and num 1, the dots come out
			// white, green, white.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(params);
			if (i == num) {
				// 当前页面为选中页面
				imageView.setImageResource(ResourceHelper.getInstance(mContext)
						.getDrawableId("round_ball_green"));
			} else {
				// 其它页面不选中
				imageView.setImageResource(ResourceHelper.getInstance(mContext)
						.getDrawableId("round_ball_white"));
			}
			imageViews[i] = imageView;
			llPoint.addView(imageView);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		int length;
		if (mlist != null) {
			length = mlist.length;
		} else {
			length = mUri.length;
		}
		// Every dot is reset to white before the selected one turns green, so the previous
		// selection needs no tracking. For example, selecting page 2 of 5 shows "3/5".
		for (int i = 0; i < length; i++) {
			imageViews[i].setImageResource(ResourceHelper.getInstance(mContext)
					.getDrawableId("round_ball_white"));
		}
		imageViews[position].setImageResource(ResourceHelper.getInstance(
				mContext).getDrawableId("round_ball_green"));
		tvTitle.setText(Integer.toString(position + 1) + "/" + length);
		// Stored so that setShowIcon can redraw the dots for the current page.
		this.position = position;
	}

	/**
	 * Pages are created lazily per position and are backed by whichever array the fragment was
	 * given.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		private Bitmap[] bitmaps;
		private String[] uris;

		public PhotoPagerAdapter(Bitmap[] bitmaps, String[] uris) {
			super();
			this.bitmaps = bitmaps;
			this.uris = uris;
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			// A fresh PhotoView is built for each instantiated page; destroyItem removes it again.
			PhotoView view = new PhotoView(container.getContext());
			if (bitmaps != null) {
				view.setImageBitmap(bitmaps[position]);
			} else {
				// The stored path is concatenated directly onto the base image URL, and the loader
				// fills the view asynchronously.
				loader.displayImage(ServerConfig.getBaseImageUrl()
						+ uris[position], view);
			}
			view.setBackgroundColor(Color.BLACK);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					// A single tap anywhere on a photo closes the viewer.
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			if (bitmaps != null) {
				return bitmaps.length;
			}
			return uris.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {
		titleBar = root.findViewById(ResourceHelper
				.getInstance(mContext).getId("top_title"));
		root.findViewById(
				ResourceHelper.getInstance(mContext).getId("layout_top"))
				.setBackgroundColor(Color.BLACK);
		root.findViewById(
				ResourceHelper.getInstance(mContext).getId("top_bar_driver"))
				.setVisibility(View.GONE);
		tvTitle = (TextView) root.findViewById(ResourceHelper.getInstance(
				mContext).getId("tv_toptitle"));
		int length;
		if (mlist != null) {
			length = mlist.length;
		} else {
			length = mUri.length;
		}
		// Initial title text; onPageSelected keeps it current afterwards.
		tvTitle.setText(Integer.toString(position + 1) + "/" + length);
		tvTitle.setTextColor(Color.WHITE);
		NumButton leftButton = (NumButton) root.findViewById(ResourceHelper
				.getInstance(mContext).getId("btn_topleft"));
		leftButton.setBackgroundResource(ResourceHelper.getInstance(mContext)
				.getDrawableId("btn_back"));
		leftButton.setOnClickListener(this);
		root.findViewById(
				ResourceHelper.getInstance(mContext).getId("btn_topright"))
				.setVisibility(View.INVISIBLE);
		if(!showTitle){
			titleBar.setVisibility(View.GONE);
		}
	}

	public void setBitmaps(Bitmap[] mlist) {
		this.mlist = mlist;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		// Before the view exists, only the flag is stored and onCreateView reads it. Afterwards
		// the change applies at once, and showing redraws the dots for the current page.
		if(this.showIcon != showIcon){
			if(llPoint != null){
				if(showIcon){
					llPoint.setVisibility(View.VISIBLE);
					onPageSelected(position);
				}else{
					llPoint.setVisibility(View.GONE);
				}
			}
		}
		this.showIcon = showIcon;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		// titleBar is null until findView runs; until then only the flag changes, and findView
		// applies it.
		if(this.showTitle != showTitle){
			if(titleBar != null){
				if(showTitle){
					titleBar.setVisibility(View.VISIBLE);
				}else{
					titleBar.setVisibility(View.GONE);
				}
			}
		}
		this.showTitle = showTitle;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Only the top-left back button is wired to this listener.
		if(v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")){
			getActivity().getSupportFragmentManager().popBackStack();
		}			
	}
}
