/*
 * Supplies article pictures for the looping carousel, reusing views handed back by the
 * CircleViewPager base through a ViewHolder tag, and tapping a picture asks
 * VoiceInformationFragment to open that article. After notifyDataSetChanged, the next getCount
 * calls to getView clear the old bitmap before loading, so stale pictures do not linger. Each
 * position's first load is logged until every position has been logged once; a static switch then
 * turns logging off for all instances.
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
import com.zalneno.smw.ui.fragment.VoiceInformationFragment;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 循环滚动，带缓存功能
 */
public class NewCarouselPagerAdapter extends CircleViewPager.CirclePageAdapter<ArticleBasicVo>{
	private Context context = null;
	private DisplayImageOptions options = null;
	/**
	 * Static, so switching it off in one adapter also switches it off in every other instance and
	 * in any created later; mark is allocated only while it is true.
	 */
	public static boolean PRINT_LOG = true;
	private boolean[] mark;
	private boolean dataChanged;
	/**
	 * Counts getView calls since the last notifyDataSetChanged and is compared with getCount to
	 * end the clearing phase.
	 */
	private int updateCount;

    private VoiceInformationFragment voiceInformationFragment = null;

	public NewCarouselPagerAdapter(VoiceInformationFragment fragment) {
		context = fragment.getActivity();
        this.voiceInformationFragment = fragment;
		initDisplayImageOptions();
	}

    public NewCarouselPagerAdapter(VoiceInformationFragment fragment, List<ArticleBasicVo> carouselArticleBasicVoList) {
        this(fragment);
        setElements(carouselArticleBasicVoList);
    }

	private void initDisplayImageOptions() {
		Drawable drawable = DeviceUtils.getSplashBackground(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(drawable)
		.showImageOnFail(drawable)
		.showImageForEmptyUri(drawable)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	@Override
	public void notifyDataSetChanged() {
		dataChanged = true;
		updateCount = 0;
		if (PRINT_LOG){
			// Sized to the count at this moment, one entry per position, all false until that
			// position is logged.
			mark = new boolean[getCount()];
		}

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			imageView = new ImageView(context);
			holder.imageView = imageView;
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = imageView;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(dataChanged) {
			updateCount++;
			holder.imageView.setImageBitmap(null);
		// Counts calls rather than distinct positions: with 4 items, the fourth getView call after
		// a change ends the clearing phase even if one position was drawn twice.
		if(updateCount == getCount()) {
			dataChanged = false;
		}
		}
		ArticleBasicVo article = getElement(position);
		String url = article.getImgUrl();
		// When the URL is null no load starts, and the view keeps whatever it showed unless it was
		// cleared above.
		if (url != null) {
			// Only the part before the first comma is loaded, and no server prefix is added:
			// "a.jpg,b.jpg" loads "a.jpg".
			url = url.split(",")[0];
			ImageLoader.getInstance().displayImage(url, holder.imageView, options, null);
			if (PRINT_LOG && mark != null && !mark[position]) {
				Log.e("Voice", position + ":: " + url);
				mark[position] = true;
				boolean shouldStop = true;
				// Stops at the first position not yet logged; if none is left, logging is switched
				// off for good.
				for (int i = 0; i < mark.length; i++) {
					if (!mark[i]) {
						shouldStop = false;
						break;
					} else {
						continue;
					}
				}
				if (shouldStop)
					PRINT_LOG = false;
			}
		}
		// A new listener replaces the previous one, so a reused view opens the article it now
		// shows.
		convertView.setOnClickListener(new ArticleClickListener(article));
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
	}
	
	private class ArticleClickListener implements View.OnClickListener{
		private ArticleBasicVo article = null;
		
		public ArticleClickListener(ArticleBasicVo article) {
			this.article = article;
		}

		@Override
		public void onClick(View v) {
           voiceInformationFragment.gotoArticleDetail(article);
		}
	}

}
