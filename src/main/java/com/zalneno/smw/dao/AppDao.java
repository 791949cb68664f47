package com.zalneno.smw.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneno.smw.model.AreaModel;
import com.zalneno.smw.utils.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the area tree (table "area": area_code, area_name, parentcode) from the app database.
 * Code 1 is the root above the top level.
 */
public class AppDao {

	private static AppDao instance;
	private DBUtil dbUtil;

	private AppDao(Context context) {
		dbUtil = new DBUtil(context.getApplicationContext());
	}

	public static synchronized AppDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppDao(context);
		}
		return instance;
	}

	/**
	 * Areas directly under parentCode, or null when it has none.
	 */
	public List<AreaModel> getChildAreas(int parentCode) {
		return queryAreas("SELECT area_code, area_name, parentcode FROM area WHERE parentcode = ? ORDER BY area_code",
				new String[] { String.valueOf(parentCode) });
	}

	/**
	 * The areas on the same level as areaCode (its parent's children), or null when the code is
	 * unknown.
	 */
	public List<AreaModel> getSiblingAreas(int areaCode) {
		return queryAreas("SELECT area_code, area_name, parentcode FROM area WHERE parentcode = "
				+ "(SELECT parentcode FROM area WHERE area_code = ?) ORDER BY area_code",
				new String[] { String.valueOf(areaCode) });
	}

	/**
	 * Full name of the area, from the top level down, e.g. province, city and district names
	 * joined. An unknown code gives "".
	 */
	public String getAreaName(int areaCode) {
		SQLiteDatabase db = dbUtil.openReadDB();
		StringBuilder name = new StringBuilder();
		int code = areaCode;
		while (code != 1) {
			Cursor cursor = db.rawQuery("SELECT area_name, parentcode FROM area WHERE area_code = ?",
					new String[] { String.valueOf(code) });
			try {
				if (!cursor.moveToFirst()) {
					break;
				}
				name.insert(0, cursor.getString(0));
				code = cursor.getInt(1);
			} finally {
				cursor.close();
			}
		}
		return name.toString();
	}

	private List<AreaModel> queryAreas(String sql, String[] args) {
		SQLiteDatabase db = dbUtil.openReadDB();
		Cursor cursor = db.rawQuery(sql, args);
		List<AreaModel> areas = null;
		try {
			while (cursor.moveToNext()) {
				if (areas == null) {
					areas = new ArrayList<AreaModel>();
				}
				AreaModel area = new AreaModel();
				area.setArea_code(cursor.getInt(0));
				area.setArea_name(cursor.getString(1));
				area.setParentcode(cursor.getInt(2));
				areas.add(area);
			}
		} finally {
			cursor.close();
		}
		return areas;
	}
}
