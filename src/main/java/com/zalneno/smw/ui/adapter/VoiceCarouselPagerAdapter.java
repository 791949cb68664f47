/*
 * Binds article cover images to the pages of a circular pager and opens the article when a page is
 * tapped. After each notifyDataSetChanged, the next getCount() calls to getView first blank the
 * reused ImageView and then load the new image, so an old picture does not linger while the new
 * one loads. While the static PRINT_LOG flag is on, the first URL bound at each position is
 * logged. Once every position has logged, the flag is turned off for all instances.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.MyVoiceFragment;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VoiceCarouselPagerAdapter extends CircleViewPager.CirclePageAdapter<ArticleBasicVo> {
	private Context context = null;
	private DisplayImageOptions options = null;
	private MyVoiceFragment myVoiceFragment = null; 
	
	public VoiceCarouselPagerAdapter(MyVoiceFragment myVoiceFragment){
		 context =  myVoiceFragment.getActivity();
		 this.myVoiceFragment = myVoiceFragment;
		initDisplayImageOptions();
	}
	
	public VoiceCarouselPagerAdapter(MyVoiceFragment myVoiceFragment,
			List<ArticleBasicVo> carouselArticleBasicVoList) {
		this(myVoiceFragment);
		setElements(carouselArticleBasicVoList);
	}

	private void initDisplayImageOptions(){
		
		Drawable def = DeviceUtils.getDefaultDrawable(context);
		
        options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(def) 
        .showImageOnFail(def)  
        .showImageForEmptyUri(def)  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .considerExifParams(true)  
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
        
	}
	
	/**
	 * 是否存在轮播数据改变
	 */
	private boolean dataChanged;
	/**
	 * Counts getView calls made since the last data change. Blanking stops when this reaches
	 * getCount().
	 */
	private int updateCount;
	private boolean[] mark;
	public static boolean PRINT_LOG = true;
	
	@Override
	public void notifyDataSetChanged () {
		this.dataChanged = true;
		this.updateCount = 0;
		if (PRINT_LOG) {
			// Allocates one slot per current page, so logging restarts for the new data. This only
			// happens while PRINT_LOG is still on.
			this.mark = new boolean[getCount()];
		}
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup container) {
		ImageHolder holder = null;
		if(view == null){
			holder = new ImageHolder();
			view = holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		}else{
			holder = (ImageHolder)view.getTag();
		}
		if (this.dataChanged) {
			/*说明是数据更新*/
			updateCount++;
			// 先设置为空
			holder.image.setImageBitmap(null);
			// For example, with 4 pages, the first four getView calls after a change each clear
			// their image, and the fourth also clears dataChanged.
			if(updateCount == getCount()){
				/*将标志位恢复为非dirty, 表示当下array中的数据已经全部更新完成*/
				this.dataChanged = false;
			}
		}
		ArticleBasicVo articleBasicVo = getElement(position);
		String imgUrl = articleBasicVo.getImgUrl();
		if(imgUrl != null){
			// Only the first of several comma-separated URLs is shown. For example, "a.jpg,b.jpg"
			// loads "a.jpg".
			imgUrl = imgUrl.split(",")[0];
			ImageLoader.getInstance().displayImage(imgUrl, holder.image, this.options, null);
			if (PRINT_LOG && mark != null && !mark[position]) {
				Log.e("Voice", position + ":: " + imgUrl);
				mark[position] = true;
				// PRINT_LOG is cleared only when every slot in mark is set. The loop stops at the
				// first unset slot.
				for(int i = 0; i < mark.length ; i ++) {
					if(!mark[i]){
						break;
					}
					if (i == mark.length - 1) {
						PRINT_LOG = false;
					}
				}
			}
		}
		view.setOnClickListener(new ArticleClickListener(articleBasicVo));
		return view;
	}
	
    private class ArticleClickListener implements View.OnClickListener {
    	
    	private ArticleBasicVo article = null;
    	
    	public ArticleClickListener(ArticleBasicVo article){
    		this.article = article;
    	}

		@Override
		public void onClick(View v) {
			// Opens the article through ServiceClickHandler, using the fragment's activity at the
			// time of the tap.
			ServiceClickHandler.openArticle(myVoiceFragment.getActivity(), article);
		}
    	
    }
    
	private static class ImageHolder{
		ImageView image;
	}
}
