/*
 * Shows a service group as a title bar and a grid of child services. A "more" control opens the
 * full list in a detail fragment when the group holds more entries than it is set to show. init
 * inflates or reuses the host view, styles the grid and finds the title views, and it shows the
 * more caption for one configured city. bindData fills the title, trims the child list to
 * contentShowNum and hands it to a DoubleGroupAdapter together with the full width. Title icons
 * load through Glide.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.adapter.DoubleGroupAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class DoubleGroupModule extends ServiceModule {

    public DoubleGroupModule(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public DoubleGroupModule(View view, String moduleId) {
        super(view, moduleId);
        init();
    }

    @Override
    protected void init() {
        if (hostView == null)
            hostView = View.inflate(context, R.layout.double_group, null);

        ExtendGridview = (ExtendGridview) hostView.findViewById(ResourceHelper.getInstance(context).getId("gv_content"));//R.id.gv_content
        ExtendGridview.setGridColor(Color.LTGRAY);
        // Light grey grid lines one unit wide separate the cells, and the transparent cache colour
        // hint keeps the grid's background clear while it scrolls.
        ExtendGridview.setGridLineWidth(1f);
        ExtendGridview.setGridMode(3);
        ExtendGridview.setCacheColorHint(Color.TRANSPARENT);



        titleBar = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_title_bar"));//R.id.top_title_bar
        icon = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_icon"));//R.id.tv_icon
        title = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_title"));//R.id.tv_title

        moreLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service"));//R.id.iv_more_service
        moreTitle = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));//R.id.iv_more_service_title

        // The caption is made visible only when AppConfig.city is ZHANGJIAGANG; for every other
        // city it keeps the visibility it has in the layout.
        if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG) {
            moreTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView() {

        return hostView;
    }

    LinearLayout titleBar;

    ImageView icon;

    TextView title;

    LinearLayout moreLayout = null;
    TextView moreTitle = null;

    ExtendGridview ExtendGridview;

    @Override
    public void bindData(Object data, final int width) {
        final QueryServiceGroupResponse.GroupResponse response = ((QueryServiceGroupResponse.GroupResponse) data);
        if (response.contentName == null || response.contentName.isEmpty()) {// 标题空时，隐藏标题
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            if (response.contentImage != null && !response.contentImage.isEmpty()) {
                icon.setVisibility(View.VISIBLE);
                loadImage(icon, response.contentImage);
            }else{
                icon.setVisibility(View.GONE);
            }
            title.setText(response.contentName);
            // This hides the control for now, but the branch below sets its visibility again on
            // every bind, so that later choice is the one that stays.
            moreLayout.setVisibility(View.GONE);
        }
        // A quarter of the width, passed on to the detail fragment as its item width.
        final int itemWidth = width / 4;
        List<QueryServiceGroupResponse.GroupResponse> list = response.contents;
        // The list is trimmed only when contentShowNum is positive and smaller than the list size;
        // for example, showNum 6 with 9 entries shows 6 items and the more control, while showNum
        // 9 with 9 entries shows all of them and makes the control invisible.
        if (list != null && response.contentShowNum > 0
                && list.size() > response.contentShowNum) {
            list = list.subList(0, response.contentShowNum);
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail fragment gets the untrimmed contents together with the group
                    // name, the group id, a quarter of the width and this module's id.
                    parentFragment
                            .pushFragment(new ServiceDetailFragment(
                                    response.contents,
                                    response.contentName,
                                    itemWidth, response.contentId,
                                    DoubleGroupModule.this.moduleId));
                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the control's space in the layout.
            moreLayout.setVisibility(View.INVISIBLE);
        }
        // The adapter is given the full width, not itemWidth.
        DoubleGroupAdapter adapter = new DoubleGroupAdapter(parentFragment,
                width, moduleId);
        adapter.setGroups(list);
        ExtendGridview.setAdapter(adapter);

    }

    private void loadImage(ImageView imageView, String imageUrl) {
        String uri = ServerConfig.baseUrl + "image/get" + imageUrl;
        // The downloaded source image is cached on disk, and the default service icon is shown
        // both while loading and on error.
        Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).error(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).into(imageView);
    }


}
