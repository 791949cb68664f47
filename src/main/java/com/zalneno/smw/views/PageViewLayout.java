/*
 * Draws a row of page-indicator dots and marks one as selected. setNum rebuilds one inflated dot
 * per page, keeps each dot's ImageView in dots, and selects the first. setSelect clears every dot,
 * then selects the one at the given index. Both do nothing when fewer than two pages are set, so
 * setNum with 0 or 1 builds no dots.
 */
package com.zalneno.smw.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮显viewpager的圆点自定义
 */

public class PageViewLayout extends LinearLayout {

    private LayoutInflater inflater;
    private ResourceHelper resourceHelper;
    private List<ImageView> dots;
    private int pageCount;
    public PageViewLayout(Context context) {
        super(context);
        init(context);
    }

    public PageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public PageViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * All four constructors funnel here, so the inflater, the name-based resource lookup helper
     * and the dot list exist before setNum is called.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        resourceHelper = ResourceHelper.getInstance(context);
        dots = new ArrayList<ImageView>();
    }

    public void setNum(int count) {
        this.pageCount = count;
        if (count < 2) {
            return;
        }
        // Old dots are removed from both the layout and the list so that list indices match child
        // views; for example, setNum(3) after setNum(5) leaves exactly three dots.
        removeAllViews();
        dots.clear();
        for (int i = 0;i < count;i++) {
            View itemView = inflater.inflate(resourceHelper.getLayoutId("view_select_dot"), null);
            ImageView iv_dot = (ImageView) itemView.findViewById(resourceHelper.getViewId("iv_dot"));
            iv_dot.setSelected(false);
            dots.add(iv_dot);
            addView(itemView);
        }
        setSelect(0);
    }

    public int getSize() {
        return pageCount;
    }

    public void setSelect(int position) {
        if (pageCount < 2) {
            return;
        }
        // Out-of-range positions are ignored rather than throwing; with three dots, setSelect(3)
        // or setSelect(-1) leaves the current selection unchanged.
        if (position < 0 || position > dots.size() - 1 || dots.size() < 2) {
            return;
        }
        for (ImageView iv_dot : dots) {
            iv_dot.setSelected(false);
        }
        dots.get(position).setSelected(true);
    }
}
