/*
 * Base for content-provider adapters. Subclasses must set the context and resolver before any
 * call. query opens a cursor, and the caller must close it. The nested DataAdapter moves single
 * column values between rows and ContentValues.
 */
package com.zalneno.smw.dbadapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneno.smw.utils.UtcDateFormatter;

public class BaseDbAdapter {
	
	protected Context context;
	protected ContentResolver resolver;
	
	protected DataAdapter dataAdapter = new DataAdapter();
	protected UtcDateFormatter helper = new UtcDateFormatter();
	
	/**
	 * Queries every column with no selection or sort order. A null URI gives null, and so does any
	 * exception from the resolver, so callers need to check only for null.
	 */
	protected Cursor query(Uri url) {
		if (url == null) {
			return null;
		}
		
		Cursor cursor = null;
		try {
			cursor = resolver.query(url, null, null, null, null);
		} catch (Exception e){
			cursor = null;
		}
		return cursor;
	}
	
	/**
	 * Reads and writes column values of content provider rows.
	 */
	static class DataAdapter {
	    protected void putIfNotEmpty(ContentValues cv, String key, String value) {
	    	if (value == null || TextUtils.isEmpty(value)) {
	    		return;
	    	}
	    	cv.put(key, value);
	    }
	    
	    /**
	     * Looks the column up by name. When the column is absent, it returns the type's default:
	     * null for DT_STRING, 0 for DT_INT, 0L for DT_LONG and 0.0F for DT_FLOAT. Callers cast the
	     * result, so the DataType must match the cast.
	     */
	    protected Object getValue(Cursor cursor, String columnName, DataType dataType) {
	    	int index = cursor.getColumnIndex(columnName);
	    	if (-1 != index) {
	    		switch (dataType) {
	    		case DT_STRING:
	    			return cursor.getString(index);
	    		case DT_INT:
	    			return cursor.getInt(index);
	    		case DT_LONG:
	    			return cursor.getLong(index);
	    		case DT_FLOAT:
	    			return cursor.getFloat(index);
	    		}
	    	}
	    	else {
	    		switch (dataType) {
	    		case DT_STRING:
	    			return null;
	    		case DT_INT:
	    			return 0;
	    		case DT_LONG:
	    			return 0L;
	    		case DT_FLOAT:
	    			return 0.0F;
	    		}
	    	}
	    	return null;
	    }
	    
	    protected enum DataType {
	    	DT_STRING,
	    	DT_LONG,
	    	DT_INT,
	    	DT_FLOAT,
	    }
	    
	}
}
