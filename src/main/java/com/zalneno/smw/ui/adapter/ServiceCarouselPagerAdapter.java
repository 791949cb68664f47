/*
 * Shows advertisement images in a recycling pager, one page per AdItem, and passes an ad's URL to
 * AdDetailFragment when its image is tapped. getView builds or reuses a bare ImageView, loads the
 * item's image from the server through the shared ImageLoader, and attaches a click listener bound
 * to that item. A tap goes through only while allowToNextView is true. The first accepted tap
 * clears the flag, logs a click statistic chosen by the hosting fragment's type, and swaps in the
 * detail fragment. The flag stays cleared until reset() is called.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.AdDetailFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.GovernmentListFragment;
import com.zalneno.smw.ui.fragment.LifeListFragment;
import com.zalneno.smw.ui.fragment.PaymengListFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ServiceCarouselPagerAdapter extends RecyclingPagerAdapter {
	private Context context = null;
	private DisplayImageOptions options = null;
	private BaseFragment currentFragment = null;
	private List<RecommADListResponse.AdItem> carouselArticleBasicVoList = null;
	/**
	 * Gate shared by every page's click listener. While true it lets one tap through, a successful
	 * tap sets it to false, and only reset() sets it back.
	 */
	private boolean allowToNextView = true;
	
	public ServiceCarouselPagerAdapter(BaseFragment fragment){
		initDisplayImageOptions();
		this.context = fragment.getActivity();
		this.currentFragment = fragment;
	}
	
	public ServiceCarouselPagerAdapter(BaseFragment fragment,
			List<RecommADListResponse.AdItem> carouselArticleBasicVoList) {
		this(fragment);
		setCarouselArticleBasicVoList(carouselArticleBasicVoList);
	}

	private void initDisplayImageOptions(){
        options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId( AppConfig.loadingIconKey + "_165")) 
        .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))  
        .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey))  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .considerExifParams(true)  
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
        
	}
	
	/**
	 * Re-opens the tap gate. The adapter hands itself to AdDetailFragment when it opens a detail
	 * page.
	 */
	public void reset(){
		allowToNextView = true;
	}
	
	public List<RecommADListResponse.AdItem> getCarouselArticleBasicVoList() {
		return carouselArticleBasicVoList;
	}

	public void setCarouselArticleBasicVoList(
			List<RecommADListResponse.AdItem> carouselArticleBasicVoList) {
		this.carouselArticleBasicVoList = carouselArticleBasicVoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the pager shows no pages.
		if(carouselArticleBasicVoList != null){
			return carouselArticleBasicVoList.size();
		}
		
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ImageHolder holder = null;
		// Views returned by the recycler already carry an ImageHolder tag, so only brand-new views
		// are built here.
		if(view == null){
			holder = new ImageHolder();
			view = holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		}else{
			holder = (ImageHolder)view.getTag();
		}
		
		// The modulo keeps the index inside the list. Since getCount equals the list size,
		// positions 0 to size-1 pass through unchanged.
		RecommADListResponse.AdItem articleBasicVo = carouselArticleBasicVoList.get(position % carouselArticleBasicVoList.size());
		String imgUrl = articleBasicVo.imgUrl;
		if(imgUrl != null){
			// The item's path is appended to the server's image endpoint. For example, an imgUrl
			// of "/a.png" gives baseUrl + "image/get/a.png".
			String url = ServerConfig.baseUrl+"image/get" + imgUrl ;
			ImageLoader.getInstance().displayImage(url, holder.image, this.options, null);
		}
		// A new listener is set on every bind, so a recycled view always opens the item it
		// currently shows.
		view.setOnClickListener(new AdClickListener(articleBasicVo));
		return view;
	}
	
	
	// 活动查阅跳出迁移坐标位置
		private void toCityServiceDetailFragment(String title, String url) {

			// Replaces whatever is in the fragment_container view with the detail page and puts
			// the swap on the back stack, so Back returns to the list. commitAllowingStateLoss
			// lets the commit go through even after the activity has saved its state. The context
			// must be a FragmentActivity, or the cast throws.
			AdDetailFragment fragment = new AdDetailFragment(title, url, this);

			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
			final FragmentTransaction transaction = fm.beginTransaction();
			transaction.addToBackStack("citycontactsfragment");

			transaction.replace(ResourceHelper.getInstance(context).getId("fragment_container"), fragment);
			transaction.commitAllowingStateLoss();
		}
		
    private class AdClickListener implements View.OnClickListener {
    	
    	private RecommADListResponse.AdItem adItem = null;
    	
    	public AdClickListener(RecommADListResponse.AdItem adItem){
    		this.adItem = adItem;
    	}

		@Override
		public void onClick(View v) {
			
			// A tap does nothing if the item's adUrl fails DeviceUtils.isNotEmpty, or if an
			// earlier tap has not yet been followed by reset().
			if (allowToNextView && DeviceUtils.isNotEmpty(this.adItem.adUrl)) {
				allowToNextView = false;

				AccountsDbAdapter mDbHelper = AccountsDbAdapter.getInstance(context);
				UserModel user = mDbHelper.getActiveProfile();  
				// An empty string is sent as the user id when no profile is active.
				String user_id = "";
				if(user != null){
					user_id = user.getmUserid();
				}
	        	String city_code = PrefsUtil.getString(context,
	        			"selected_city_code");
	        	String eventId = "";
	        	// The statistic event id depends on the hosting fragment's type. For any other
	        	// fragment it stays empty and no event is sent, but the detail page still opens.
	        	if (currentFragment instanceof LifeListFragment) {
	        		eventId = "m03";
	        	}
	        	if (currentFragment instanceof GovernmentListFragment) {
	        		eventId = "m02";
	        	}
	        	if (currentFragment instanceof PaymengListFragment) {
	        		eventId = "m04";
	        	}
	        	
	        	if (!eventId.isEmpty()) {
	        		StatisticProxy.getInstance().onEvent(context,
	        		/* 统计标志*/                     eventId,
	        		/* 城市名称*/                     city_code,
	        		/* 版本号  */                     DeviceUtils.getAppVersionName(context),
	        		/* 操作类型*/                     "clk_advert",
	        		/* 对象名称*/                     this.adItem.adTitle,
	        		 /* 栏目*/                    "",
	        		/* 用户ID（没有则填空字符串）*/       user_id);
		        }

					toCityServiceDetailFragment("详情", this.adItem.adUrl);
			}
			
		}
    	
    }
    
	private static class ImageHolder{
		ImageView image;
	}
}
