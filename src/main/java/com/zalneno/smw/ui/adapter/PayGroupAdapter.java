/*
 * Builds the rows of a two-column grid of service groups, pairing each group with the pay service
 * at the same index in payServices when that list is non-empty. getCount follows groups only, so a
 * non-empty payServices must hold at least as many entries as groups. Each row shows a title, a
 * query label and, only when a pay service supplies content, today's date. Tapping the label hands
 * the group to a ServiceClickHandler subclass and raises the clicked flag, which the owner reads
 * and resets through consumeClicked.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayGroupAdapter extends BaseAdapter {

    Context context;
    List<QueryServiceGroupResponse.GroupResponse> groups;
    List<PayDetailListResponse.PayServiceModel> payServices;
    private SimpleDateFormat dateFormat;
    /**
     * Set by any label tap and cleared only by consumeClicked, so it tells whether a tap happened
     * since the last check.
     */
    boolean clicked;
    int itemWidth;

    public PayGroupAdapter(Context context, int width) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        clicked = false;
        // Half of the width left after a 2 dp gap, with integer division; for example a width of
        // 722 px where 2 dp is 2 px gives (722 - 2) / 2 = 360 px per item.
        itemWidth = (width - DeviceUtils.dpToPx(context, 2f)) / 2;
    }

    public void setGroups(List<QueryServiceGroupResponse.GroupResponse> groups) {
        this.groups = groups;
    }

    public void setPayServices(List<PayDetailListResponse.PayServiceModel> payServices) {
        this.payServices = payServices;
    }

    /**
     * Returns null when no pay services are set, so rows fall back to the group's own name; a
     * non-empty list shorter than position throws IndexOutOfBoundsException.
     */
    public PayDetailListResponse.PayServiceModel getPayService(int position) {
        if (payServices == null || payServices.size() == 0) {
            return null;
        }
        return payServices.get(position);
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    public List<PayDetailListResponse.PayServiceModel> getPayServices() {
        return payServices;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("pay_group_item"), null);
            convertView.setOnClickListener(noClickListener);
            holder = new GroupViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("tv_name"));
            holder.queryView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("tv_query"));
            holder.dateView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("tv_date"));
            // Params that already exist are kept as they are, width included; itemWidth is applied
            // only when the inflated view has none.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
            }
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final QueryServiceGroupResponse.GroupResponse group = groups.get(position);
        // Matched by index, not by any id, so groups and payServices must be in the same order.
        PayDetailListResponse.PayServiceModel payService = getPayService(position);
        String title = null;
        String query = null;
        // Default label colour, replaced with grey only in the under-construction case below.
        int color = 0xFF1EB8B7;
        if (payService != null) {
            title = payService.title;
            // Content that is empty or the literal text "null" counts as absent, which leaves
            // query null so the fallback labels below are used.
            if (!isInvalidContent(payService.content)) {
                query = payService.content;
            }
        } else {
            title = group.contentName;
        }

        if (query == null) {
            // A null group, a null contentUrl or any URL other than this fixed marker gets the
            // normal label; only an exact match gets the grey under-construction label.
            if (group == null || group.contentUrl == null || !group.contentUrl.equals("http://jianshezhong.con")) {
                query = "立即查询";
            } else {
                query = "建设中";
                color = 0xFFAAAAAA;
            }
            // INVISIBLE rather than GONE keeps the date's space in the row.
            holder.dateView.setVisibility(View.INVISIBLE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            // The date is the current day at bind time, not a value from the data.
            holder.dateView.setText("截止" + dateFormat.format(new Date()));
        }
        holder.nameView.setText(title);
        // The context must be a BaseActivity, otherwise this cast throws ClassCastException.
        final BaseFragment fragment = ((BaseActivity)context).currentFragment;
        holder.queryView.setTextColor(color);
        holder.queryView.setText(query);
        // A new listener is made on every bind so a recycled label carries the group of its
        // current position; the request code is the position plus a fixed offset, so each row gets
        // its own code.
        holder.queryView.setOnClickListener(new GroupClickListener(fragment, groups.get(position), "m04", position + 10086));
        return convertView;
    }

    // Swallows clicks on the row itself
    private final View.OnClickListener noClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    private static boolean isInvalidContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return true;
        }

        if (content.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * Adds only the clicked flag, set after the base handler's onClick returns.
     */
    private final class GroupClickListener extends ServiceClickHandler {

        public GroupClickListener(BaseFragment fragment, QueryServiceGroupResponse.GroupResponse group, String menuId, int requestCode) {
            super(fragment, group, menuId, requestCode);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            clicked = true;
        }
    }

    /**
     * Reads and resets in one call, so a second call without another tap returns false.
     */
    public boolean consumeClicked() {
        boolean v = clicked;
        clicked = false;
        return v;
    }

    private static final class GroupViewHolder {
        TextView nameView;
        TextView dateView;
        TextView queryView;
    }
}
