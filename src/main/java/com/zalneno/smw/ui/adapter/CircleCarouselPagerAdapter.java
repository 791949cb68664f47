/*
 * Supplies the looping carousel's ad pages as ImageViews, reusing a passed-in view when the
 * CircleViewPager base hands one back, and loads each ad picture through the shared ImageLoader.
 * Items come from the base class through getElement. Tapping an ad that has a link records a click
 * statistic and then replaces the activity's fragment container with an AdDetailFragment. A flag
 * shared by all pages blocks further taps until reset is called. The host fragment's activity is
 * the context and must be a FragmentActivity for the navigation step.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.AdDetailFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.GovernmentListFragment;
import com.zalneno.smw.ui.fragment.LifeListFragment;
import com.zalneno.smw.ui.fragment.PaymengListFragment;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 循环滚动，带缓存功能
 */
public class CircleCarouselPagerAdapter extends CircleViewPager.CirclePageAdapter<RecommADListResponse.AdItem>{
	private Context context = null;
	private BaseFragment currentFragment = null;
	private DisplayImageOptions options = null;
	/**
	 * Reassigned on every getView call, so cancel stops only the load for the most recently bound
	 * view.
	 */
	private ImageView currentTask;
	private boolean allowToNextView = true;

	public CircleCarouselPagerAdapter(BaseFragment fragment) {
		currentFragment = fragment;
		context = currentFragment.getActivity();
		initDisplayImageOptions();
	}

	public void reset() {
		allowToNextView = true;
	}

	/**
	 * The splash background serves as the loading, failure and empty-URI picture;
	 * resetViewBeforeLoading clears a reused view so the previous ad does not show while the new
	 * one loads.
	 */
	private void initDisplayImageOptions() {
		Drawable drawable = DeviceUtils.getSplashBackground(context);
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(drawable)
		.showImageOnLoading(drawable)
		.showImageOnFail(drawable)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Clearing the memory cache empties it for every user of the ImageLoader singleton, not
		// just this carousel, so later images come from the disk cache or the network again.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		if (view != null && view instanceof View) {
			// The cast assumes the container is a ViewPager; the view is only detached here, not
			// cached by this class.
			ViewPager pager = (ViewPager) collection;
			pager.removeView(((View) view));
		}
	}
	
	public void cancel() {
		if (currentTask != null) {
			ImageLoader.getInstance().cancelDisplayTask(currentTask);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		// A new ImageView is made only when no view is passed in; a passed-in view is cast on the
		// assumption that it came from an earlier call here.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			imageView = (ImageView) convertView;
		}
		
		RecommADListResponse.AdItem article = getElement(position);
		String url = article.imgUrl;
		// Items with no image URL show the empty-URL drawable, but they still get a click listener.
		if (url != null) {
			Log.i("Gover","Adapter url = "+ position + " : " + url);
			// Unlike CarouselPagerAdapter, the whole imgUrl is appended with no comma split.
			url = ServerConfig.baseUrl + "image/get" + article.imgUrl;
			ImageLoader.getInstance().displayImage(url, imageView, options, null);
		} else {
			ImageLoader.getInstance().displayImage(null, imageView, options, null);
		}
		currentTask = imageView;
		// A fresh listener replaces the previous one, so a reused view always opens the item it
		// now shows.
		imageView.setOnClickListener(new CircleAdClickListener(article));
		return imageView;
	}
	
	private class CircleAdClickListener implements View.OnClickListener{
		private RecommADListResponse.AdItem ad = null;
		
		public CircleAdClickListener(RecommADListResponse.AdItem article) {
			this.ad = article;
		}

		@Override
		public void onClick(View v) {
			// Once a tap with a link gets through, the flag stays false until reset, so a second
			// tap does not start a second fragment transaction.
			if (allowToNextView && DeviceUtils.isNotEmpty(ad.adUrl)) {
				allowToNextView = false;
				AccountsDbAdapter mDbAdapter = AccountsDbAdapter.getInstance(context);
				UserModel userModel = mDbAdapter.getActiveProfile();
				
				String userId = "";
				if(userModel != null){
					userId = userModel.getmUserid();
				}
				
				String cityCode = PrefsUtil.getString(context, "selected_city_code");
				String eventCode = "";
				// Uses the same three host types and codes as CarouselPagerAdapter in a different
				// order; any other host sends no event but still opens the detail page.
				if(currentFragment instanceof LifeListFragment)
					eventCode = "m03";
				else if(currentFragment instanceof GovernmentListFragment)
					eventCode = "m02";
				else if(currentFragment instanceof PaymengListFragment)
					eventCode = "m04";
				
				if(!eventCode.isEmpty())
                    StatisticProxy.getInstance().onEvent(
                    		context,
							eventCode,
                    		cityCode,
							DeviceUtils.getAppVersionName(context),
							"clk_advert",
                    		ad.adTitle, "", userId);

				toCityServiceDetailFragment("详情", ad.adUrl);
			}

		}
	}
	
	/**
	 * 显示详情信息
	 * @param title 标题
	 * @param url   要显示的联接
	 * */
	private void toCityServiceDetailFragment(String title, String url) {
		// The adapter itself is handed to the detail fragment along with the title and link.
		AdDetailFragment f = new AdDetailFragment(title, url, this);
		// Throws ClassCastException if the host activity is not a FragmentActivity.
		FragmentTransaction transaction = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		// Adding the transaction to the back stack lets Back return to the screen that held the
		// carousel.
		transaction.addToBackStack("citycontactsfragment");
		transaction.replace(ResourceHelper.getInstance(context).getId("fragment_container"), f);
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state, at the risk of losing the transaction if that state is later restored.
		transaction.commitAllowingStateLoss();
	}

}
