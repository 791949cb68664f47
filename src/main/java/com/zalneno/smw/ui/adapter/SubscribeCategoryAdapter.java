/*
 * Backs a draggable grid of subscribed channels: it draws each channel title and applies the
 * states the DragGrid drives. These are a just-moved target cell, a cell waiting for removal, and
 * a blank last cell when editing is off. Callers change state through moveChannel,
 * setPendingRemove, removePending, setDragging and setEditable, and the methods that change the
 * list call notifyDataSetChanged themselves. Every getView inflates a new cell, so no disabled
 * state, text or badge carries over from another position.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.widget.DragGrid;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class SubscribeCategoryAdapter extends BaseAdapter {
	
	private Context context;
	public List<ChannelItem> channels;
	private TextView itemText ;
	private DragGrid dragGrid;
	private boolean dragging = false;
	/**
	 * Set by moveChannel and cleared by the first getView that draws the target cell while no drag
	 * is active, so the highlight shows only once.
	 */
	private boolean pendingHighlight = false;
	private int dragTarget;
	boolean editable = true;
	/**
	 * Index of a cell drawn blank until removePending deletes it; -1 means no cell is pending.
	 */
	public int pendingRemove = -1;

	@Override
	public Object getItem(int position) {
		return this.getChannel(position);
	}

	public SubscribeCategoryAdapter(Context context, DragGrid dragGrid, List<ChannelItem> channels) {
		this.context = context;
		this.dragGrid = dragGrid;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	public ChannelItem getChannel(int position) {
		// Returns null for a null or empty list; other positions are passed to the list unchecked.
		if (channels == null || channels.size() == 0) {
			return null;
		}
		return channels.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("subscribe_category_item"), null);
		itemText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("text_item"));
		ChannelItem channel = getChannel(position);
		itemText.setText(channel.channelTitle);
		// the first two channels are fixed
		if(position == 0 || position == 1){
			itemText.setEnabled(false);
		}
		// After a move, the target cell is drawn blank and selected once, and only when no drag is
		// in progress.
		if (pendingHighlight && position == dragTarget && !dragging) {
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
			pendingHighlight = false;
		}
		// When editing is off, the last cell is drawn as a blank, selected placeholder.
		if (!editable && position == channels.size()-1) {
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
		}
		if (pendingRemove == position) {
			itemText.setText("");
		}
		 // When the grid asks for it, the new badge shows on every cell except the first.
		 if(dragGrid.isNewIconShown() && position > 0){
			 convertView.findViewById(ResourceHelper.getInstance(context).getId("icon_new")).setVisibility(View.VISIBLE);
		 }
		return convertView;
	}

	/** 添加频道列表 */
	public void addChannel(ChannelItem item) {
		// Appends to the list shared with the caller and redraws the grid.
		channels.add(item);
		notifyDataSetChanged();
	}

	public void moveChannel(int startPosition, int endPosition) {
		dragTarget = endPosition;
		ChannelItem channel = getChannel(startPosition);
		if (startPosition < endPosition) {
			// The insert comes before the removal, which is why the index is +1. Moving 1 to 3 in
			// [A,B,C,D] inserts at 4, giving [A,B,C,D,B], then removes index 1, giving [A,C,D,B].
			channels.add(endPosition + 1, channel);
			channels.remove(startPosition);
		} else {
			// Moving backward, the insert pushes the original one step right, so it is removed at
			// startPosition + 1. Moving 3 to 1 in [A,B,C,D] gives [A,D,B,C,D], then [A,D,B,C].
			channels.add(endPosition, channel);
			channels.remove(startPosition + 1);
		}
		pendingHighlight = true;
		notifyDataSetChanged();
	}
	
	public List<ChannelItem> getChannels() {
		return channels;
	}

	public void setPendingRemove(int pending) {
		pendingRemove = pending;
		notifyDataSetChanged();
	}

	public void removePending() {
		// Needs an earlier setPendingRemove with a valid index; the int overload of remove deletes
		// by position.
		channels.remove(pendingRemove);
		pendingRemove = -1;
		notifyDataSetChanged();
	}
	public void setEditable(boolean b) {
		editable = b;
	}
	
	public void setDragging(boolean b) {
		dragging = b;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
