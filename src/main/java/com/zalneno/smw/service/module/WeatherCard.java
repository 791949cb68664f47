/*
 * Fills a weather card with text and a tinted icon, and adds a panel of five DayTrafficView
 * entries that slides in from the right. The constructors either pick one of two layouts by the
 * withoutTraffic flag or wrap an existing view. initViews then looks up the children, shifts the
 * panel one screen width to the right and builds the five day views. setXianxing either shows the
 * given text and wires taps that slide the panel in when the stored city code is 110000, or falls
 * back to the service's content name and a service click handler. A tap on the card pushes
 * WeatherFragment with the last service set.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

public class WeatherCard implements View.OnClickListener {
    /**
     * Null when the fragment constructor finds no activity; then initViews never runs, and setters
     * that check rootView or their own view return early.
     */
    View rootView;
    TextView temperatureView;
    TextView detailView;
    TextView xianxingView;
    TextView dateTimeView;
    TextView qualityView;
    ImageView iconView;
    TextView xianxingTitleView;
    View contentLayout;
    private QueryServiceGroupResponse.GroupResponse service;
    BaseFragment fragment;
    Context context;

    /**
     * hidePanel is the sliding panel, hideContainer holds the day views inside it, and hideIcon
     * slides the panel back out.
     */
    LinearLayout hidePanel;
    LinearLayout hideContainer;
    ImageView hideIcon;
    /**
     * Five entries, one per day index 0 to 4, rebuilt by initViews.
     */
    DayTrafficView[] serviceViews;
    Paint paint;
    Bitmap iconBitmap;
    private int iconResId;

    String sourceId;

    /**
     * true inflates weather_lunar_stub_view, false the traffic layout. Returns before inflating if
     * the fragment has no activity.
     */
    public WeatherCard(BaseFragment fragment, boolean withoutTraffic, String sourceId) {
        this.fragment = fragment;
        context = fragment.getActivity();
        if (context == null) return;

        if (withoutTraffic) {
            rootView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("weather_lunar_stub_view"), null);
        } else {
            rootView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("weather_lunar_traffic_stub_view"), null);

        }

        this.sourceId = sourceId;
        initViews();

    }

    /**
     * The owning fragment comes from MainActivity.activeFragment, or BaseActivity.currentFragment
     * for any other context, so the view's context must be one of these activities or the cast
     * throws.
     */
    public WeatherCard(View view, String sourceID) {
        rootView = view;
        context = view.getContext();
        if (context instanceof MainActivity) {
            fragment = ((MainActivity)context).activeFragment;
        } else {
            fragment = ((BaseActivity) context).currentFragment;
        }

        this.sourceId = sourceID;
        initViews();

    }

    private void initViews() {
        temperatureView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_tempreture"));
        detailView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_detail"));
        xianxingView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_xianxing"));
        qualityView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_quality"));
        iconView = (ImageView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_icon"));
        xianxingTitleView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_xianxing_title"));
        contentLayout = rootView.findViewById(ResourceHelper.getInstance(context).getViewId("fl_content"));
        hidePanel = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("hide_panel"));
        hideContainer = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("hide_container"));
        hideIcon = (ImageView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("hide_icon"));
        dateTimeView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("date_timetv"));
        // Shifts the panel right by the screen width, e.g. 1080 px on a 1080-px-wide screen, so it
        // starts out of view.
        hidePanel.setTranslationX(DeviceUtils.getScreenWidth(context));
        rootView.setOnClickListener(this);
        // Removes any children from the layout, so the container holds only the five day views
        // added below.
        hideContainer.removeAllViews();
        hidePanel.setOnClickListener(null);
        hideContainer.setOnClickListener(null);
        hideIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slide the hidden panel back out to the right
                ViewPropertyAnimator animator = hidePanel.animate();
                // After 100 ms, moves right by the panel's width over one second. translationXBy
                // is relative, so the end point depends on where the panel is when tapped.
                animator.setStartDelay(100);
                animator.setDuration(1000);
                animator.translationXBy(hidePanel.getWidth());
                animator.start();
            }
        });

        // Pauses any earlier day views before the array is replaced.
        if (serviceViews != null) {
            for (DayTrafficView service : serviceViews) {
                service.onPause();
            }
        }

        serviceViews = new DayTrafficView[5];
        for (int i = 0; i < 5; i++) {
            DayTrafficView service = new DayTrafficView(context, sourceId);
            service.bindDay(i);
            hideContainer.addView(service.getView());
            ((LinearLayout.LayoutParams) service.getView().getLayoutParams()).weight = 2;
            serviceViews[i] = service;
        }
    }


    public void setService(QueryServiceGroupResponse.GroupResponse service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        WeatherFragment fragment = WeatherFragment.getOrCreateInstance();
        fragment.setService(service);
        this.fragment.pushFragment(fragment);
    }

    /**
     * The literal text "null" is treated like a null reference. The parts are joined with two
     * spaces: ("Sunny", "3") shows "Sunny  3".
     */
    public void setDetail(String description, String fengsu) {
        if (detailView == null) {
            return;
        }

        if (description == null || description.equals("null")) description = "";
        if (fengsu == null || fengsu.equals("null")) fengsu = "";
        detailView.setText(description + "  " + fengsu);
    }


    /**
     * A null value, or a layout without date_timetv, leaves the current text unchanged.
     */
    public void setDateTime(String datetime){
        if(datetime != null){
            if(dateTimeView!= null)
                dateTimeView.setText(datetime);
        }
    }
    /**
     * Null, "null" or empty hides the view with INVISIBLE, keeping its space; any other value
     * shows it.
     */
    public void setQuality(String quality) {
        if (qualityView == null) {
            return;
        }

        if (quality == null || quality.equals("null")) quality = "";
        if (quality == null || quality.length() <= 0) {
            qualityView.setVisibility(View.INVISIBLE);
        }else {
            qualityView.setVisibility(View.VISIBLE);
            qualityView.setText(quality);
        }
    }

    /**
     * Null or "null" counts as empty. Non-empty text is shown with 15dp right padding and the
     * title, and taps on it or on the content area slide the panel in. Empty text removes the
     * padding and the title, and shows the service's contentName or hides the view.
     */
    public void setXianxing(String xianxing) {
        if (rootView == null) return;
        // Reads the field once, so the branch below uses the service current at this call.
        final QueryServiceGroupResponse.GroupResponse service = this.service;
        if (xianxing == null || xianxing.equals("null")) xianxing = "";
        if (xianxing.length() > 0) {
            xianxingView.setText(xianxing);
            xianxingView.setVisibility(View.VISIBLE);
            xianxingView.setPadding(0, 0, DeviceUtils.dpToPx(context, 15), 0);
            xianxingTitleView.setVisibility(View.VISIBLE);
            contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if("110000".equalsIgnoreCase(PrefsUtil.getString(context, "selected_city_code"))){
                        // Resets the panel to one screen width before sliding. Because
                        // translationXBy is relative, repeated taps then start from the same place
                        // and do not slide further each time.
                        hidePanel.setTranslationX(DeviceUtils.getScreenWidth(context));
                        ViewPropertyAnimator animator = hidePanel.animate();
                        animator.setStartDelay(100);
                        animator.setDuration(1000);
                        // Slides left by the panel's width: with a 1080 screen and a 1080-wide
                        // panel, translation goes from 1080 to 0, so the panel sits at its layout
                        // position.
                        animator.translationXBy(-hidePanel.getWidth());
                        animator.start();
                    }
                }
            });

            // The text gets the same slide-in handler as the content area, gated by the same city
            // code.
            xianxingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if("110000".equalsIgnoreCase(PrefsUtil.getString(context, "selected_city_code"))){
                        hidePanel.setTranslationX(DeviceUtils.getScreenWidth(context));
                        ViewPropertyAnimator animator = hidePanel.animate();
                        animator.setStartDelay(100);
                        animator.setDuration(1000);
                        animator.translationXBy(-hidePanel.getWidth());
                        animator.start();
                    }

                }
            });
        } else {
            xianxingView.setPadding(0, 0, 0, 0);
            xianxingTitleView.setVisibility(View.GONE);

            // Returning here leaves any listener that an earlier call put on contentLayout in
            // place.
            if (service == null) {
                xianxingView.setVisibility(View.GONE);
                return;
            }

            xianxingView.setText(service.contentName);
            // For XUZHOU, the content name is set but the view stays hidden; the content area
            // still gets the service click handler below.
            if (AppConfig.city == AppConfig.CITYLIST.XUZHOU) {
                xianxingView.setVisibility(View.GONE);
            }

            // Replaces any slide-in listener set by an earlier non-empty call.
            contentLayout.setOnClickListener(ServiceClickHandler.createClickListener(fragment, service, "m01"));
        }
    }
    public void setTemperature(String info) {
        if (rootView == null) return;

        if (info == null || info.equals("null")) info = "";
        temperatureView.setText(info);
    }

    public void setIcon(int resId) {
        if (rootView == null) return;

        // 0 clears the image and resets iconResId.
        if (resId == 0) {
            iconView.setImageBitmap(null);
            iconResId = 0;
            return;
        }

        // The same id as the icon already drawn skips decoding and drawing.
        if (iconResId == resId) {
            return;
        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
        if (iconBitmap == null) {
            // Sized from the first decoded icon only; every later icon is drawn at 0,0 into this
            // size.
            iconBitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            paint = new Paint();
            paint.setAntiAlias(true);
            // Red, green and blue are multiplied by these factors and alpha by 1, tinting the
            // icon; a green value of 200, for example, becomes about 101.
            float outRedScale = 0.992156863f;
            float outGreenScale = 0.505882353f;
            float outBlueScale = 0.203921569f;
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setScale(outRedScale, outGreenScale, outBlueScale, 1);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }

        Canvas canvas = new Canvas(iconBitmap);
        // Clears the previous icon's pixels first; otherwise transparent areas of the new icon
        // would show the old one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(icon, 0, 0, paint);
        iconView.setImageBitmap(iconBitmap);

        // Only the decoded source is recycled. iconBitmap stays with the card and remains on
        // screen.
        icon.recycle();

        this.iconResId = resId;
    }


}
