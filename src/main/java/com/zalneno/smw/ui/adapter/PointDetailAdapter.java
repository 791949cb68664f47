/*
 * Shows a history of point changes, one row per PointDetailModel, with its name, a month-and-day
 * date and a signed count. setPointDetails sorts the given list in place by its natural order
 * before storing it, so the caller's list is reordered too. Each row decides gain or loss from
 * points_exchange and colours the count and its trailing icon to match.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.PointDetailModel;
import com.zalneno.smw.utils.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PointDetailAdapter extends BaseAdapter {

    private Context context;
    private List<PointDetailModel> pointDetails;
    /**
     * Month and day only, in the default locale and time zone, so entries from different years
     * show the same way.
     */
    private SimpleDateFormat dateFormat;

    public PointDetailAdapter(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("MM月dd日");
    }

    @Override
    public int getCount() {
        return pointDetails == null ? 0 : pointDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return pointDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup vg) {
        PointDetailViewHolder holder;
        PointDetailModel item = pointDetails.get(i);
        if (view != null) {
            holder = (PointDetailViewHolder) view.getTag();
        } else {
            view = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("point_detail_item_view"), null);
            holder = new PointDetailViewHolder();
            holder.nameView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getId("tv_name"));
            holder.nameView.setOnClickListener(null);
            holder.dateView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getId("tv_date"));
            holder.dateView.setOnClickListener(null);
            holder.countView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getId("tv_point_count"));
            holder.countView.setOnClickListener(null);
            view.setTag(holder);
        }

        holder.nameView.setText(item.getPoints_name());
        // points_createtime is parsed as epoch milliseconds; null or non-numeric text throws
        // NumberFormatException.
        holder.dateView.setText(dateFormat.format(new Date(Long.parseLong(item.getPoints_createtime()))));
        // Only the exact text "0" counts as a gain; any other value, for example "1", gives a
        // minus sign, grey text and the reduce icon. A count of 5 thus shows as "+5" or "-5".
        boolean increase = item.getPoints_exchange().equals("0");
        holder.countView.setText((increase ? "+" : "-") + item.getPoints_count());
        holder.countView.setTextColor(increase ? 0xffd6352f : 0xff888888);

        int rightIcon;
        if (increase) {
            rightIcon = ResourceHelper.getInstance(context).getDrawableId("icon_increase_point");
        } else {
            rightIcon = ResourceHelper.getInstance(context).getDrawableId("icon_reduce_point");
        }
        holder.countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);

        return view;
    }

    public void setPointDetails(List<PointDetailModel> pointDetails) {
        // Sorting in place needs a mutable list of Comparable elements; a null list throws
        // NullPointerException.
        Collections.sort(pointDetails);
        this.pointDetails = pointDetails;
    }

    private static final class PointDetailViewHolder {
        TextView nameView;
        TextView dateView;
        TextView countView;
    }
}
