/*
 * Lists map POI search results as service branches, with name, address and a distance label on
 * each row. Search pages are appended through addList, and there is no clear operation. getView
 * binds each PoiItem through a recycled ViewHolder and turns the item's distance in metres into a
 * short label.
 */
package com.zalneno.smw.ui.amapsdk.adater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zalneno.guiyang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边服务网点（POI 搜索结果）列表：名称、地址和距离。addList 追加一页。
 */
public class ServiceBranchAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> list = new ArrayList<>();

    public ServiceBranchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call adds one page of POI results after the earlier ones and refreshes the list.
     */
    public void addList(List<PoiItem> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_branch, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem item = list.get(position);
        holder.tvBranchName.setText(item.getTitle());
        holder.tvBranchAddress.setText(item.getSnippet());
        // The item's distance is an int number of metres, and a negative value yields an empty
        // label.
        holder.tvBranchDistance.setText(formatDistance(item.getDistance()));
        return convertView;
    }

    /**
     * 1000 米以内显示米，以外显示公里（一位小数）；没有距离时不显示。
     */
    private static String formatDistance(int meters) {
        // Negative means no distance is known, so the label stays blank.
        if (meters < 0) {
            return "";
        }
        if (meters < 1000) {
            // For example, 850 gives "850m" and 999 gives "999m".
            return meters + "m";
        }
        // For example, 1234 becomes 1.234 and prints as "1.2km", while 1000 gives "1.0km". The
        // format uses the default locale, so the decimal separator can differ by device.
        return String.format("%.1fkm", meters / 1000f);
    }

    static class ViewHolder {
        TextView tvBranchName;
        TextView tvBranchAddress;
        TextView tvBranchDistance;

        ViewHolder(View convertView) {
            tvBranchName = (TextView) convertView.findViewById(R.id.tvBranchName);
            tvBranchAddress = (TextView) convertView.findViewById(R.id.tvBranchAddress);
            tvBranchDistance = (TextView) convertView.findViewById(R.id.tvBranchDistance);
        }
    }
}
