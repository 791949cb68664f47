/*
 * Shows a list of schools, with the name and the address on each row. Pages are appended through
 * addList, and clearList empties the list before a fresh search. Each change notifies the list
 * view at once. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.zalneno.smw.ui.amapsdk.adater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.amapsdk.bean.SchoolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校列表：每行是学校名和地址。addList 追加一页，clearList 清空后重新载入。
 */
public class SchoolAdapter extends BaseAdapter {
    private Context context;
    private List<SchoolBean> list = new ArrayList<>();

    public SchoolAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends after the existing rows and keeps any duplicates. Passing null fails inside addAll.
     */
    public void addList(List<SchoolBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Clearing first is what keeps a new query from showing after the previous query's results.
     */
    public void clearList() {
        list.clear();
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
        ViewHolder holder;
        // A new row is inflated only when there is none to recycle, and its holder is cached in
        // the tag for later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolBean school = list.get(position);
        // The text comes straight from the bean getters, so a null name or address shows an empty
        // field.
        holder.tvSchoolName.setText(school.getSchool_name());
        holder.tvSchoolAddress.setText(school.getSchool_adress());
        return convertView;
    }

    static class ViewHolder {
        TextView tvSchoolName;
        TextView tvSchoolAddress;

        ViewHolder(View convertView) {
            tvSchoolName = (TextView) convertView.findViewById(R.id.tvSchoolName);
            tvSchoolAddress = (TextView) convertView.findViewById(R.id.tvSchoolAddress);
        }
    }
}
