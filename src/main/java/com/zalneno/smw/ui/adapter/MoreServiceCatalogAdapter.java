/*
 * Lists service catalog names as rows and highlights the row at selectedPosition with a white
 * background and the "login_bg_normal" text color. Other rows get the "top_bar_title_color" text
 * and the "city_list_back_color" background. The caller supplies the list through setCatalogs and
 * moves the highlight with setSelectedPosition; neither call redraws, so rows change on the next
 * getView pass. Colors are looked up by name through ResourceHelper on every bind.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.MoreServiceResponse;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class MoreServiceCatalogAdapter extends BaseAdapter{
	private Context context = null;
	private List<MoreServiceResponse> catalogs;
	private Dialog dialog = null;
	private String title;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = 0;
	private int screenWidth;
	
	public MoreServiceCatalogAdapter(Context context, String title){
		this.context = context;
		this.title = title;
		
		DisplayMetrics dm = new DisplayMetrics();
		
		if(context!=null){
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
	}
	
	public void setCatalogs(List<MoreServiceResponse> catalogs){
		this.catalogs = catalogs;
	}
	
	public void setSelectedPosition(int position){
	    this.selectedPosition = position;
	}
	
	@Override
	public int getCount() {
		return catalogs != null ? catalogs.size() : 0;
	}

	public MoreServiceResponse getCatalog(int position) {
		// Returns null when no list has been set; getCount is 0 then, so getView is not asked for
		// a row whose catalog it would dereference.
		return catalogs != null ? catalogs.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getCatalog(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreServiceResponse catalog = getCatalog(position);
		CatalogViewHolder holder;
		if (convertView == null) {
			
			holder = new CatalogViewHolder();
			// Inflating against parent without attaching gives the row layout params of the list's
			// own type.
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getInstance(context).getLayoutId("simple_list_item_more_service"), parent, false);
			holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("servie_type_name"));
			convertView.setTag(holder);
		} else {
			holder = (CatalogViewHolder) convertView.getTag();
		}
		// Both branches set the text, text color and background, so a recycled row never carries
		// the highlight of the row it showed before.
		if(this.selectedPosition == position){
		    holder.nameView.setBackgroundColor(Color.WHITE);
		    holder.nameView.setText(catalog.catalogName);
		    holder.nameView.setTextColor(
                    context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("login_bg_normal")));
		}else{
		    holder.nameView.setText(catalog.catalogName);
            holder.nameView.setTextColor(
                    context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("top_bar_title_color")));
            holder.nameView.setBackgroundColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("city_list_back_color")));
		}
		return convertView;
	}
	
	private static final class CatalogViewHolder {
		TextView nameView = null;
	}
}
