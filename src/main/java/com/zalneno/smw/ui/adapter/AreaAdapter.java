/*
 * Feeds a list view with one row per AreaModel and shows each area's name. The adapter reads the
 * list it holds on every getCount, getItem and getView call. setAreas only swaps the reference, so
 * the caller must still call notifyDataSetChanged before the rows redraw. The row layout and its
 * view ids are looked up by name through ResourceHelper.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.AreaModel;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private final String tag = "AreaAdapter";
	/**
	 * Must be non-null, because getCount and getView read it without a check.
	 */
	List<AreaModel> areas;

	@Override
	public Object getItem(int position) {
		return getArea(position);
	}

	public AreaAdapter(Context context, List<AreaModel> areas) {
		super();
		this.areas = areas;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setAreas(List<AreaModel> areas) {
		this.areas = areas;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	public AreaModel getArea(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = convertView;
		if (view == null) {
			// A row is inflated only when there is no recycled view to reuse. The holder is stored
			// as the row's tag so later binds can skip the id lookups.
			view = inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("address_list_item"), null);
			holder.nameView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getId("address_name"));
			holder.iconView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getId("more_icon"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		AreaModel model = areas.get(position);
		holder.nameView.setText(model.getArea_name());
		return view;
	}

	private class ViewHolder {
		TextView nameView;
		ImageView iconView;
	}
}
