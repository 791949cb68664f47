/*
 * Reads and writes city list rows through the content provider as CityListModel objects.
 * saveCityList first reads all existing rows to collect their city codes. buildBatchOperations
 * then turns each incoming model into an update, when its code already exists, or an insert. The
 * whole batch goes to applyBatch in one call. The readers query by id, by code or for the full
 * list, then map columns back through DataAdapter. Missing columns come back as nulls or zeros.
 */
package com.zalneno.smw.dbadapter;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zalneno.smw.db.contracts.CityListColumns;
import com.zalneno.smw.model.CityListModel;

import java.util.ArrayList;
import java.util.List;

public class CityListDbAdapter extends BaseDbAdapter {

	private static final String TAG = "CityListDbAdapter";

	private static CityListDbAdapter instance = null;
	/**
	 * One instance is shared by every caller. Each call rebinds it to the application context and
	 * that context's resolver, so a caller passing an Activity does not keep that Activity alive.
	 */
	public static synchronized CityListDbAdapter getInstance(Context context) {
		if (null == instance) {
			instance = new CityListDbAdapter();
		}
		instance.context = context.getApplicationContext();
		instance.resolver = instance.context.getContentResolver();
		return instance;
	}
	
	public void deleteAll() {
		resolver.delete(CityListColumns.CONTENT_URI, null, null);
	}
	
	/**
	 * Takes cityCodes, the codes already stored, and consumes it. Each match becomes an update and
	 * is removed from the list, so a second model with the same code is inserted. Example: stored
	 * A,B and incoming A,C,A give update A, insert C, insert A. A null cityList gives null.
	 */
	private List<ContentProviderOperation> buildBatchOperations(
			final List<String> cityCodes, final List<CityListModel> cityList) {
		if (cityList == null) {
			return null;
		}
		ArrayList<ContentProviderOperation> operationList = 
			new ArrayList<ContentProviderOperation>();
	    Uri rawContactUri = CityListColumns.CONTENT_URI;
		for (CityListModel model : cityList) {
	    	ContentProviderOperation operation;
	    	
	    	if (null != cityCodes && cityCodes.contains(model.getCityCode())) {
	    		ContentValues cv = toContentValues(model);
	    		operation = ContentProviderOperation
	    				.newUpdate(Uri.withAppendedPath(CityListColumns.CONTENT_URI, model.getCityCode()))
	    				.withValues(cv)
	    				.build();
	    		// Removing the code means a later duplicate in cityList no longer matches.
	    		cityCodes.remove(model.getCityCode());
	    	}
	    	else {
	    		ContentValues cv = toContentValues(model);
	    		operation = ContentProviderOperation
	    				.newInsert(rawContactUri)
	    				.withValues(cv)
	    				.build();
	    	}
	    	
	    	operationList.add(operation);
		}
		
		return operationList;
	}
	
	/**
	 * Nothing happens for a null or empty list. RemoteException and OperationApplicationException
	 * are logged and swallowed, so the caller cannot tell whether the batch was applied.
	 */
	public void saveCityList(List<CityListModel> cityList) {
		if (cityList == null || cityList.size() == 0) {
			Log.d(TAG, "No question's information need to be saved.");
			return;
		}
		
		// getCityList returns null when there are no rows or the query fails. Either case leaves
		// cityCodes empty, so every model is inserted.
		List<CityListModel> cityListInDb = getCityList();
		List<String> cityCodes = new ArrayList<String>();
		if (null != cityListInDb) {
			for (CityListModel model : cityListInDb) {
				cityCodes.add(model.getCityCode());
			}
		}
		
		// Apply all batched city list updates and inserts.
		ArrayList<ContentProviderOperation> operationList = 
			(ArrayList<ContentProviderOperation>) buildBatchOperations(cityCodes, cityList);
		try {
			// Use the content resolver to apply the operations.
			resolver.applyBatch(CityListColumns.AUTHORITY, operationList);
		} catch (RemoteException e) {
			Log.w(TAG, "Refresh friend's information failed: " + e);
		} catch (OperationApplicationException e) {
			Log.w(TAG, "Refresh friend's information failed: " + e);
		}	
	}
	
	/**
	 * Looks up one row by the path segment after the content URI. Returns null if the query fails
	 * or returns no rows, and reads only the first row.
	 */
	public CityListModel getCityById(String cityId) {
		Uri url = Uri.withAppendedPath(CityListColumns.CONTENT_URI, cityId);
		Cursor cursor = query(url);
		CityListModel city = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				city = cursorToCity(cursor);
			}
			cursor.close();
		}
		return city;
	}
	
	/**
	 * Looks up by the "code/" path. Despite the parameter name, the value is placed after that
	 * segment. Returns null when nothing matches.
	 */
	public CityListModel getCityByCode(String cityId) {
		Uri url = Uri.withAppendedPath(CityListColumns.CONTENT_URI, 
				"code/" + cityId);
		Cursor cursor = query(url);
		CityListModel city = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				city = cursorToCity(cursor);
			}
			cursor.close();
		}
		return city;
	}
	
	/**
	 * Returns null, not an empty list, when the query fails or returns no rows. Callers must
	 * handle both outcomes.
	 */
	public List<CityListModel> getCityList() {
		Uri url = Uri.withAppendedPath(CityListColumns.CONTENT_URI, 
				"list");
		List<CityListModel> cityList = null;
		Cursor cursor = query(url);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				cityList = cursorToCityList(cursor);
			}
			cursor.close();
		}
		return cityList;
	}
	
	/**
	 * Null and empty strings are left out, so on an update those columns keep their stored values.
	 * level is always written, because it is not a string.
	 */
	private ContentValues toContentValues(final CityListModel cm) {
		ContentValues values = new ContentValues();
		dataAdapter.putIfNotEmpty(values, "city_code", cm.getCityCode());
		dataAdapter.putIfNotEmpty(values, "city_name", cm.getCityName());
		dataAdapter.putIfNotEmpty(values, "app_id", cm.getAppID());
		dataAdapter.putIfNotEmpty(values, "app_key", cm.getAppKey());
		dataAdapter.putIfNotEmpty(values, "city_name_key", cm.getCityNameKey());
		dataAdapter.putIfNotEmpty(values, "service_tel", cm.getServiceTel());
		dataAdapter.putIfNotEmpty(values, "open_state", cm.getOpenState());
		values.put("level", cm.getLevel());
		return values;
	}
	
	/**
	 * Columns missing from the cursor fall back to the DataAdapter defaults, for example a level
	 * of 0.
	 */
	private CityListModel cursorToCity(Cursor cursor) {
		if (cursor == null) {
			Log.e(TAG, "cursor is null in convertToCityList");
			return null;
		}
		CityListModel cm = new CityListModel();
		cm.setCityCode((String) dataAdapter.getValue(cursor, "city_code", 
				DataAdapter.DataType.DT_STRING));
		cm.setCityName((String) dataAdapter.getValue(cursor, "city_name", 
				DataAdapter.DataType.DT_STRING));
		cm.setAppID((String) dataAdapter.getValue(cursor, "app_id", 
				DataAdapter.DataType.DT_STRING));
		cm.setAppKey((String)dataAdapter.getValue(cursor, "app_key", 
				DataAdapter.DataType.DT_STRING));
		cm.setCityNameKey((String)dataAdapter.getValue(cursor, "city_name_key", 
				DataAdapter.DataType.DT_STRING));
		cm.setLevel((Integer) dataAdapter.getValue(cursor, "level", 
				DataAdapter.DataType.DT_INT));
		cm.setServiceTel((String)dataAdapter.getValue(cursor, "service_tel", 
				DataAdapter.DataType.DT_STRING));
		cm.setOpenState((String)dataAdapter.getValue(cursor, "open_state", 
				DataAdapter.DataType.DT_STRING));
		
		return cm;
	}
	
	/**
	 * Reads the current row before moving, so the cursor must already be on its first row.
	 * getCityList ensures this with moveToFirst.
	 */
	private List<CityListModel> cursorToCityList(Cursor cursor) {
		List<CityListModel> cityList = new ArrayList<CityListModel>();
		if (cursor != null) {
			do {
				CityListModel cm = cursorToCity(cursor);
				if (cm != null) {
					cityList.add(cm);
				}
			} while (cursor.moveToNext());
		}
		return cityList;
	}
}
