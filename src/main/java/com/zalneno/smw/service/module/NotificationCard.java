/*
 * Builds a home module that shows a weather header and a notification view as pages of an
 * AutoScrollController, with a grid of at most four services below it. init inflates the host view
 * if none exists, builds a WeatherStub header and the notification view, adds both as pages, and
 * keeps the grid visible only for style 9. bindData fills the header, the notification and the
 * grid from a NotificationItem, or blanks them all for null. onClick opens the weather screen for
 * the header root view and starts VoiceListActivity for the notification icon.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.CodeRotator;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.Arrays;
import java.util.List;

public class NotificationCard extends ServiceModule implements View.OnClickListener {
    AutoScrollController serviceAdapterHelper;
    WeatherStub headerView;
    TextView notificationText;
    View notificationIcon;
    GridView serviceGrid;
    View notificationView;

    /**
     * Only 9 keeps the service grid visible. Both constructors assign it before init, which reads
     * it.
     */
    int style;

    public NotificationCard(Context context, String sourceId, int style) {
        super(context, sourceId);
        this.style = style;

        init();
    }

    public NotificationCard(View hostView, String sourceId, int style) {
        super(hostView, sourceId);
        this.style = style;

        init();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void init() {
        ResourceHelper resHelper = ResourceHelper.getInstance(context);
        // With no host view yet, the notification layout is inflated to serve as host.
        if (hostView == null) {
            hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("weather_notification_view"), null);
        }

        // Built from parentFragment, so the superclass must have set that field before init runs.
        headerView = new WeatherStub(parentFragment, false);
        notificationView = View.inflate(context, resHelper.getLayoutId("notification_stub_view"), null);
        notificationIcon = notificationView.findViewById(resHelper.getViewId("iv_notification_icon"));
        notificationText = (TextView) notificationView.findViewById(resHelper.getViewId("tv_notification"));
        // The grid comes from hostView, while the notification view is inflated on its own and
        // reaches the screen only as a page.
        serviceGrid = (GridView) hostView.findViewById(resHelper.getViewId("service_list_gridview"));
        serviceGrid.setBackgroundColor(Color.WHITE);

        // Both pages are added, header first, before attachPages is called; the null check means a
        // second init call adds no pages.
        if (serviceAdapterHelper == null) {
            serviceAdapterHelper = new AutoScrollController(hostView);
            serviceAdapterHelper.addPage(headerView.rootView);
            serviceAdapterHelper.addPage(notificationView);
            serviceAdapterHelper.attachPages();
        }

        notificationIcon.setOnClickListener(this);

        // GONE removes the grid's space. bindData still sets or clears its adapter for every
        // style.
        if (style != 9) {
            serviceGrid.setVisibility(View.GONE);
        }
    }



    @Override
    public void bindData(Object data, int width) {
        boolean clearGroupServiceAdapter = true;
        if (data != null) {
            NotificationItem item = (NotificationItem) data;
            headerView.setGroupResponse(item.serviceGroup);
            headerView.setDetail(item.description, item.detail);
            headerView.setQuality(item.date);
            // If the stored selected_city_code equals 110000, the xianxing slot shows
            // CodeRotator's current label; otherwise it shows the item's city name.
            if("110000".equals(PrefsUtil.getString(context, "selected_city_code"))){
                headerView.setXianxing(CodeRotator.getCurrentLabel());
            }else{
                headerView.setXianxing(item.cityName);
            }
            // A temperature of 23 shows as 23°.
            headerView.setTemperature(item.temperature + "°");
            // USE_WEATHER_NAME true picks the day icon, false the night icon; the result is mapped
            // to the int that setIcon takes.
            headerView.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? item.dayIcon : item.nightIcon));
            ArticleBasicVo article = item.article;
            // With no article, the previous text and click handler stay in place.
            if (article != null) {
                notificationText.setText(article.getName());
                notificationText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The captured article is the one from this bind; each bind with an
                        // article replaces the listener.
                        ServiceClickHandler.openArticle(parentFragment.getActivity(), article);
                    }
                });
            }

            if (item.contentGroup != null && item.contentGroup.contents != null) {
                List<GroupResponse> services = item.contentGroup.contents;
                // Keeps the first four services, e.g. six services become indices 0 to 3. subList
                // is a view over the item's list, not a copy.
                int serviceNum = 4;
                if (services.size() > serviceNum) {
                    List<GroupResponse> newServices = services.subList(0, serviceNum);
                    services = newServices;
                }
                // Each of the four columns gets a quarter of the width, e.g. 1080 gives 270.
                serviceGrid.setAdapter(new GroupServiceAdapter(parentFragment, services, width / serviceNum, moduleId));
                clearGroupServiceAdapter = false;
            }
        } else {
            // Null data blanks every header field, clears the icon through id 0, and removes the
            // notification click handler.
            headerView.setGroupResponse((GroupResponse) null);
            headerView.setDetail("", "");
            headerView.setQuality("");
            headerView.setXianxing("");
            headerView.setTemperature("");
            headerView.setIcon(0);
            notificationText.setText("");
            notificationText.setOnClickListener(null);
        }

        if (clearGroupServiceAdapter) {
            serviceGrid.setAdapter(null);
        }
    }

    /**
     * Weather data plus an article and the view style that getServiceViewStyle returns.
     */
    public static class NotificationItem extends WeatherCompactModule.WeatherData {
        public ArticleBasicVo article;
        public int viewStyle;
        public NotificationItem() {}
        @Override
        public int getServiceViewStyle() {
            return viewStyle;
        }
        /**
         * Equal only for the exact same class, with the view style and every field compared
         * through DeviceUtils.isEqual.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            NotificationItem other = (NotificationItem) o;
            if (viewStyle != other.viewStyle)
                return false;
            if (!DeviceUtils.isEqual((Object) description, (Object) other.description))
                return false;
            if (!DeviceUtils.isEqual((Object) detail, (Object) other.detail))
                return false;
            if (!DeviceUtils.isEqual((Object) date, (Object) other.date))
                return false;
            if (!DeviceUtils.isEqual((Object) dayIcon, (Object) other.dayIcon))
                return false;
            if (!DeviceUtils.isEqual((Object) temperature, (Object) other.temperature))
                return false;
            if (!DeviceUtils.isEqual((Object) nightIcon, (Object) other.nightIcon))
                return false;
            if (!DeviceUtils.isEqual((Object) cityName, (Object) other.cityName))
                return false;
            if (!DeviceUtils.isEqual(article, other.article))
                return false;
            if (!DeviceUtils.isEqual(contentGroup, other.contentGroup))
                return false;
            if (!DeviceUtils.isEqual(serviceGroup, other.serviceGroup))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Hashes a subset of the fields that equals compares, leaving out article and both
            // groups. Equal items therefore still hash alike, and items that differ only in those
            // fields share a hash.
            return Arrays.hashCode(new Object[] { viewStyle, description, detail, date, dayIcon,
                    temperature, nightIcon, cityName });
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so only these two exact views navigate; any other view is ignored.
        if (v == headerView.rootView) {
            parentFragment.pushFragment(WeatherFragment.getOrCreateInstance());
        } else if (v == notificationIcon) {
            Intent i = new Intent(context, VoiceListActivity.class);
            // Passes the title bar flag, the notice source flag and a fixed title text as extras.
            i.putExtra("HAVE_TITLE_BAR", true);
            i.putExtra("FROM_NOTICE", true);
            i.putExtra("TITLE_BAR_NAME", "市民头条");
            context.startActivity(i);
        }
    }
}
