/*
 * Shows a four-page first-run guide in a ViewPager of prebuilt RenderView pages, with a row of
 * indicator dots and a go button on the last page. findView looks up the views and calls
 * initViewPager, which builds the dots and pages. It then attaches ContentPagerAdapter and a page
 * listener that moves the highlighted dot, starts rendering on the selected page and stops its
 * neighbours. onResume and onPause restart and stop rendering around pageIndex. Finishing, from
 * btnGo or GuideView4's button, stores GUIDE_IS_FINISH in preferences; when setHandler has
 * supplied a Handler, it also sends GUIDE_FINISH to it and pops the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.ui.widget.GuideView1;
import com.zalneno.smw.ui.widget.GuideView2;
import com.zalneno.smw.ui.widget.GuideView3;
import com.zalneno.smw.ui.widget.GuideView4;
import com.zalneno.smw.ui.widget.RenderView;
import com.zalneno.smw.ui.widget.StatusBarHelper;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;

/**
 * 名称 : GuideFrament<br>
 * 描述 : 欢迎界面<br>
 */
public class GuideFrament extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "GuideFrament";
    /**
     * Preference key that is written as true when the guide is finished.
     */
    public static final String GUIDE_IS_FINISH = "guideisfinish";
    /**
     * Message code sent to the handler supplied through setHandler.
     */
    public static final int GUIDE_FINISH = 29;
    /**
     * Page count; it sizes contentViews, pageTitle and imageViews and bounds every page loop.
     */
    private static final int NUM_VIEWS = 4;
    private ArrayList<View> pageViews;
    private Button btnGo;
    private LayoutInflater mInflater;
    private View rootView;
    private LinearLayout llPoint;
    private ViewPager vpContainer;
    private Handler mHandler;
    private ImageView imageView;
    private ImageView[] imageViews;
    /**
     * Pages are built once in initViewPager and reused by ContentPagerAdapter, so each position
     * always maps to the same view object.
     */
    RenderView[] contentViews = new RenderView[NUM_VIEWS];
    String[] pageTitle = new String[NUM_VIEWS];
    private int[] iamgeArrays = new int[]{ResourceHelper.getInstance(mContext).getDrawableId("ic_launcher"), ResourceHelper.getInstance(mContext).getDrawableId("ic_launcher"), ResourceHelper.getInstance(mContext).getDrawableId("ic_launcher")};
    private String[] title1Arrays = new String[]{"大城小事", "精彩服务", "连接你我"};
    private String[] title2Arrays = new String[]{"即时问答", "方便生活", "尽在答应"};
    private TextView[] title1Views;
    private TextView[] title2Views;
    /**
     * Last selected page, kept so onResume can restart rendering there; it starts at 0.
     */
    private int pageIndex = 0;

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    /**
     * Serves the fixed contentViews array instead of creating views, so pages are only added to
     * and removed from the pager, never rebuilt.
     */
    private class ContentPagerAdapter extends PagerAdapter {


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RenderView) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return NUM_VIEWS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitle[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view at child index 0 and returns the view itself as the key,
            // which isViewFromObject matches by identity.
            RenderView renderView = contentViews[position];
            ((ViewPager) container).addView(renderView, 0);
            return renderView;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns null, and restoreState is empty, so the adapter keeps no state of its own across
         * save and restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }


    /**
     * Adapter over a caller-supplied list of views; a null list gives a count of 0.
     */
    public static class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        public int getCount() {
            if (views != null) {
                return views.size();
            } else {
                return 0;
            }
        }

        /**
         * Uses the View-based overloads of instantiateItem and destroyItem; the same list entry is
         * added and returned as its key.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The status bar is made translucent before the layout is inflated.
        StatusBarHelper.setTranslucent(getActivity());

        mInflater = inflater;
        rootView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("guide_fragment"), container, false);
        return rootView;
    }

    @Override
    protected void findView() {
        vpContainer = (ViewPager) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("vpContainer"));
        btnGo = (Button) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btnGo"));
        llPoint = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("llPoint"));
        // initViewPager needs llPoint and vpContainer, so it runs only after both have been found.
        initViewPager();
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    protected void setListener() {
        btnGo.setOnClickListener(this);
    }

    private void initViewPager() {

        imageViews = new ImageView[NUM_VIEWS];
        for (int i = 0; i < NUM_VIEWS; i++) {
            ImageView imageView = new ImageView(mContext);


            // Each dot is 20dp square with 10-pixel side margins, since setMargins takes pixels.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(KeyboardUtils.dpToPx(mContext, 20.0F), KeyboardUtils.dpToPx(mContext, 20.0F));
            imageParams.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(imageParams);

            // Page 0 starts out selected, so only its dot uses guide_star.
            if (i == 0) {
                imageView.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("guide_star"));
            } else {
                imageView.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("guide_ball_gray"));
            }
            imageViews[i] = imageView;
            llPoint.addView(imageView);
        }

        // One shared LayoutParams that fills the pager is applied to all four pages.
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewPager.LayoutParams.FILL_PARENT;
        params.height = ViewPager.LayoutParams.FILL_PARENT;

        contentViews[0] = new GuideView1(mContext);
        contentViews[1] = new GuideView2(mContext);
        contentViews[2] = new GuideView3(mContext);
        contentViews[3] = new GuideView4(mContext);
        for (int i = 0; i < NUM_VIEWS; i++) {
            contentViews[i].setLayoutParams(params);
            contentViews[i].setBackgroundColor(Color.rgb(240, 245, 248));
            // Titles read Guide1 to Guide4 for positions 0 to 3.
            pageTitle[i] = "Guide" + (i + 1);
        }
        ((GuideView4) contentViews[3]).setOnButtonClickedListener(new GuideView4.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                // The flag is saved before the handler check, so it is stored even when no handler
                // is set; in that case nothing is sent, the back stack is not popped, and only a
                // warning is logged.
                PrefsUtil.put(mContext, GUIDE_IS_FINISH, true);
                if (mHandler != null) {
                    mHandler.obtainMessage(GUIDE_FINISH).sendToTarget();
                    getActivity().getSupportFragmentManager().popBackStack();//返回上一级页面
                } else {
                    LogUtils.logWarning(TAG, "mHandler is null");
                }

            }
        });

        vpContainer.setAdapter(new ContentPagerAdapter());
        vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Selecting page 2 starts page 2 and stops pages 1 and 3; page 0 stops only page 1,
            // and page 3 stops only page 2. Pages two or more positions away are not touched here.
            public void onPageSelected(int position) {
                pageIndex = position;
                contentViews[position].startRendering();

                // 停止相邻页面的渲染
                if (position - 1 >= 0) {
                    contentViews[position - 1].stopRendering();
                    // invalidate asks the stopped page to redraw.
                    contentViews[position - 1].invalidate();
                }

                if (position + 1 < NUM_VIEWS) {
                    contentViews[position + 1].stopRendering();
                    contentViews[position + 1].invalidate();

                }
                // Every dot is reset to gray, then the selected one is set to guide_star.
                for (int i = 0; i < NUM_VIEWS; i++) {
                    imageViews[i].setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("guide_ball_gray"));
                }
                imageViews[position].setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("guide_star"));
                // Position 3 is the last page: the go button replaces the dots there, and leaving
                // that page hides the button again.
                if (position == 3) {
                    btnGo.setVisibility(View.VISIBLE);
                    llPoint.setVisibility(View.INVISIBLE);
                } else {
                    btnGo.setVisibility(View.INVISIBLE);
                    llPoint.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rendering restarts on the current page when the fragment resumes.
        contentViews[pageIndex].startRendering();
    }

    @Override
    public void onPause() {
        super.onPause();
        // All four pages are stopped, so nothing renders while paused; onResume restarts only the
        // page at pageIndex.
        for (int i = 0; i < NUM_VIEWS; i++) {
            contentViews[i].stopRendering();
        }
    }

    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btnGo")) {
            // Same finish sequence as the last page's own button; the pop happens only when a
            // handler is set.
            PrefsUtil.put(mContext, GUIDE_IS_FINISH, true);
            if (mHandler != null) {
                mHandler.obtainMessage(GUIDE_FINISH).sendToTarget();
                getActivity().getSupportFragmentManager().popBackStack();//返回上一级页面
            } else {
                LogUtils.logWarning(TAG, "mHandler is null");
            }

        }
    }

    @Override
    public boolean onkeyDown(int keyCode, android.view.KeyEvent event) {

        // Returns false for every key.
        return false;
    }

}
