/*
 * Renders one service group as a title bar, a large centre image and a grid of the group's other
 * services. Each constructor calls init, which inflates the layout when there is no host view yet,
 * finds the child views and builds the image options, so bindData can rely on all of them.
 * bindData casts its data to a GroupResponse and fills the title bar from the group itself. It
 * shows the first child entry as the centre image and hands the rest, with a quarter of the given
 * width, to a GroupServiceAdapter for the grid. Images load through Universal Image Loader from
 * the server's image path.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelServiceModule extends ServiceModule implements
        ServiceView {

    public ChannelServiceModule(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public ChannelServiceModule(View view, String moduleId) {
        super(view, moduleId);
        init();
    }

    @Override
    protected void init() {
        // A view given to the second constructor is kept; the layout is inflated only while
        // hostView is still null, and in both cases the children are looked up here.
        if (hostView == null)
            hostView = View.inflate(context, R.layout.guizhoupindaofuwu_item_8, null);

        titleBar = (LinearLayout) hostView.findViewById(R.id.guizhou_fuwu_titlebar);
        titleImage = (ImageView) hostView.findViewById(R.id.guizhou_fuwu_titleimage);
        titleText = (TextView) hostView.findViewById(R.id.guizhou_fuwu_title);
        moreImage = (ImageView) hostView.findViewById(R.id.guizhou_fuwu_morimage);
        moreText = (TextView) hostView.findViewById(R.id.guizhou_fuwu_gengduo);
        centerImage = (ImageView) hostView.findViewById(R.id.guizhou_fuwu_zhong_image);
        gridView = (ExtendGridview) hostView.findViewById(R.id.guizhou_fuwu_extendGridview);
        //设置分割线颜色
        gridView.setGridColor(Color.LTGRAY);
        gridView.setGridMode(0);
        // The options are built once and then shared by every loadImage call, so images can only
        // load after init has run.
        buildDisplayOptions();
    }

    private LinearLayout titleBar;
    private ImageView titleImage;
    private TextView titleText;
    private ImageView moreImage;
    private TextView moreText;
    private ImageView centerImage;
    private ExtendGridview gridView;
    /**
     * Overwritten on every bindData call and passed on to the grid adapter as the column width.
     */
    private int itemWidth;

    private DisplayImageOptions displayOptions;

    @Override
    public void bindData(Object data, int width) {
        // Any other data type makes this cast throw ClassCastException, and contents must hold at
        // least one entry because the first one is taken out below.
        final QueryServiceGroupResponse.GroupResponse contentBean = ((QueryServiceGroupResponse.GroupResponse) data);
        bindTitleBar(contentBean);        //显示titlebar
        // A quarter of the width, the grid's column width; for example, 1080 gives 270.
        itemWidth = width / 4;
        List<QueryServiceGroupResponse.GroupResponse> list = new ArrayList<QueryServiceGroupResponse.GroupResponse>(contentBean.contents);  //排除中间图片
        // remove(0) takes the first entry out of a copy, so the grid gets the rest and
        // contentBean.contents stays whole for the next bind.
        QueryServiceGroupResponse.GroupResponse centerBean = list.remove(0);
        bindCenterImage(centerBean);    //中间图片显示区
        setMoreClick(list, centerBean);    //点击更多跳转到更多服务列表
        setupGrid(itemWidth, list);        //生成列表，将每个服务模块排列展示
    }

    private void bindCenterImage(QueryServiceGroupResponse.GroupResponse bean) {
        loadImage(centerImage, bean.contentImage);   //首元素，中间
        // Taps go through ServiceClickHandler with the parent fragment and the tag "m", the same
        // tag that DepartmentGroupModule gives its tiles.
        centerImage.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, bean, "m"));
    }

    /**
     * Each tap starts PluginActivity on a fixed service-list page and sets the same five extras
     * that FixedChannelModule.openService sends with its own URLs.
     */
    private void setMoreClick(List<QueryServiceGroupResponse.GroupResponse> list, QueryServiceGroupResponse.GroupResponse bean) {
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PluginActivity.class);
                intent.putExtra("url", "http://uat.service-portal.example/ht/YSGZ/YSGZindex/pages/service-list.html");
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("is_hide_right", true);
                intent.putExtra("display_top_bar", true);
                intent.putExtra("is_hide_collect", true);
                intent.putExtra("superState", false);
                context.startActivity(intent);
            }
        });
    }

    private void setupGrid(int itemWidth, List<QueryServiceGroupResponse.GroupResponse> list) {
        // A new adapter replaces the previous one on every bind and gets the fragment, the
        // remaining entries, the column width and this module's id.
        GroupServiceAdapter adapter = new GroupServiceAdapter(parentFragment, list, itemWidth, this.moduleId);

        gridView.setAdapter(adapter);// 设置适配器
    }

    private void bindTitleBar(QueryServiceGroupResponse.GroupResponse bean) {
        // A null or empty name hides the whole bar, icon included; otherwise the icon is shown
        // only when contentImage is non-empty, and is hidden again when it is empty.
        if (bean.contentName == null || bean.contentName.isEmpty()) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            if (bean.contentImage != null && !bean.contentImage.isEmpty()) {
                titleImage.setVisibility(View.VISIBLE);
                loadImage(titleImage, bean.contentImage);
            }else{
                titleImage.setVisibility(View.GONE);
            }
            titleText.setText(bean.contentName);
        }
    }


    /**
     * Empty URIs and failed loads both show the drawable named by AppConfig.defaultServiceIconKey.
     * Bitmaps are cached in memory and on disk and decoded as RGB_565, which takes two bytes per
     * pixel instead of four.
     */
    private void buildDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void loadImage(ImageView imageView, String imageUrl) {
        // The relative path is appended directly after "image/get", so it has to bring its own
        // leading separator; for example "/a.png" becomes baseUrl + "image/get/a.png".
        String uri = ServerConfig.baseUrl + "image/get" + imageUrl;
        ImageLoader.getInstance().displayImage(uri, imageView, displayOptions);
    }
}
