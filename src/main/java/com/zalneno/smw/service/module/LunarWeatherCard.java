/*
 * Fills a weather card's child views with text and a tinted icon, and opens the weather screen
 * when the card is tapped. The card is either inflated for a fragment or wrapped around an
 * existing view; both paths end in initViews, which looks up the children by resource name and
 * makes the card its own click listener. Callers then push values through the setters. The pushed
 * WeatherFragment receives whatever was last given to setService. setIcon reuses one bitmap and
 * remembers the last resource id, so repeating an id does no work.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.ui.widget.RoundedBackgroundSpan;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

public class LunarWeatherCard implements View.OnClickListener {
    /**
     * Null when the fragment constructor finds no activity; then initViews never runs, and the
     * setters that check rootView or their own view return early.
     */
    View rootView;
    TextView temperatureView;
    TextView detailView;
    TextView xianxingView;
    TextView dateView;
    TextView timeView;
    TextView qualityView;
    ImageView iconView;
    TextView xianxingTitleView;
    /**
     * Only read on click, where it is handed to WeatherFragment; null until setService is called.
     */
    private QueryServiceGroupResponse.GroupResponse service;
    BaseFragment fragment;
    Context context;

    /**
     * paint and iconBitmap are created together on the first non-zero setIcon and reused for every
     * later icon.
     */
    Paint paint;
    Bitmap iconBitmap;
    /**
     * Resource id of the icon currently drawn, 0 meaning none.
     */
    private int iconResId;

    String sourceId;

    /**
     * withTraffic is not read; the same layout is inflated in every case. Returns before inflating
     * if the fragment has no activity, leaving every view field null.
     */
    public LunarWeatherCard(BaseFragment fragment, boolean withTraffic, String sourceId) {
        this.fragment = fragment;
        context = fragment.getActivity();
        if (context == null) return;

        rootView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("weather_new_lunar_stub_view"), null);

        this.sourceId = sourceId;
        initViews();

    }

    /**
     * The owning fragment comes from MainActivity.activeFragment, or BaseActivity.currentFragment
     * for any other context, so the view's context must be one of these activities or the cast
     * throws.
     */
    public LunarWeatherCard(View view, String sourceID) {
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
        // Ids are resolved by name through ResourceHelper, so a name that rootView does not
        // contain leaves that field null.
        temperatureView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_tempreture"));
        detailView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_detail"));
        xianxingView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_xianxing"));
        qualityView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_quality"));
        iconView = (ImageView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_icon"));
        xianxingTitleView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("tv_xianxing_title"));
        dateView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("date_timetv"));
        timeView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getViewId("date_time"));
        // Registered on the root, so a tap that no child consumes opens the weather screen.
        rootView.setOnClickListener(this);
    }

    public void setService(QueryServiceGroupResponse.GroupResponse service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        WeatherFragment fragment = WeatherFragment.getOrCreateInstance();
        // The service is set on every tap before pushing, so the fragment shows the group last
        // given to setService.
        fragment.setService(service);
        this.fragment.pushFragment(fragment);
    }

    /**
     * The literal text "null" is treated like a null reference. The two parts are joined with two
     * spaces: ("Sunny", "3") shows "Sunny  3", and (null, "3") shows "  3".
     */
    public void setDetail(String description, String fengsu) {
        if (detailView == null) {
            return;
        }

        if (description == null || description.equals("null")) description = "";
        if (fengsu == null || fengsu.equals("null")) fengsu = "";
        detailView.setText(description + "  " + fengsu);
    }

    public void setDate(String data){
        // A null value clears the text.
        dateView.setText(data);
    }

    public void setTime(String time){
        timeView.setText(time);
    }


    /**
     * Null, "null" or empty hides the view with INVISIBLE, so it keeps its space in the layout;
     * any other value shows it.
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

    public void setHighlightedXianxing(String xianxingName){

        try {
            if (rootView == null) return;
            // Needs at least seven characters. Spans cover indices 0 to 2 and 4 to 6, so "ABC,DEF"
            // highlights ABC and DEF and leaves the character at index 3 plain. Shorter input
            // returns early. A null name throws inside the try and is dropped, so the views stay
            // as they were.
            if(xianxingName.length() < 7) return;
            // Highlight the two three-character plate groups
            SpannableStringBuilder tString = new SpannableStringBuilder(xianxingName);
            tString.setSpan(new RoundedBackgroundSpan(context, ResourceHelper.getInstance(context).getColorId("white"), ResourceHelper.getInstance(context).getColorId("xianxing_backup")), 0, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tString.setSpan(new RoundedBackgroundSpan(context, ResourceHelper.getInstance(context).getColorId("white"), ResourceHelper.getInstance(context).getColorId("xianxing_backup")), 4, 7,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            xianxingView.setText(tString);
            // Right padding of 8dp, converted to pixels for the device density.
            xianxingView.setPadding(0, 0,DeviceUtils.dpToPx(context, 8), 0);
            xianxingView.setVisibility(View.VISIBLE);
            xianxingTitleView.setVisibility(View.VISIBLE);
        }catch (Exception e){
        }

    }


    /**
     * Hides the value with INVISIBLE, so only a later setHighlightedXianxing shows it again.
     */
    public void setXianxingTitle(String title) {
        if (rootView == null) return;
        xianxingTitleView.setText(title);
        xianxingView.setVisibility(View.INVISIBLE);
    }

    public void setTemperature(String info) {
        if (rootView == null) return;

        if (info == null || info.equals("null")) info = "";
        temperatureView.setText(info);
    }

    /**
     * 0 clears the image and the remembered id. The same id as last time returns at once.
     * Otherwise the resource is decoded, drawn through the shared paint into iconBitmap, and the
     * decoded copy is recycled.
     */
    public void setIcon(int resId) {
        if (rootView == null) return;

        if (resId == 0) {
            iconView.setImageBitmap(null);
            iconResId = 0;
            return;
        }

        if (iconResId == resId) {
            return;
        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
        if (iconBitmap == null) {
            // Sized from the first decoded icon only; every later icon is drawn at 0,0 into this
            // same size.
            iconBitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            paint = new Paint();
            paint.setAntiAlias(true);
            // Red, green and blue are multiplied by 0.8 and alpha is kept, so a channel of 200
            // becomes 160.
            float outRedScale = 0.8f;
            float outGreenScale = 0.8f;
            float outBlueScale = 0.8f;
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
