/*
 * Runs a four-page full-screen guide in a ViewPager. Its pages are four RenderView guide views,
 * created once and reused by the pager adapter. Selecting a page starts that view's rendering,
 * stops its neighbours, moves the star among four dot indicators and, on the last page, shows the
 * go button in place of the dots. The go button and GuideView4's button both store "guideisfinish"
 * as true and finish with RESULT_OK. Back on the first page finishes with an "activityfinish"
 * extra; on any other page it moves one page back. currentPage is shared by the page listener,
 * onResume and onBackPressed.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.smw.ui.widget.GuideView1;
import com.zalneno.smw.ui.widget.GuideView2;
import com.zalneno.smw.ui.widget.GuideView3;
import com.zalneno.smw.ui.widget.GuideView4;
import com.zalneno.smw.ui.widget.RenderView;
import com.zalneno.smw.ui.widget.StatusBarHelper;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * ViewPager+多个自定义view的动画方式
 */
public class AnimationGuideActivity extends Activity implements OnClickListener {

    /**
     * Indexed by pager position. The size 4 matches getCount and every loop here.
     */
    RenderView[] guideViews = new RenderView[4];
    /**
     * Filled with "Guide1" to "Guide4" and returned by getPageTitle.
     */
    String[] guideTitles = new String[4];
    private ViewPager viewPager;
    private Button goButton;
    private LinearLayout pointContainer;
    private ImageView[] pointViews;
    /**
     * Starts at 0 and changes only in onPageSelected. onResume and onBackPressed rely on it.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarHelper.setStatusBar(this);
        setContentView(ResourceHelper.getInstance(this).getLayoutId(
                "guide_fragment"));

        // Layout and view ids are looked up by name through ResourceHelper.
        viewPager = (ViewPager) findViewById(ResourceHelper.getInstance(this).getViewId("vpContainer"));
        goButton = (Button) findViewById(ResourceHelper.getInstance(this).getViewId("btnGo"));
        pointContainer = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getViewId("llPoint"));
        goButton.setOnClickListener(this);
        initGuides();
    }

    private void initGuides() {
        // 取得对应的引导视图

        pointViews = new ImageView[4];
        // Builds the four dot indicators, each 20 dp square. Dot 0 starts as the star because the
        // pager opens on page 0.
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(KeyboardUtils.dip2px(this,20f),
                    KeyboardUtils.dip2px(this,20f));
            // setMargins takes raw pixels, so these 15 px are not scaled by density, unlike the dp
            // size above.
            params.setMargins(15, 0, 15, 0);
            imageView.setLayoutParams(params);
            if (i == 0) {
                imageView.setImageResource(ResourceHelper.getInstance(this).getDrawableId("guide_star"));
            } else {
                imageView.setImageResource(ResourceHelper.getInstance(this).getDrawableId("guide_ball_gray"));
            }

            pointViews[i] = imageView;
            pointContainer.addView(imageView);
        }


        // One LayoutParams instance, full size both ways, is shared by all four guide views.
        LayoutParams param = new LayoutParams();
        param.width = LayoutParams.MATCH_PARENT;
        param.height = LayoutParams.MATCH_PARENT;


        guideViews[0] = new GuideView1(this);
        guideViews[1] = new GuideView2(this);
        guideViews[2] = new GuideView3(this);
        guideViews[3] = new GuideView4(this);

        for (int i = 0; i < 4; i++) {
            guideViews[i].setLayoutParams(param);
            guideViews[i].setBackgroundColor(Color.rgb(0xf0, 0xf5, 0xf8));
            guideTitles[i] = "Guide" + (i + 1);
        }

        ((GuideView4) guideViews[3]).setOnButtonClickedListener(new GuideView4.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                PrefsUtil.put(AnimationGuideActivity.this, "guideisfinish", true);
                AnimationGuideActivity.this.setResult(RESULT_OK);
                AnimationGuideActivity.this.finish();
            }
        });
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                Log.i("Guide", "onPageSelected = " + position);
                currentPage = position;
                // Only the direct neighbours are stopped, because pages further away were stopped
                // when they stopped being neighbours. For example, moving from 0 to 1 starts 1 and
                // stops 0 and 2.
                guideViews[position].startRendering();

                int prePage = position - 1;
                if (prePage >= 0) {
                    guideViews[prePage].stopRendering();
                }

                int nextPage = position + 1;
                if (nextPage < 4) {
                    guideViews[nextPage].stopRendering();
                }

                // Every dot is reset to gray, then the selected one is set to the star, so exactly
                // one dot is highlighted.
                for (int i = 0; i < 4; i++) {
                    pointViews[i].setImageResource(ResourceHelper.getInstance(AnimationGuideActivity.this).getDrawableId(
                            "guide_ball_gray"));
                }

                pointViews[position].setImageResource(ResourceHelper.getInstance(AnimationGuideActivity.this).getDrawableId(
                        "guide_star"));


                // Index 3 is the last page. There the dots become invisible but keep their space,
                // and the go button appears.
                if (position == 3) {
                    goButton.setVisibility(View.VISIBLE);
                    pointContainer.setVisibility(View.INVISIBLE);
                } else {
                    goButton.setVisibility(View.INVISIBLE);
                    pointContainer.setVisibility(View.VISIBLE);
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
     * 引导页面
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity is the match.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RenderView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Pages are not created here but taken from the prebuilt array by position.
            RenderView guideView = guideViews[position];
            ((ViewPager) container).addView(guideView, 0);
            return guideView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return guideTitles[position];
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so no pager state is saved and restoreState does nothing.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The view for currentPage must be in the array, which always holds as long as currentPage
        // stays between 0 and 3.
        Log.i("Guide", "onResume!");
        // Resume starts only the current page's render. onPause stops all four.
        guideViews[currentPage].startRendering();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < 4; i++) {
            guideViews[i].stopRendering();
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, back finishes with RESULT_OK and "activityfinish" set to true,
        // without storing "guideisfinish".
        if (currentPage == 0) {
            Intent intent = new Intent();
            intent.putExtra("activityfinish", true);
            setResult(RESULT_OK, intent);
            finish();

        } else {
            // Scrolls smoothly one page back. onPageSelected then updates currentPage and the
            // rendering.
            viewPager.setCurrentItem(currentPage - 1, true);
        }

    }

    @Override
    public void onClick(View v) {
        // The go button is the only view wired to this listener.
        if (v.getId() == ResourceHelper.getInstance(this).getViewId("btnGo")) {
            PrefsUtil.put(this, "guideisfinish", true);
            setResult(RESULT_OK);
            finish();
        }
    }
}
