/*
 * Shows stored search terms as text rows, inflating the search history layout once per row and
 * reusing it through a holder kept in the tag. getCount, getItem and getView read the list from
 * setHistory directly.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<String> history;

    public SearchHistoryAdapter(Context context, boolean showGrid) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With 15 stored terms only positions 0 to 9 are requested, so entries past the tenth stay
        // in the list but are never drawn.
        int count = 0;
        if (history == null) {
            count = 0;
        } else if (history.size() > 10) {// 最多显示10条历史记录
            count = 10;
        } else {
            count = history.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        SearchHistoryViewHolder holder = new SearchHistoryViewHolder();
        if (convertView == null) {
            ResourceHelper resHelper = ResourceHelper.forContext(context);
            view = View.inflate(context, resHelper.layoutId("search_history_item"), null);
            holder = new SearchHistoryViewHolder();
            holder.icon = (ImageView) view.findViewById(resHelper
                    .viewId("gridview_item_service_img"));
            holder.name = (TextView) view.findViewById(resHelper
                    .viewId("gridview_item_service_name"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SearchHistoryViewHolder) view.getTag();
        }

        // The shared layout carries an icon this list does not use, so it is hidden on every bind.
        holder.icon.setVisibility(View.GONE);
        String item = history.get(position);

        holder.name.setText(item);

        return view;
    }

    public List<String> getHistory() {
        return history;
    }

    /**
     * Stores the caller's list reference, and changes show after notifyDataSetChanged.
     */
    public void setHistory(List<String> services) {
        this.history = services;
    }

    final class SearchHistoryViewHolder {
        ImageView icon;
        TextView name;
    }
}
