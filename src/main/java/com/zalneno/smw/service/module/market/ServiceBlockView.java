/*
 * Renders a service group as a market card: an optional title header, an optional group icon
 * loaded from the image server, and a GridView of its services backed by GridServiceAdapter. The
 * constructor calls init, which inflates the card layout when no host view exists, prepares image
 * options, finds the child views and hides the "more" row. bindData shows or hides the header and
 * icon for each group and feeds the grid, keeping one adapter across binds.
 */
package com.zalneno.smw.service.module.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceModule;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceBlockView extends ServiceModule {

    LinearLayout contentLayout;

    TextView titleView;

    GridView gridView;

    com.zalneno.smw.ui.adapter.servicemarket.GridServiceAdapter gridAdapter;



    ImageView groupIcon;
    // 图片下载配置
    private DisplayImageOptions imageOptions;

    public ServiceBlockView(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    LinearLayout moreLayout;

    TextView moreTitle = null;

    @Override
    protected void init() {
        ResourceHelper helper = ResourceHelper.getInstance(context);
        if (hostView == null)
            hostView = View.inflate(context, helper.getLayout("service_market_item2"), null);
        // Every load state falls back to the default service icon; RGB_565 decoding uses two bytes
        // per pixel, half of ARGB_8888.
        imageOptions =
                new DisplayImageOptions.Builder().showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                        .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                        .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).cacheInMemory(true)
                        .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        gridView = (GridView) hostView.findViewById(helper.getId("service_list_gridview"));
        contentLayout = (LinearLayout) hostView.findViewById(helper.getId("item_content_layout"));
        titleView = (TextView) hostView.findViewById(helper.getId("title_tv"));
        //更多
        moreLayout = (LinearLayout) hostView.findViewById(helper.getId("iv_more_service"));
        moreTitle = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));
        // The "more" row starts hidden, and nothing in this class shows it again.
        moreLayout.setVisibility(View.GONE);
        groupIcon = (ImageView) hostView.findViewById(helper.getId("online_group_icon"));


    }

    @Override
    public void bindData(Object data, int width) {
        // Null data detaches the adapter, which empties the grid; the header and icon are left as
        // they were.
        if (data == null) {
            gridView.setAdapter(null);
            return;
        }
        GroupResponse group = (GroupResponse) data;
        // Null contents returns before anything changes, keeping the previous bind's content.
        if (group.contents == null)
            return;
        List<GroupResponse> services = group.contents;
        // A null or empty name hides the whole header layout.
        if (group.contentName != null && !TextUtils.isEmpty(group.contentName)) {
            contentLayout.setVisibility(View.VISIBLE);
            titleView.setText(group.contentName);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
       // The icon is shown and loaded only for a non-empty image path; otherwise it is hidden so a
       // previous group's icon does not linger.
       if(group.contentImage != null && !group.contentImage.isEmpty()){
       		//显示转化后的group.contentImage
       		groupIcon.setVisibility(View.VISIBLE);
       		loadImage(groupIcon,group.contentImage);
           }else {
           		groupIcon.setVisibility(View.GONE);
           }
        // The adapter is built only on the first bind, so width / 3 from that call stays in use
        // as the cell size. For example, 1080 gives 360. Later binds only swap the service list.
        if (gridAdapter == null)
            gridAdapter = new com.zalneno.smw.ui.adapter.servicemarket.GridServiceAdapter(parentFragment, services, width / 3, moduleId);
        else
            gridAdapter.setGroups(services);
        // Setting the adapter again and notifying makes the grid redraw with the list just handed
        // to setGroups.
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }


    public void loadImage(ImageView view, String url) {
        // The path is appended straight after "image/get", so "/a.png" yields baseUrl +
        // "image/get/a.png".
        String imgUrl = ServerConfig.baseUrl + "image/get" + url;
        ImageLoader.getInstance().displayImage(imgUrl, view, imageOptions);
    }


}
