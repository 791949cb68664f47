/*
 * Feeds a list of AppModel rows into a list widget, inflating the "address_list_item" layout and
 * showing each model's name. Layout and view ids are looked up by name through ResourceHelper.
 * Each inflated row keeps an AppViewHolder in its tag, so recycled rows skip the findViewById
 * lookups.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.AppModel;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class AppListAdapter extends BaseAdapter{
	private final String tag = "AppListAdapter";
	private LayoutInflater inflater;
	private Context context;
	List<AppModel> models;
	
    private class AppViewHolder {
        TextView nameView;
        ImageView iconView;
    }
    
    public AppListAdapter(Context context, List<AppModel> models){
        this.models = models;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    /**
     * Swaps the backing list without calling notifyDataSetChanged, so rows already shown keep
     * their old data until the adapter is notified.
     */
    public void setModels(List<AppModel> models){
    	this.models = models;
    }

    public int getCount() {
        return models != null ? models.size() : 0;
    }

    public AppModel getModel(int position) {
        // Returns null instead of throwing when no list has been set; an out-of-range position
        // still throws from List.get.
        return models != null ? models.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }
    
    
    public Object getItem(int position){
    	return getModel(position);
    }
    
    public View getView(int position, View convertView, ViewGroup parent){
        AppViewHolder holder = new AppViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("address_list_item"), null);
            holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("address_name"));
            holder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("more_icon"));
            // Storing the holder as the row's tag lets a recycled convertView return its
            // already-found child views in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        
        AppModel model = models.get(position);
        holder.nameView.setText(model.getName());
        
		return convertView;
    }
    
}
