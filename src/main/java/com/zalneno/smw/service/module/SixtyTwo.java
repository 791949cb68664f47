/*
 * Shows a single strip with weather text and today's traffic-limit text. bindData sets the host
 * view's height to a seventh of its width, then fills the temperature, detail and air texts from a
 * WeatherTrafficData. bindTrafficInfo then picks the entry for the current weekday, and
 * showLimitText draws its limit string with two coloured rounded segments. init inflates the
 * layout and binds the annotated text views with ButterKnife.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalneno.guiyang.R;
import com.zalneno.smw.model.TrafficLimitResponse;
import com.zalneno.smw.ui.widget.RoundedBackgroundSpan;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

public class SixtyTwo extends ServiceModule {
    @BindView(R.id.tv_tempreture)
    TextView tvTempreture;
    @BindView(R.id.tv_quality)
    TextView tvQuality;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.tv_xianxing)
    TextView tvXianxing;
    /**
     * Set back to true at the start of each bindTrafficInfo, and cleared once an entry whose
     * isDayCurrentWk is true is found.
     */
    private boolean noLimitToday = true;

    public SixtyTwo(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public SixtyTwo(View view, String moduleId) {
        super(view, moduleId);
        init();
    }

    @Override
    public void bindData(Object data, int width) {
        // The height is a seventh of the width, using integer division; a width of 1080 gives 154.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width / 7);
        hostView.setLayoutParams(layoutParams);
        // Null data still resizes the view but leaves every text unchanged.
        if (data != null) {
            WeatherTrafficServiceView.WeatherTrafficData weatherTrafficData = (WeatherTrafficServiceView.WeatherTrafficData) data;
            String tempRange = weatherTrafficData.description;
            // If the description holds a range split by the full-width tilde, only its first part
            // is shown, so "12～20" shows "12". Without a tilde, the temperature field plus a
            // degree sign is shown instead.
            String[] split = tempRange.split("～");
            String temperatureText = weatherTrafficData.temperature + "°";
            if (split.length > 1) {
                temperatureText = split[0];
            }
            tvTempreture.setText(temperatureText);
            tvDetail.setText(weatherTrafficData.detail);
            tvQuality.setText("空气" + weatherTrafficData.weekday + weatherTrafficData.date);
            bindTrafficInfo(weatherTrafficData);
        }
    }

    private void bindTrafficInfo(WeatherTrafficServiceView.WeatherTrafficData data) {
        noLimitToday = true;
        if (data.trafficItems != null) {
            for (TrafficLimitResponse item : data.trafficItems) {
                if (item.isDayCurrentWk()) {
                    if (TextUtils.isDigitsOnly(item.getEndNm()) || item.getEndNm().contains("/")) {
                        showLimitText(item.getBlankNm());
                    } else {
                        showLimitText(item.getBlankNm());
                    }
                    noLimitToday = false;
                    // Only the first matching entry is used; later entries are not checked.
                    break;
                }
            }
        }
        // When no entry matches, or the list is null, this fallback text replaces any earlier
        // limit text.
        if (noLimitToday) tvXianxing.setText("今日不限行");

    }

    private void showLimitText(String limitNumber) {
        try {
            if (hostView == null) return;
            // A string shorter than seven characters sets nothing. Because noLimitToday is already
            // false by then, the view keeps its previous text.
            if (limitNumber.length() < 7) return;
            SpannableStringBuilder builder = new SpannableStringBuilder(limitNumber);

            // Characters at indexes 0 to 2 get one coloured rounded background and indexes 4 to 6
            // get another. The character at index 3, and anything after index 6, stays plain.
            builder.setSpan(new RoundedBackgroundSpan(context,
                            ResourceHelper.getInstance(context).getColorId("white"),
                            ResourceHelper.getInstance(context).getColorId("guiyang_xianxing")),
                    0,
                    3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            builder.setSpan(new RoundedBackgroundSpan(context,
                            ResourceHelper.getInstance(context).getColorId("white"),
                            ResourceHelper.getInstance(context).getColorId("shenlv")),
                    4,
                    7,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            tvXianxing.setText(builder);
            tvXianxing.setPadding(0, 0, DeviceUtils.dpToPx(context, 8.0F), 0);
            tvXianxing.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    @Override
    protected void init() {
        if (hostView == null) {
            hostView = View.inflate(context, R.layout.sixtytwo_item, null);
            // The annotated fields are bound only when the layout is inflated here. A host view
            // passed to the View constructor is not bound by this method.
            ButterKnife.bind(this, hostView);
        }
    }

    @Override
    public void onPause2() {
        super.onPause2();
    }
}
