/*
 * Shows a full-screen introduction with one page per drawable name in AppConfig.guidePage, and no
 * indicator dots. initPages inflates a page per name and hands the list to the inner adapter. The
 * page-change listener tracks currentPage and shows the go button only on the last page. The go
 * button is fully transparent, so on the last page a tap on it or on the page view itself reaches
 * onClick, which stores guideisfinish=true and finishes with RESULT_OK. Back steps one page left,
 * or on the first page finishes with RESULT_OK and the extra activityfinish=true.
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

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;

public class NewGuideActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private Button goButton;
    private int currentPage;
    /**
     * Sized to the page count but never filled, so getPageTitle returns null for every page.
     */
    String[] pageTitles = new String[AppConfig.guidePage.length];
    private ArrayList<View> pageViews = new ArrayList<>();
    private String[] centerImageNames = AppConfig.guidePage;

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
        // The dot row is hidden for good, since this screen never creates any dots.
        pointLayout.setVisibility(View.GONE);
        goButton.setOnClickListener(this);
        // Alpha 0 leaves the button able to take taps on the last page without being seen.
        goButton.setAlpha(0);
        initPages();
    }

    private void initPages() {
        pageViews = new ArrayList<View>();
        for (int i = 0; i < centerImageNames.length; i++) {
            View introduceItem = LayoutInflater.from(getApplicationContext())
                    .inflate(
                            ResourceHelper.getInstance(NewGuideActivity.this).getLayoutId("new_introduce_item"),
                            null);
            ImageView centerImageView = (ImageView) introduceItem
                    .findViewById(ResourceHelper.getInstance(this).getId("guide_center_img"));
            centerImageView.setImageResource(ResourceHelper.getInstance(this).getDrawableId(centerImageNames[i]));
            // Only the last page view gets the click listener, so tapping that page also finishes
            // the guide.
            if (i == AppConfig.guidePage.length - 1) {
                introduceItem.setOnClickListener(this);
            }
            pageViews.add(introduceItem);

        }

        NewGuidePagerAdapter pagea = new NewGuidePagerAdapter();
        viewPager.setAdapter(pagea);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The last index is guidePage.length - 1. For example, with four images, position
                // 3 shows the button and positions 0 to 2 hide it.
                if (position == AppConfig.guidePage.length - 1) {
                    goButton.setVisibility(View.VISIBLE);
                } else {
                    goButton.setVisibility(View.INVISIBLE);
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
        // currentPage starts at 0, so back on the first page, or before any swipe, leaves with the
        // activityfinish extra. On later pages, back moves one page left with animation.
        if (currentPage == 0) {
            Intent data = new Intent();
            data.putExtra("activityfinish", true);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            viewPager.setCurrentItem(currentPage - 1, true);
        }
    }

    private class NewGuidePagerAdapter extends PagerAdapter {
        /**
         * Only detaches the view; the instance stays in pageViews and is re-added by
         * instantiateItem when the page comes back.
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
         * Returns the same view it adds, so isViewFromObject can match pages by identity.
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
            // The page count follows AppConfig.guidePage, matching the views built in initPages.
            return AppConfig.guidePage.length;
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

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Any view routed here, the go button or the last page, completes the guide without
        // checking which one was tapped.
        PrefsUtil.put(NewGuideActivity.this, "guideisfinish", true);
        setResult(Activity.RESULT_OK);
        finish();

    }
}
