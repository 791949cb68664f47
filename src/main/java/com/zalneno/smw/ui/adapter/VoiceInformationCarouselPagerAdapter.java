/*
 * Pages a list of articles as full-width cover images and passes taps to the owning
 * VoiceInformationFragment to open the article. notifyDataSetChanged is throttled. A call made
 * more than a second after the last recorded update refreshes at once, while a quicker call is
 * posted on the fragment's handler to run a second later. Because getItemPosition always answers
 * POSITION_NONE, each refresh makes the pager destroy and rebuild every page through
 * instantiateItem and destroyItem.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 ** 咨询轮播图片的适配器
 */
public class VoiceInformationCarouselPagerAdapter extends PagerAdapter {
	private Context context = null;
	private VoiceInformationFragment voiceInformationFragment = null;
	private DisplayImageOptions options = null;
	private List<ArticleBasicVo> carouselArticleBasicVoList = null;
	
	
	public VoiceInformationCarouselPagerAdapter(VoiceInformationFragment voiceInformationFragment){
		this.voiceInformationFragment = voiceInformationFragment;
		this.context = this.voiceInformationFragment.getActivity();
		initDisplayImageOptions();
	}
	
	public VoiceInformationCarouselPagerAdapter(
			VoiceInformationFragment voiceInformationFragment,
			List<ArticleBasicVo> carouselArticleBasicVoList) {
		this(voiceInformationFragment);
		setCarouselArticleBasicVoList(carouselArticleBasicVoList);
	}

	private void initDisplayImageOptions(){
        options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId( AppConfig.loadingIconKey+"_165")) 
        .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId( AppConfig.loadingIconKey+"_165"))  
        .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId( AppConfig.loadingIconKey+"_165"))  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .considerExifParams(true)  
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
        
	}
	
	public List<ArticleBasicVo> getCarouselArticleBasicVoList() {
		return carouselArticleBasicVoList;
	}

	public void setCarouselArticleBasicVoList(
			List<ArticleBasicVo> carouselArticleBasicVoList) {
		this.carouselArticleBasicVoList = carouselArticleBasicVoList;
		
		this.dirty = true;
	}
	
	
	private long lastUpdateTime;
	/**
	 * Throttle window, in milliseconds of SystemClock.elapsedRealtime.
	 */
	private static final long DELAY = 1000L;
	private boolean dirty = true;
	
	@Override
	public final void notifyDataSetChanged() {
		long now = SystemClock.elapsedRealtime();
		// Worked example: calls arrive at 5000 ms and 5400 ms. The first refreshes at once and
		// records 5000. The second is only 400 ms later, so it records 6400 and posts a refresh
		// for about 6400. A third call at 6000 is compared with 6400, falls inside the window
		// again, records 7000 and posts its own refresh.
		if(now - lastUpdateTime > DELAY){
			lastUpdateTime = now;
			_notify();
		}else{
			// Moving the recorded time ahead sends every call made within the next two seconds
			// down this deferred path.
			lastUpdateTime = now + DELAY;
			voiceInformationFragment.getHandler().postDelayed(new Runnable(){

				@Override
				public void run() {
					_notify();
				}
				
			}, DELAY);
		}
	}
	
	/**
	 * Calls the base notifyDataSetChanged directly, bypassing the throttle. The deferred runnables
	 * use this method.
	 */
	final void _notify(){
		super.notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		if(carouselArticleBasicVoList != null){
			return carouselArticleBasicVoList.size();
		}
		
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (object!=null&&object instanceof View) {
			((ViewPager) container).removeView((View)object);
		}
		
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Returns null when the fragment had no activity at construction. destroyItem ignores
		// anything that is not a View.
		if(this.context == null){
			return null;
		}
		
		ImageView imageView = null;
		if(carouselArticleBasicVoList != null && !carouselArticleBasicVoList.isEmpty()){
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ArticleBasicVo articleBasicVo = carouselArticleBasicVoList.get(position % carouselArticleBasicVoList.size());
			String imgUrl = articleBasicVo.getImgUrl();
			if(imgUrl != null){
				// A comma-separated imgUrl shows only its first URL. A null imgUrl falls back to
				// the default image resource.
				imgUrl = imgUrl.split(",")[0];
				ImageLoader.getInstance().displayImage(imgUrl, imageView, this.options, null);
			}else{
				imageView.setImageResource(ResourceHelper.getInstance(context).getDrawableId( AppConfig.defaultLoadImageKey));
			}
			
			imageView.setOnClickListener(new ArticleClickListener(articleBasicVo));
			
			// 检查是否有重复添加
			if(((ViewPager)container).indexOfChild(imageView)==-1){
				// 新加的
				((ViewPager)container).addView(imageView);
			}
			
		}
		
		return imageView;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager treat every page as gone on each refresh, so all pages are rebuilt from
		// the current list.
		return POSITION_NONE;
	}
	
    private class ArticleClickListener implements View.OnClickListener {
    	
    	private ArticleBasicVo article = null;
    	
    	public ArticleClickListener(ArticleBasicVo article){
    		this.article = article;
    	}

		@Override
		public void onClick(View v) {
			// Navigation is left to the fragment, which receives the article bound when this page
			// was built.
			voiceInformationFragment.gotoArticleDetail(article);
		}
    	
    }
}
