/*
 * Renders a titled group of services as a grid, with an optional group icon. init inflates the
 * template by resource name through ResourceHelper when no view was supplied, looks up the child
 * views and hides the "more" area. bindData caps or pads the group's children, adds a synthesized
 * trailing entry and feeds the list to a ServiceGroupGridAdapter. That adapter is created on the
 * first bind and reused afterwards. loadGroupIcon fetches the icon through Glide, using the
 * configured default service icon while loading and on failure.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.ServiceGroupGridAdapter;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class ServiceGridTemplateItem extends ServiceModule {
    // 中间内容Layout
    LinearLayout contentLayout;
    // 列表标题信息
    TextView titleView;
    // 查看更多区域布局Layout
    LinearLayout moreLayout;
    /**
     * Made visible only for the ZHANGJIAGANG city setting; otherwise it keeps the visibility the
     * layout gives it.
     */
    TextView moreTitleView = null;

    // 在线客服头像|服务群图标
    ImageView groupIcon;
    // 全部服务、标题下item网格视图
    GridView gridView;
    // GridView的Adapter
    ServiceGroupGridAdapter adapter;

    
    public ServiceGridTemplateItem(Context context,String moduleId) {
        super(context,moduleId);
        init();
    }

    public ServiceGridTemplateItem(View view,String moduleId) {
        super(view,moduleId);
        init();
    }
    /**
     * 初始化视图
     */
    @Override
    protected void init() {
        ResourceHelper rHelper = ResourceHelper.from(context);
        if(hostView == null)
            hostView = View.inflate(context, rHelper.layout("service_list_template6_item"), null);

        gridView = (GridView)hostView.findViewById(rHelper.id("service_list_gridview"));
        contentLayout = (LinearLayout) hostView.findViewById(rHelper.id("item_content_layout"));
        titleView = (TextView) hostView.findViewById(rHelper
                .id("title_tv"));
        moreLayout = (LinearLayout) hostView.findViewById(rHelper.id("iv_more_service"));
        moreTitleView = (TextView) hostView.findViewById(ResourceHelper.from(context).id("iv_more_service_title"));
        if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG) {
            moreTitleView.setVisibility(View.VISIBLE);
        }

        // This template always hides the "more" area; the trailing entry added in bindData takes
        // that place in the grid.
        moreLayout.setVisibility(View.GONE);
        
        
        groupIcon = (ImageView) hostView.findViewById(rHelper
                .id("online_group_icon"));
    }
    
    /**
     * 绑定模板数据
     * @param data
     */
    @Override
    public void bindData(Object data, int width) {
        // With null data only the grid is cleared; the title and icon keep whatever the previous
        // bind set.
        if(data == null) {
            gridView.setAdapter(null);
            return ;
        }
        GroupResponse lastTemplate = (GroupResponse) data;
        // From the full width to one cell's width. For example, 1080 becomes 270.
        width /= 4;

        // A group with null contents changes nothing, so the grid keeps its previous list.
        if (lastTemplate.contents != null) {
            // 使用gridview显示
            if(lastTemplate.contentName != null && !TextUtils.isEmpty(lastTemplate.contentName)) {
                contentLayout.setVisibility(View.VISIBLE);
                titleView.setText(lastTemplate.contentName);
            }else {
                contentLayout.setVisibility(View.GONE);
            }

            // The icon row is hidden unless the group has a non-empty image path.
            if(lastTemplate.contentImage != null && !lastTemplate.contentImage.isEmpty()) {
                groupIcon.setVisibility(View.VISIBLE);
                loadGroupIcon(groupIcon, lastTemplate.contentImage);
            }else {
                groupIcon.setVisibility(View.GONE);
            }
            List<GroupResponse> contents;
            // Three cases. With more than nine children, say 12, the first nine are kept plus one
            // synthesized entry, giving 10 cells. With fewer, say 5, all five are kept plus the
            // entry, giving 6. With exactly nine, the list is used as is with no extra entry. The
            // capacity of 8 is only an initial size, and the list grows as needed.
            if (lastTemplate.contents.size() > 9) {
                contents = new ArrayList<GroupResponse>(8);
                for (int i = 0; i < 9; ++i) {
                    GroupResponse gr = lastTemplate.contents.get(i);
                    contents.add(gr);
                }
                // The synthesized entry carries the parent's contentId, null contents, isGroup
                // "02" and the literal name 更多服务 and image 更多. The adapter decides how to draw and
                // handle it.
                GroupResponse gr = new GroupResponse();
                gr.isGroup = "02";
                gr.contentId = lastTemplate.contentId;
                gr.contents = null;
                gr.contentName = "更多服务";
                gr.contentImage = "更多";
                contents.add(gr);
            } else if(lastTemplate.contents.size() < 9){
                contents = new ArrayList<GroupResponse>(8);
                for (int i = 0; i < lastTemplate.contents.size(); ++i) {
                    GroupResponse gr = lastTemplate.contents.get(i);
                    contents.add(gr);
                }
                GroupResponse gr = new GroupResponse();
                gr.isGroup = "02";
                gr.contentId = lastTemplate.contentId;
                gr.contents = null;
                gr.contentName = "更多服务";
                gr.contentImage = "更多";
                contents.add(gr);
            }else {
                // The group's own list object is handed over, not a copy, so the adapter shares it
                // with the response.
                contents = lastTemplate.contents;
            }
            // The adapter is built once, with the first cell width and moduleId. Later binds only
            // replace its list, so a different width is not passed on.
            if(adapter == null) {
                adapter = new ServiceGroupGridAdapter(
                        parentFragment,
                        contents,
                        width,moduleId);
            }else {
                adapter.setGroupList(contents);
            }
            // The adapter is set again on every bind, and notifyDataSetChanged makes the grid
            // redraw from the replaced list.
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载icon
     * @param view
     * @param icon
     */
    public void loadGroupIcon(ImageView view, String icon) {
        // Built the same way as other image URLs here: base URL, then "image/get", then the raw
        // icon path.
        String url =  ServerConfig.baseUrl + "image/get" + icon;
        // The placeholder and the error image resolve the same drawable from
        // AppConfig.defaultServiceIconKey, so a failed load shows the default icon.
        Glide
                .with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(ResourceHelper.
                        from(context).
                        drawable(AppConfig.defaultServiceIconKey))
                .error(ResourceHelper.
                        from(context).
                        drawable(AppConfig.defaultServiceIconKey))
                .into(view);
    }
}
