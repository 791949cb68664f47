/*
 * Shows a list of articles as scrolling pages of two articles each, plus an icon that opens the
 * news list screen. bindData rebuilds every page from a NotificationServiceData. It takes item
 * views from a ServiceViewRecycler built over the AutoScrollController's container, then hands the
 * pages to the controller. The page height comes from the host view's first measured layout and is
 * kept in a static field, so every instance reuses it once any one of them has been laid out.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class NotificationViewHolder extends ServiceModule
        implements View.OnClickListener, View.OnLayoutChangeListener {

    ImageView iconView;
    AutoScrollController stubHolder;
    ServiceViewRecycler contentAdapter;

    /**
     * Holds the host view's measured height (bottom minus top), not a width. -1 means no instance
     * has measured yet, and the value is shared by all instances.
     */
    private static int layoutWidth = -1;

    public NotificationViewHolder(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public NotificationViewHolder(View hostView, String moduleId) {
        super(hostView, moduleId);
        init();
    }

    @Override
    public void bindData(Object data, int pos) {
        // Null data leaves the current pages untouched.
        if (data != null) {
            NotificationServiceData serviceData = (NotificationServiceData) data;
            // The recycler is created lazily on the first non-null bind because it needs the
            // controller's container, which init has already built.
            if (contentAdapter == null)
                contentAdapter = new ServiceViewRecycler(stubHolder.getContainer(), moduleId);

            // Each bind starts over: collectViews runs and the old pages are cleared before any
            // new view is obtained.
            contentAdapter.collectViews();
            stubHolder.clearPages();

            List<ArticleBasicVo> articles = serviceData.articles;
            LinearLayout.LayoutParams wrapContent = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            wrapContent.weight = 1;
            if (articles != null) {

                // With an odd count the last page would lack its partner, so a copy of every
                // article is appended to the list itself. For example, 3 articles become 6 and
                // give the pages (a0,a1), (a2,a0), (a1,a2). The array snapshot avoids adding to
                // the list while iterating over it. The caller's list is changed in place and must
                // support add.
                if (articles.size() % 2 == 1) {
                    final ArticleBasicVo[] dataArr = articles
                            .toArray(new ArticleBasicVo[articles.size()]);
                    for (ArticleBasicVo item : dataArr)

                        articles.add(item);
                }

                int rowCount = articles.size() / 2;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                int padding = DeviceUtils.dpToPx(context, 1);
                for (int i = 0; i < rowCount; i++) {
                    LinearLayout row = new LinearLayout(context);
                    row.setLayoutParams(layoutParams);
                    row.setOrientation(LinearLayout.VERTICAL);
                    // Two children of weight 1 in a weight sum of 2 each take half the page
                    // height.
                    row.setWeightSum(2);

                    View childView = contentAdapter.obtainView(articles.get(i * 2 + 0));
                    row.addView(childView);
                    // The params are read after addView, by which point the row has given the
                    // child LinearLayout params, so the casts hold.
                    LayoutParams childParams = childView.getLayoutParams();
                    ((LinearLayout.LayoutParams) childParams).weight = 1;
                    //把从0开始得布局,对齐方式设置为底部对齐
                    childParams.width = LayoutParams.MATCH_PARENT;
                    ((LinearLayout.LayoutParams) childParams).gravity = Gravity.BOTTOM;

                    // The upper article's texts hug the bottom of their half and the lower
                    // article's texts hug the top, so the pair meets near the page's middle with
                    // 1dp padding between them. These casts need both text views to sit in a
                    // LinearLayout in the item layout.
                    TextView upperTextView = (TextView) childView.findViewById(R.id.tv_notification);
                    ((LinearLayout.LayoutParams) upperTextView.getLayoutParams()).gravity = Gravity.BOTTOM;
                    upperTextView.setPadding(0, 0, 0, padding);

                    TextView upperDateView = (TextView) childView.findViewById(R.id.tv_date);
                    ((LinearLayout.LayoutParams) upperDateView.getLayoutParams()).gravity = Gravity.BOTTOM;
                    upperDateView.setPadding(0, padding, 0, padding);


                    childView = contentAdapter.obtainView(articles.get(i * 2 + 1));
                    // Every lower child shares this one params object, so changing it affects all
                    // rows.
                    childView.setLayoutParams(wrapContent);
                    row.addView(childView);
                    //第二条顶部对齐
                    TextView lowerTextView = (TextView) childView.findViewById(R.id.tv_notification);
                    ((LinearLayout.LayoutParams) lowerTextView.getLayoutParams()).gravity = Gravity.TOP;
                    lowerTextView.setPadding(0, padding, 0, 0);

                    TextView lowerDateView = (TextView) childView.findViewById(R.id.tv_date);
                    ((LinearLayout.LayoutParams) lowerDateView.getLayoutParams()).gravity = Gravity.TOP;
                    lowerDateView.setPadding(0, padding, 0, padding);

                    stubHolder.addPage(row);
                }
            }

            stubHolder.showPages();
            // On the first bind, while the height is unknown, a layout pass is requested and
            // onLayoutChange applies the height. Later binds apply the stored value at once.
            if (layoutWidth == -1) {
                hostView.addOnLayoutChangeListener(this);
                //触发布局以测量高度
                hostView.requestLayout();
            } else
                stubHolder.setItemHeight(layoutWidth);
        }
    }

    @Override
    protected void init() {
        ResourceHelper rs = ResourceHelper.getInstance(context);

        if (hostView == null)
            hostView = View.inflate(context,
                    ResourceHelper.getInstance(context).getLayoutId("marquee_notification_stub_view"), null);

        iconView = (ImageView) hostView.findViewById(rs.getViewId("iv_notification_icon"));
        iconView.setOnClickListener(this);

        stubHolder = new AutoScrollController(hostView);
    }

    @Override
    public void onClick(View v) {
        if (v == iconView) {
            Intent intent = new Intent(context, PluginActivity.class);
            intent.putExtra("url", "http://www.citynews.example/ht/news/#/newsList");
            intent.putExtra("title", "同城快讯");
            intent.putExtra("is_micro_topic", false);
            intent.putExtra("display_top_bar", false);
            intent.putExtra("is_hide_right", true);
            intent.putExtra("is_hide_collect", true);
            intent.putExtra("serviceid", "");
            context.startActivity(intent);
        }
    }




    /**
     * Bind data for this module, and its equality rests on the articles list alone.
     */
    public static class NotificationServiceData extends ServiceViewRecycler.ServiceStyled {
        public List<ArticleBasicVo> articles;

        @Override
        public int getServiceViewStyle() {
            return 0x13;
        }

        @Override
        public int hashCode() {
            // Only articles feeds the hash; a null list gives 31.
            return 31 + (articles != null ? articles.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;

            NotificationServiceData other = (NotificationServiceData) o;

            if (!DeviceUtils.isEqual(articles, other.articles))
                return false;

            return true;
        }

    }

    @Override
    public void onLayoutChange(
            View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs once per registration: it stores the height in the shared field, applies it to the
        // controller and then unregisters itself.
        layoutWidth = bottom - top;
        stubHolder.setItemHeight(layoutWidth);
        hostView.removeOnLayoutChangeListener(this);
    }

}
