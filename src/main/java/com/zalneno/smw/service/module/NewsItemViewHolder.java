/*
 * Shows one article as a date and title line, and opens the news list screen when the title is
 * tapped. Each constructor lets the base class set up its state and then runs init. init inflates
 * a layout only when no host view was passed, then looks up the two text views. bindData then
 * fills or clears those views for one ArticleBasicVo.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * 文章条目展示模块
 */
public class NewsItemViewHolder extends ServiceModule implements View.OnClickListener {

    TextView titleView;
    TextView dateView;

    public NewsItemViewHolder(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public NewsItemViewHolder(View hostView, String moduleId) {
        super(hostView, moduleId);
        init();
    }


    /**
     * Null data clears both texts and removes the tag and the click listener, so a reused view
     * keeps nothing from its previous article. Otherwise the article itself is stored as the
     * title's tag.
     */
    @Override
    public void bindData(Object data, int pos) {
        if (data != null) {
            ArticleBasicVo item = (ArticleBasicVo) data;
            // The publish date is formatted with the month.day pattern and padded with one space
            // on each side.
            dateView.setText(" " + DateUtils.formatTimestamp(item.getPublishdate(), "MM.dd") + " ");
            titleView.setText(item.getName());
            titleView.setTag(data);
            titleView.setOnClickListener(this);
        } else {
            dateView.setText("");
            titleView.setText("");
            titleView.setTag(null);
            titleView.setOnClickListener(null);
        }
    }

    @Override
    protected void init() {
        ResourceHelper rs = ResourceHelper.getInstance(context);

        if (hostView == null)
            hostView = View.inflate(context, R.layout.notification_stub_view2, null);

        titleView = (TextView) hostView.findViewById(rs.getViewId("tv_notification"));
        dateView = (TextView) hostView.findViewById(rs.getViewId("tv_date"));
    }

    @Override
    public void onClick(final View v) {
        // Only the title view triggers navigation. The target page and its fixed extras do not
        // depend on the bound article.
        if (v == titleView) {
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

}
