/*
 * Builds the long list-style service row: an icon and title for a parent service, followed by a
 * horizontal strip of short text links to its sub-services. Both constructors call init, which
 * inflates the row layout unless a root view was passed in, finds the child views and prepares
 * image loading options. bindData treats the first entry of the group's contents as the parent and
 * adds each later entry through addSubItem.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 列表模式，服务容器上的列表模式用于一些最热，最新的服务展示，图标加长的那个
 *
 */
public class ServiceItemModule extends ServiceModule {

    ImageView iconView;

    TextView titleView;

    View divider;


    // 图片下载配置
    DisplayImageOptions imageOptions;

    /**
     * Constructor.
     *
     * @param context
     */
    public ServiceItemModule(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public ServiceItemModule(View rootView, String moduleId) {
        super(rootView, moduleId);
        init();
    }

    @Override
    public View getView() {
        return super.hostView;
    }

    @Override
    protected void init() {
        if (super.hostView == null)
            super.hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayout("service_detail_new_view"), null);
        ResourceHelper helper = ResourceHelper.getInstance(context);
        iconView = (ImageView) super.hostView.findViewById(helper.getId("iv_icon"));
        titleView = (TextView) super.hostView.findViewById(helper.getId("tv_title"));
        scrollView = (HorizontalScrollView) super.hostView.findViewById(helper.getId("hsv_view"));
        contentLayout = (LinearLayout) super.hostView.findViewById(helper.getId("hsv_content"));
        divider = super.hostView.findViewById(helper.getId("divider"));
        // Loading, empty-URI and failure states all show the configured default service icon;
        // images are cached in memory and on disk and decoded as RGB_565, at two bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;

    @Override
    public void bindData(Object data, int position) {
        GroupResponse service = (GroupResponse) data;
        // The strip is cleared before the empty check, so empty contents leave no sub-items while
        // the title and icon from an earlier bind stay.
        contentLayout.removeAllViews();
        List<GroupResponse> subServices = service.contents;
        if (subServices == null || subServices.size() == 0)
            return;

        int length = subServices.size();
        // For example, four entries give three sub-items, entries 1 to 3, added with cnt 0, 1 and
        // 2; a single entry gives only the title row.
        GroupResponse parentService = subServices.get(0);
        View.OnClickListener parentServiceClickListener = ServiceClickHandler.createClickListener(parentFragment, parentService, moduleId);
        titleView.setText(parentService.contentName);

        titleView.setOnClickListener(parentServiceClickListener);
        if (parentService.contentImage != null)
            loadImage(iconView, parentService.contentImage);
        // 第一个是父服务，其余作为子项
        for (int i = 0; i < length - 1; i++) {
            GroupResponse provider = subServices.get(i + 1);
            // The parent's name is passed on so each sub-item's click listener receives it too.
            addSubItem(context, provider, i, parentService.contentName);
        }
    }

    private void addSubItem(Context context, GroupResponse subService, int cnt, String firstName) {

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout subitem = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(context).getLayout("service_detail_sub_item"), null);
        TextView itemName = (TextView) subitem.findViewById(ResourceHelper.getInstance(context).getId("sub_item_name"));

        String serviceName = subService.contentName;
        // Names longer than five characters keep their first four plus an ellipsis: a
        // seven-character name becomes four characters and "...", while a five-character name is
        // shown whole.
        if (serviceName != null && serviceName.length() > 5)
            serviceName = serviceName.substring(0, 4) + "...";
        itemName.setText(serviceName);

        View divider = subitem.findViewById(ResourceHelper.getInstance(context).getId("sub_item_divider"));
        // The first sub-item gets no leading divider, so dividers appear only between items.
        if (cnt == 0) divider.setVisibility(View.GONE);
        contentLayout.addView(subitem, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // An entry whose contentUrl equals this fixed string is shown grey with no click listener;
        // any other is shown darker and opens through ServiceClickHandler.
        if ("http://jianshezhong.con".equals(subService.contentUrl)) {
            itemName.setTextColor(0xFFaaaaaa);
            itemName.setOnClickListener(null);
        } else {
            itemName.setTextColor(0xFF666666);
            itemName.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, subService, moduleId, firstName));
        }
        subitem.setTag(cnt);

    }

    private void loadImage(ImageView imageView, String url) {
        // The path is appended straight after "image/get", so a path "/a.png" requests baseUrl +
        // "image/get/a.png".
        String imgUrl = ServerConfig.baseUrl + "image/get" + url;
        ImageLoader.getInstance().displayImage(imgUrl, imageView, imageOptions);
    }

}
