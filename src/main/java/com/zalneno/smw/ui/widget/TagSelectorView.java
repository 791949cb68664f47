/*
 * Wraps a three-column grid of tags that the user toggles by tapping. The checked flags on the tag
 * objects hold the state: the adapter paints each cell from its flag. Each tap flips one flag,
 * repaints that cell, rebuilds selectedTags from the whole list and tells the selection listener
 * whether anything is still checked. getGridView hands the grid to the caller to place in a
 * layout.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.LikeTagModel;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class TagSelectorView {

	private Context context;
	private ExtendGridview gridView;
	private List<LikeTagModel> tags;
	/**
	 * Reused, not replaced: every tap clears and refills this same list, so the instance returned
	 * by getSelectedTags stays current.
	 */
	private List<LikeTagModel> selectedTags;
	private OnTagsSelectedListener selectedListener;
	private OnSelectionChangeListener selectionListener;

	public static interface OnSelectionChangeListener
	{
		void onSelectionChanged(boolean isSelected);
	}

	public static interface OnTagsSelectedListener
	{
		void onTagsSelected(List<LikeTagModel> tags);
	}

	public TagSelectorView(Context context, List<LikeTagModel> list) {
		this.context = context;
		this.tags = list;
		selectedTags = new ArrayList<LikeTagModel>();
		if (selectedListener != null)
		{
			selectedListener.onTagsSelected(selectedTags);
		}

		initGrid();
	}
	/**
	 * True when at least one tag is checked and false when none are.
	 * With an empty tag list it keeps its previous value.
	 */
	boolean anySelected = true;
	private void initGrid() {
		gridView = new ExtendGridview(context);
		// Spacing values are in pixels. The transparent selector removes the default press
		// highlight, so only the tag colors show the state.
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(30);
		gridView.setVerticalSpacing(30);
		gridView.setAdapter(new TagAdapter());
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter stores each cell's TextView as the view tag, so it can be restyled
				// here without another lookup.
				TextView item = (TextView) view.getTag();
				if (tags != null)
				{
					LikeTagModel t = tags.get(position);
					// Flips the flag: a checked tag turns unchecked with grey text and the
					// subscribe_background2 drawable, and an unchecked one turns checked with the
					// colored text and subscribe_background.
					boolean state = t.checked;
					t.checked = false;

					if (state) {
						item.setTextColor(0xff777777);
						item.setBackgroundResource(ResourceHelper.getInstance(context)
								.getDrawableId("subscribe_background2"));
						t.checked = false;
					} else {
						item.setTextColor(0xff55c8c8);
						item.setBackgroundResource(ResourceHelper.getInstance(context)
								.getDrawableId("subscribe_background"));
						t.checked = true;
					}
					// Rebuilt in list order from the flags rather than edited in place; the
					// contains check keeps an object that appears twice from being added twice.
					// Example: tags A, B, C with A and C checked gives [A, C].
					selectedTags.clear();
					for (int i = 0; i < tags.size(); i++) {
						LikeTagModel tag = tags.get(i);
						if (tag.checked)
						{
							if (!selectedTags.contains(tag))
								selectedTags.add(tag);
						}
					}
					for (int i = 0; i < tags.size(); i ++)
					{
						if (tags.get(i).checked)
						{
							anySelected = true;
							break;
						}
						else
						{
							anySelected = false;
						}
					}
					if (selectionListener != null)
					{
						selectionListener.onSelectionChanged(anySelected);
					}

				}
			}
		});
	}

	public View getGridView() {
		return gridView;
	}

	class TagAdapter extends BaseAdapter {
		public int getCount() {
			return tags.size();
		}

		public Object getItem(int position) {
			return tags.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call instead of reusing convertView, and sets its
			// colors from the tag's current flag each time.
			View view = LayoutInflater.from(context).inflate(
					ResourceHelper.getInstance(context).getLayoutId("subscribe_category_item3"),
					null);
			TextView textView = (TextView) view
					.findViewById(ResourceHelper.getInstance(context).getViewId("text_item"));
			LikeTagModel t = tags.get(position);
			textView.setText(t.type_name);
			view.setTag(textView);
			if (!t.checked) {
				textView.setTextColor(0xff777777);
				textView.setBackgroundResource(ResourceHelper.getInstance(context)
						.getDrawableId("subscribe_background2"));
			} else {
				textView.setTextColor(0xff55c8c8);
				textView.setBackgroundResource(ResourceHelper.getInstance(context)
						.getDrawableId("subscribe_background"));
			}
			return view;
		}
	}

	public List<LikeTagModel> getSelectedTags()
	{
		return selectedTags;
	}

	public void setSelectionListener(OnSelectionChangeListener l)
	{
		selectionListener = l;
	}
}
