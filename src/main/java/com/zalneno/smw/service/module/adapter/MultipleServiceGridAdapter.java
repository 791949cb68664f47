/*
 * Supplies the cells of a grid that lists a theme's services by name, one cell per element of the
 * list it is given. Each getView call inflates a cell, sets its text to the item's contentName and
 * attaches a click listener that ServiceClickHandler builds from the owning fragment, the item and
 * the tag "m", so a tap hands that item to the shared click handling. MultipleServiceThemeAdapter
 * creates one of these for every theme row it binds.
 */
package com.zalneno.smw.service.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;

import java.util.List;

class MultipleServiceGridAdapter extends BaseAdapter {

    private Context context;
    private List<QueryServiceGroupResponse.GroupResponse> items;
    private LayoutInflater inflater;
    /**
     * Passed unchanged to ServiceClickHandler so a tapped cell can act through the screen that
     * hosts the grid.
     */
    private BaseFragment fragment;

    public MultipleServiceGridAdapter(Context context, List<QueryServiceGroupResponse.GroupResponse> items,
            BaseFragment fragment){
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it identifies a slot rather than a service and changes
        // if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.multiple_service_item_gridview_item,null);
        TextView textView = (TextView) view.findViewById(R.id.multiple_service_item_adapet_item_tv);
        QueryServiceGroupResponse.GroupResponse item = items.get(position);
        textView.setText(item.contentName);
        // The "m" tag is handed to ServiceClickHandler as is; what it selects is decided there.
        view.setOnClickListener(ServiceClickHandler.createClickListener(fragment, item, "m"));
        return  view;
    }
}
