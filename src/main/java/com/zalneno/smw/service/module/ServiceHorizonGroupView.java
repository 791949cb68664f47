/*
 * Shows one service group as a titled horizontal strip. init inflates the layout or adopts the
 * given view, then looks up its parts. bindData fills the title, the icon and a row of service
 * item views in gridLayout. When there are more items than contentShowNum, only the first ones
 * show and a "more" entry opens ServiceDetailFragment with the full list. Style 34 ties the two
 * methods together through a preference flag keyed by app version name: bindData sets the flag,
 * and init hides the module once it is set.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.HorizontalServiceAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class ServiceHorizonGroupView extends ServiceModule{

    public ServiceHorizonGroupView(Context context, String moduleId, int viewStyle) {
        super(context, moduleId);
        this.viewStyle = viewStyle;
        init();
    }

    /**
     * init() inflates the layout only when no host view is present, so this form reuses the given
     * view and only looks up its children.
     */
    public ServiceHorizonGroupView(View hostView, String moduleId, int viewStyle){
        super(hostView, moduleId);
        this.viewStyle = viewStyle;
        init();
    }
    /*
     * 模块样式;为34时绑定数据后按版本记录标记,之后该模块不再显示
     */
    int viewStyle;

    TextView titleView = null;

    ImageView iconView = null;

    LinearLayout gridLayout;

    LinearLayout contentLayout = null;
    HorizontalScrollView scrollView = null;

    LinearLayout moreServiceLayout = null;
    TextView moreServiceTitleView = null;

    @Override
    protected void init() {
        Log.i("ViewPager", toString() + " initViews called!");
        ResourceHelper helper = ResourceHelper.from(context);
        if(hostView == null)
            hostView = View.inflate(context, helper.layout("service_list_horizon_item2"), null);

        titleView = (TextView) hostView.findViewById(helper.id("title_tv"));

        scrollView = (HorizontalScrollView)hostView.findViewById(helper.id("service_list_scrollView"));

        iconView = (ImageView) hostView.findViewById(ResourceHelper.from(context).id("online_group_icon"));

        moreServiceLayout = (LinearLayout) hostView.findViewById(ResourceHelper.from(context).id("iv_more_service"));
        moreServiceTitleView = (TextView) hostView.findViewById(ResourceHelper.from(context).id("iv_more_service_title"));

        // The extra "more" title is made visible only for this city configuration; elsewhere it
        // keeps the layout's own visibility.
        if(AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG){
            moreServiceTitleView.setVisibility(View.VISIBLE);
        }
        gridLayout = (LinearLayout) hostView.findViewById(helper.id("service_list_gridview"));
        contentLayout = (LinearLayout) hostView.findViewById(helper.id("item_content_layout"));

        // The key includes the app version name, so after a style-34 bind the module stays hidden
        // for that version. A different version name reads a fresh key that defaults to false. The
        // flag is read through parentFragment's activity, while bindData writes it through
        // context.
        if(context!=null && PrefsUtil.getBoolean(parentFragment.getActivity(),"TYPE34_"+DeviceUtils.getAppVersionName(context) , false)){
            hostView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindData(Object object, int width) {
        Log.i("ViewPager", toString() + " fillData called!");

        final QueryServiceGroupResponse.GroupResponse group = (GroupResponse) object;
        // A quarter of the width, passed on as the item width to the detail screen opened from
        // the "more" entry.
        final int itemWidth = width / 4;
        // Null contents leaves every view as the previous bind left it; an empty list still runs
        // on and empties the strip.
        if(group.contents == null){
            return;
        }

        List<GroupResponse> dataList = group.contents;
        //数量大于contentShowNum时只显示前contentShowNum个,并显示更多入口
        if(dataList != null && group.contentShowNum > 0 && dataList.size() > group.contentShowNum){
            // subList returns a view over group.contents, not a copy.
            dataList = dataList.subList(0, group.contentShowNum);
            moreServiceLayout.setVisibility(View.VISIBLE);
            moreServiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentFragment.pushFragment(new ServiceDetailFragment(
                            group.contents, group.contentName, itemWidth, group.contentId,
                            moduleId));
                }
            });
        }else{
            // INVISIBLE rather than GONE keeps the entry's space in the layout.
            moreServiceLayout.setVisibility(View.INVISIBLE);
        }

        // Style 34 hides the more entry even when the list was cut, and records the per-version
        // flag that init checks.
        if (viewStyle == 34) {
            moreServiceLayout.setVisibility(View.INVISIBLE);
            if (context != null) {
                PrefsUtil.put(context,"TYPE34_"+ DeviceUtils.getAppVersionName(context),true);
            }
        }
        //显示分组名称
        titleView.setText(group.contentName);
        // Only an empty name hides the header; a null name leaves it visible with empty text.
        if(group.contentName != null && group.contentName.isEmpty()){
            contentLayout.setVisibility(View.GONE);
        }else{
            contentLayout.setVisibility(View.VISIBLE);
        }

        View[] views = null;
        // Previous children are saved before removeAllViews so they can be matched again below.
        // Removing them also detaches them, which addView requires before they can be added back.
        if (gridLayout.getChildCount() > 0) {
            final int childCount = gridLayout.getChildCount();
            views = new View[childCount];
            for (int index = 0; index < childCount; index++) {
                views[index] = gridLayout.getChildAt(index);
            }
            gridLayout.removeAllViews();
        }

        // The adapter is given the full width, not itemWidth, and is also used here to load the
        // group icon.
        HorizontalServiceAdapter adapter = new HorizontalServiceAdapter(context, dataList, width);
        //显示分组图标
        if(group.contentImage != null && !group.contentImage.isEmpty()){
            iconView.setVisibility(View.VISIBLE);
            adapter.loadImage(iconView, group.contentImage);
        }else{
            iconView.setVisibility(View.GONE);
        }

        // One params object with 3dp side margins is shared by every newly built child; reused
        // children keep the params they already had.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int pading = DeviceUtils.dpToPx(context, 3f);
        params.leftMargin = pading;
        params.rightMargin = pading;

        for (int i = 0; i < adapter.getCount(); i++) {
            // A saved view that is found is re-added as is, keeping its earlier tag, params and
            // click listener. Only a miss builds a new view, tagged with its item so the next bind
            // can match it.
            View child = DeviceUtils.findViewByTag(views, dataList.get(i));
            if (child == null) {
                child = adapter.getView(i, null, null);
                child.setTag(dataList.get(i));
                child.setLayoutParams(params);
                child.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, dataList.get(i), moduleId));

                gridLayout.addView(child);
            } else {
                gridLayout.addView(child);
            }
        }
    }

    /**
     * Returns the host view, whether init inflated it or it was passed in.
     */
    @Override
    public View getView(){
        return hostView;
    }
}
