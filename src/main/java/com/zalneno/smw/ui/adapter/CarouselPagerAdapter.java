/*
 * Builds one ViewPager page per ad item: a full-size ImageView whose picture the shared
 * ImageLoader loads asynchronously, with a click listener that records a statistic event. Both
 * constructors use the host fragment's activity as the context for views, resources and the
 * statistic call, so the fragment must be attached when the adapter is built. The setter swaps the
 * ad list, but the pager sees the change only after notifyDataSetChanged. One flag shared by every
 * page lets only the first qualifying tap through until reset is called.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.GovernmentListFragment;
import com.zalneno.smw.ui.fragment.LifeListFragment;
import com.zalneno.smw.ui.fragment.PaymengListFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CarouselPagerAdapter extends PagerAdapter {
    private Context context = null;
    private BaseFragment currentFragment = null;
    private DisplayImageOptions options = null;
    private List<RecommADListResponse.AdItem> carouselArticleBasicVoList = null;
    /**
     * Holds only the ImageView made by the latest instantiateItem call, so cancel stops that one
     * load and not the loads started for other pages.
     */
    private ImageView currentTask;
    /**
     * The first tap that passes the check in AdClickListener clears this flag, and only reset sets
     * it again, so until then further taps on any page do nothing.
     */
    private boolean allowToNextView = true;

    public CarouselPagerAdapter(BaseFragment fragment) {
        currentFragment = fragment;
        context = currentFragment.getActivity();
        initDisplayImageOptions();
    }

    public CarouselPagerAdapter(BaseFragment fragment, List<RecommADListResponse.AdItem> carouselArticleBasicVoList) {
        this(fragment);
        this.setCarouselArticleBasicVoList(carouselArticleBasicVoList);
    }

    public void reset() {
        allowToNextView = true;
    }

    /**
     * The empty-URI, loading and failure placeholders are one drawable looked up by name. RGB_565
     * uses half the memory per pixel of ARGB_8888 but has no alpha. Loaded images fade in over 300
     * ms.
     */
    private void initDisplayImageOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawable(AppConfig.loadingIconKey+"_165"))
                .showImageOnLoading(ResourceHelper.getInstance(context).getDrawable(AppConfig.loadingIconKey+"_165"))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawable(AppConfig.loadingIconKey+"_165"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public List<RecommADListResponse.AdItem> getCarouselArticleBasicVoList() {
        return carouselArticleBasicVoList;
    }

    public void setCarouselArticleBasicVoList(List<RecommADListResponse.AdItem> carouselArticleBasicVoList) {
        this.carouselArticleBasicVoList = carouselArticleBasicVoList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        if (carouselArticleBasicVoList != null) {
            return carouselArticleBasicVoList.size();
        } else
            return 0;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        if (view != null && view instanceof View) {
            // The cast assumes the pager passes itself as the container; the removed view is not
            // kept, so a page that is revisited is built again.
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
    public Object instantiateItem(View collection, int position) {
        ImageView imageView = null;
        // With a null or empty list nothing is added and null is returned; getCount is 0 in that
        // case, so the pager has no page to ask for.
        if (carouselArticleBasicVoList != null && !carouselArticleBasicVoList.isEmpty()) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The modulo keeps the index inside the list: with 3 items, position 4 would read item
            // 1, while positions below getCount are left unchanged.
            RecommADListResponse.AdItem article = carouselArticleBasicVoList.get(position % carouselArticleBasicVoList.size());
            String url = ServerConfig.baseUrl + "image/get" + article.imgUrl;
            // The split runs after the prefix is added, so base + "image/get" + "/a.jpg,/b.jpg"
            // becomes base + "image/get/a.jpg" and any later comma-separated entries are dropped.
            url = url.split(",")[0];
            ImageLoader.getInstance().displayImage(url, imageView, options, null);
            currentTask = imageView;
            // Each page's listener is bound to its own item, but all listeners read and clear the
            // adapter's single flag.
            imageView.setOnClickListener(new AdClickListener(article));
            ViewPager pager = (ViewPager) collection;
            pager.addView(imageView);
        }
        return imageView;
    }

    private class AdClickListener implements View.OnClickListener {
        private RecommADListResponse.AdItem ad = null;

        public AdClickListener(RecommADListResponse.AdItem article) {
            this.ad = article;
        }

        @Override
        public void onClick(View view) {

            // Items with an empty link are ignored and leave the flag untouched, so they do not
            // block a later tap on another ad.
            if (allowToNextView && DeviceUtils.isNotEmpty(ad.adUrl)) {
                allowToNextView = false;
                AccountsDbAdapter mDbAdapter = AccountsDbAdapter.getInstance(context);
                UserModel userModel = mDbAdapter.getActiveProfile();
                // Stays empty when no profile is active, and that empty id is what the event
                // records.
                String userId = "";
                if (userModel != null) {
                    userId = userModel.getmUserid();
                }
                String cityCode = PrefsUtil.getString(context, "selected_city_code");
                String eventCode = "";
                // Only these three host fragment types map to an event code; with any other host
                // the statistic is skipped, but the flag is still cleared and the navigation call
                // still runs.
                if (currentFragment instanceof PaymengListFragment) {
                    eventCode = "m04";
                } else if (currentFragment instanceof GovernmentListFragment) {
                    eventCode = "m02";
                } else if (currentFragment instanceof LifeListFragment) {
                    eventCode = "m03";
                }

                if (!eventCode.isEmpty()) {
                    StatisticProxy.getInstance().onEvent(
                            context,
                            eventCode,
                            cityCode,
                            DeviceUtils.getAppVersionName(context),
                            "clk_advert",
                            ad.adTitle, "", userId);
                }

                toCityServiceDetailFragment("详情", ad.adUrl);
            }
        }
    }

    // 此适配器不打开详情页
    private void toCityServiceDetailFragment(String title, String url) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by the view itself, because instantiateItem returns the same
        // ImageView it adds to the pager.
        return view == object;
    }
}
