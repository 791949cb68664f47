/*
 * Adapts a list of service groups into a vertical menu of names. The row at the index given by
 * setSelectedIndex is drawn on white with its divider hidden, while every other row gets the list
 * background colour, a grey text colour and a visible divider. The icon is shown only on the first
 * row. Colours and layout ids are looked up by name through ResourceHelper, and callers set the
 * list and selection and then refresh the view themselves.
 */
package com.zalneno.smw.ui.adapter.servicemarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.servicemarket.ServiceMarketResponse.GroupResponse;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class MoreServiceAdapter extends BaseAdapter {
	private List<GroupResponse> groups;
	private Context context = null;
	private Dialog dialog = null;
	/**
	 * Defaults to the first row being highlighted.
	 */
	private int selectedIndex = 0;
	private String title;
	private int screenWidth;

	@Override
	public Object getItem(int position) {
		// Delegates to getGroup, so an empty or null list yields null instead of throwing.
		return getGroup(position);
	}

	public MoreServiceAdapter(Context context, String title) {
		this.context = context;
		this.title = title;
		DisplayMetrics dm = new DisplayMetrics();
		// With a null context the screen width stays 0; otherwise the context must be an Activity
		// for the cast to succeed.
		if(context != null){
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
	}

	public void setGroups(List<GroupResponse> groups) {
		this.groups = groups;
	}

	/**
	 * Only records the index; the list is not redrawn until the caller notifies it.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public GroupResponse getGroup(int position) {
		// Null and empty lists both return null; any other position indexes the list directly.
		if (groups == null || groups.size() == 0) {
			return null;
		}
		return groups.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreViewHolder holder = null;
		GroupResponse group = getGroup(position);
		if (convertView == null) {
			holder = new MoreViewHolder();
			// Inflating against the parent without attaching gives the row the list's layout
			// params while leaving attachment to the list itself.
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getInstance(context).getLayoutId("simple_list_item_more_service"),
					parent, false);
			holder.name = (TextView) convertView.findViewById(ResourceHelper.getInstance(context)
					.getId("servie_type_name"));
			holder.icon = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context)
					.getId("servie_type_image"));
			holder.divider = convertView.findViewById(ResourceHelper.getInstance(context).getId("servie_line"));
			convertView.setTag(holder);
		} else {
			holder = (MoreViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if(position == 0){
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		
		//选中项白色背景、隐藏分隔线
		if (selectedIndex == position) {
			// Each branch sets every colour and visibility, so a row that moves between selected
			// and unselected keeps nothing from its previous use; for example after
			// setSelectedIndex(2), row 2 is white with no divider and all others show one.
			holder.divider.setVisibility(View.GONE);
			holder.name.setBackgroundColor(Color.WHITE);
			holder.icon.setBackgroundColor(Color.WHITE);
			convertView.setBackgroundColor(Color.WHITE);
			holder.name.setText(group.contentName);
			holder.name.setTextColor(context.getResources()
					.getColor(ResourceHelper.getInstance(context).getColorId("text_black")));
		} else {
			// Unselected rows share one background colour across the name, the icon and the row
			// itself so they read as a single block.
			holder.divider.setVisibility(View.VISIBLE);
			holder.name.setText(group.contentName);
			holder.name.setTextColor(context.getResources().getColor(
					ResourceHelper.getInstance(context).getColorId("question_list_answer_text_color")));
			holder.name.setBackgroundColor(context.getResources().getColor(
					ResourceHelper.getInstance(context).getColorId("city_list_back_color")));
			holder.icon.setBackgroundColor(context.getResources().getColor(
					ResourceHelper.getInstance(context).getColorId("city_list_back_color")));
			convertView.setBackgroundColor(context.getResources().getColor(
					ResourceHelper.getInstance(context).getColorId("city_list_back_color")));
		}
		return convertView;
	}

	private final static class MoreViewHolder {
		TextView name = null;
		ImageView icon = null;
		View divider = null;
	}
}
