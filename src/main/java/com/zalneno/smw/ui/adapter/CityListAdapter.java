/*
 * Binds rows of a city cursor to CityListItemView rows grouped under letter headers, and turns a
 * cursor row back into a CityListModel. When a non-empty cursor arrives, through the constructor
 * or through swapCursor, buildSectionIndexer scans every row and counts cities by the first letter
 * of city_name_key. bindView then asks that indexer whether a row is the first of its section, and
 * shows or hides the header to match. configureLoader points a CursorLoader at the city list URI
 * with PROJECTION, whose columns are the ones read by name here.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalneno.smw.db.contracts.DbContract;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ArraySectionIndexer;
import com.zalneno.smw.ui.widget.CityListItemView;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends SectionedCursorAdapter {

	private Context context;
	private CityListDbAdapter dbAdapter;
	/**
	 * Messages are only posted when this is non-null; bindView also hands it to each row view.
	 */
	private Handler handler;
	private UserProxy serviceProxy;
	private boolean autoRefresh = true;

	private RefreshHandler refreshHandler = new RefreshHandler();

	/**
	 * Columns read by name in bindView, getCityModel and buildSectionIndexer. Dropping one makes
	 * getColumnIndex return -1 at those reads.
	 */
	protected static final String[] PROJECTION = new String[] { "_id",
		"city_code",
		"city_name",
		"city_name_key",
		"service_tel",
		"level",
		"open_state"
	};

	public CityListAdapter(Context context, Cursor c) {
		super(context, c, 0);
		// Built from the first cursor; a null or empty cursor gives a null indexer.
		setSectionIndexer(buildSectionIndexer(c));
		this.context = context;
		this.dbAdapter = CityListDbAdapter.getInstance(this.context);
		this.serviceProxy = UserProxy.getInstance(this.context);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		CityListItemView view = (CityListItemView) inflater.inflate(ResourceHelper.getInstance(this.context).getLayoutId("city_list_item"), parent, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CityListItemView contactView = (CityListItemView) view;
		// show section header or not
		int position = cursor.getPosition();
		// A row is the first of its section when the section's start position equals its own
		// position. For example, with A holding 2 rows and B holding 3, position 2 maps to B,
		// which starts at 2, so the B header shows; position 3 hides it.
		int sectionPosition = getSectionForPosition(position);
		int itemPosition = getPositionForSection(sectionPosition);
		if (itemPosition == position) {
			contactView.showHeader((CharSequence) getSections()[sectionPosition]);
		} else {
			contactView.hideHeader();
		}
		// The city code is read as an int here, while getCityModel reads the same column as a
		// string.
		int code = cursor.getInt(cursor.getColumnIndex("city_code"));
		contactView.setListItemHandler(handler);
		contactView.setPosition(position);
		contactView.setCityCode(code);
		// bind name
		contactView.bindName(
				cursor.getString(cursor.getColumnIndex("city_name")),
				cursor.getString(cursor.getColumnIndex("open_state"))
				);
	}

	public CityListModel getCityModel(int position) {
		Cursor cursor = this.getCursor();
		// This moves the adapter's shared cursor. The position must be within the cursor's count
		// for the reads below to succeed.
		cursor.moveToPosition(position);
		CityListModel cityModel = new CityListModel();
		cityModel.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
		cityModel.setCityCode(cursor.getString(cursor.getColumnIndex("city_code")));
		cityModel.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		cityModel.setServiceTel(cursor.getString(cursor.getColumnIndex("service_tel")));
		cityModel.setOpenState(cursor.getString(cursor.getColumnIndex("open_state")));
		return cityModel;
	}

	/**
	 * Build {@link ArraySectionIndexer} for all sections need to be displayed.
	 * Loops the entire cursor and groups the rows by the first letter of the
	 * city name key; anything outside A-Z goes under "#".
	 */
	protected SectionIndexer buildSectionIndexer(Cursor cursor) {
		// Sections are listed in the order each letter first appears, and each count is the total
		// for that letter. The indexer's positions therefore match the rows only when the cursor
		// is sorted by city_name_key.
		if (cursor != null && cursor.moveToFirst()) {
			List<String> sections = new ArrayList<String>();
			HashMap<String, Integer> map = new HashMap<String, Integer>();

			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor.getColumnIndex("city_name_key"));
				// An empty key becomes "#", which falls outside A-Z below.
				if(TextUtils.isEmpty(name)) {
					name = "#";
				}
				// For example, keys "anqing", "beijing" and "3dcity" give sections A, B and # with
				// counts 1, 1 and 1.
				char ch = name.toUpperCase().charAt(0);
				String section = Character.toString(ch);
				if (ch < 'A' || ch > 'Z') {
					countSection(map, "#");
					addSection(sections, "#");
				} else {
					countSection(map, section);
					addSection(sections, section);
				}

				cursor.moveToNext();
			}

			// countSection and addSection always run together, so every section has a count; the
			// null check only guards against a missing entry.
			String[] sectionStrings = sections.toArray(new String[sections.size()]);
			int[] counts = new int[sectionStrings.length];
			for (int i = 0; i < sectionStrings.length; i++) {
				Integer count = map.get(sectionStrings[i]);
				if (count != null) {
					counts[i] = count;
				}
			}

			return new ArraySectionIndexer(sectionStrings, counts);
		}
		return null;
	}

	// add one section to the list if not exist
	private void addSection(List<String> sections, String section) {
		// contains is a linear scan, but the list holds at most 27 entries: A to Z plus "#".
		if (!sections.contains(section)) {
			sections.add(section);
		}
	}

	private void countSection(HashMap<String, Integer> groupedCount, String group) {
		if (groupedCount.containsKey(group)) {
			groupedCount.put(group, groupedCount.get(group) + 1);
		} else {
			groupedCount.put(group, 1);
		}
	}

	@Override
	protected void bindSectionHeader(View view, String text) {
		TextView sectionHeader = (TextView) view.findViewById(ResourceHelper.getInstance(this.context).getId("city_list_header_text"));
		sectionHeader.setText(text);
	}

	public void configureLoader(CursorLoader cursorLoader) {
		Uri uri = Uri.withAppendedPath(com.zalneno.smw.db.contracts.CityListColumns.CONTENT_URI, "list");
		cursorLoader.setUri(uri);
		cursorLoader.setProjection(PROJECTION);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// A null cursor never reaches the superclass. The current cursor is kept, and null is
		// returned in place of the old one.
		if(newCursor == null) {
			return null;
		}
		// Only a non-empty cursor rebuilds the indexer. An empty cursor is still swapped in but
		// keeps the previous indexer, and the handler gets 9 instead of 8.
		if (newCursor.getCount() > 0) {
			setSectionIndexer(buildSectionIndexer(newCursor));
			if(handler != null) {
				Message.obtain(handler, 8).sendToTarget();
			}
			return super.swapCursor(newCursor);
		} else {
			if(handler != null) {
				Message.obtain(handler, 9).sendToTarget();
			}
			return super.swapCursor(newCursor);
		}
	}

	/**
	 * Redraws the list when it receives a REFRESH message.
	 */
	private class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFRESH) {
				CityListAdapter.this.notifyDataSetChanged();
			}
		}

		final static int REFRESH = 0;
	}

}
