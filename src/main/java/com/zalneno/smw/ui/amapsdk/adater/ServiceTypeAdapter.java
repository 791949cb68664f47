/*
 * Fills a grid of service map categories, where each cell shows only the category name. Categories
 * are appended through addList, and the adapter never clears them. Because each cell has just one
 * field, the TextView itself is kept as the row tag instead of a holder object.
 */
package com.zalneno.smw.ui.amapsdk.adater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.amapsdk.bean.MapTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务地图的分类网格，每格是一个分类名。
 */
public class ServiceTypeAdapter extends BaseAdapter {
    private Context context;
    private List<MapTypeBean> list = new ArrayList<>();

    public ServiceTypeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends and notifies; calling it twice with the same data shows every category twice.
     */
    public void addList(List<MapTypeBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvTypeName;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_type, parent, false);
            tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            // The tag holds the TextView directly, so the recycle branch below must cast the tag
            // to TextView.
            convertView.setTag(tvTypeName);
        } else {
            tvTypeName = (TextView) convertView.getTag();
        }
        tvTypeName.setText(list.get(position).getName());
        return convertView;
    }
}
