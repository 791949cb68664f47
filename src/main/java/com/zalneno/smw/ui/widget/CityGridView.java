/*
 * Builds a three-column grid of city names from a list of CityListModel and passes taps to a
 * CityClickListener as the tapped model. The grid is built once in the constructor, so later
 * changes to the list are not shown. getGrid hands it to the caller to place in a layout.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityGridView {

	private Context context;
	private ExtendGridview cityGrid;
	private List<CityListModel> cities;
	private CityClickListener listener;
	
	public CityGridView(Context context, List<CityListModel> cities) {
		super();
		this.context = context;
		this.cities = cities;
		initGrid();
	}
	
	private void initGrid() {
		cityGrid = new ExtendGridview(context);
		cityGrid.setNumColumns(3);
		cityGrid.setHorizontalSpacing(30); // 每个item的左右间距为30
		cityGrid.setVerticalSpacing(30); // 每个item的上下间距为30
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < cities.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			String city = cities.get(i).getCityName();
			// Names longer than four characters are cut to their first four, so a six-character
			// name shows only its first four; shorter names stay whole.
			int len = city.length() > 4 ? 4 : city.length();
			map.put("ItemText", city.substring(0, len));
			arrayList.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, arrayList, ResourceHelper.getInstance(context).getLayout("adapter_gridview_item"),
				new String[] { "ItemText" }, new int[] { ResourceHelper.getInstance(context).getId("gridview_item") });

		cityGrid.setAdapter(simpleAdapter);
		// Color 0 is fully transparent, so tapped cells show no selection highlight.
		cityGrid.setSelector(new ColorDrawable(0));
		
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (cities != null) {
					// Grid positions match list indexes because the adapter rows were built in
					// list order.
					CityListModel city = cities.get(position);
					listener.onCityClick(city);
				}
			}
		});
	}
	
	public View getGrid() {
		return cityGrid;
	}
	
	public void setCityClickListener(CityClickListener listener) {
		this.listener = listener;
	}
	
	public static interface CityClickListener {
		public void onCityClick(CityListModel city);
	}
	
	
}
