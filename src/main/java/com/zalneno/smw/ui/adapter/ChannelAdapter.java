/*
 * Shows channel titles, inflating a new row on every getView call, and lets callers add channels
 * and remove the selected one. The selected row, and the last row when showLastItem is false, are
 * kept but have their text blanked. addChannel, setSelectedPosition and removeSelected refresh the
 * view themselves; setShowLastItem does not.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public  class ChannelAdapter extends BaseAdapter{
	boolean showLastItem = true;
	public int selectedPosition = -1;
	private Context context;
	public List<ChannelItem> channels;
	private TextView itemText;
	
	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}
	
	public ChannelAdapter(Context context,List<ChannelItem> channels) {
		this.context=context;
		this.channels=channels;
		
	}

	@Override
	public int getCount() {
		
		return channels == null ? 0 :channels.size();
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	
	/**
	 * 获取某个位置的频道
	 * @param position 位置信息
	 * @return ChannelItem 指定位置的频道
	 */
	public ChannelItem getChannel(int position) {
		// Returns null for a null or empty list. Other out-of-range positions throw from List.get.
		if(channels==null || channels.size()==0){
			return null;
		}
		return channels.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored and a new row is inflated each time, so itemText refers only to
		// the most recently built row.
		convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("subscribe_category_item2"), null);
		itemText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("text_item"));
		
		ChannelItem channel=getChannel(position);
	
		itemText.setText(channel.channelTitle);
		// The last row keeps its cell but shows no text while showLastItem is false.
		if(!showLastItem && position==channels.size()-1){
			itemText.setText("");
		}
		if(selectedPosition==position){
		itemText.setText("");
		}
		
		return convertView;
		
	}
	
	
	/**
	 * 获取频道列表
	 * @return List 频道列表
	 */
	public List<ChannelItem> getChannels() {
		return channels;
	}

	public void addChannel(ChannelItem channel) {
		
		channels.add(channel);
		this.notifyDataSetChanged();
	
	}
	
	public void setSelectedPosition(int position){
		selectedPosition=position;
		this.notifyDataSetChanged();
		
	}
	
	public void removeSelected(){
		// Removes by index, so a selection must be set first. With the default -1, List.remove
		// throws.
		channels.remove(selectedPosition);
		selectedPosition=-1;
		this.notifyDataSetChanged();
	}

	public void setShowLastItem(boolean showLastItem) {
		this.showLastItem = showLastItem;
	}
	
}
