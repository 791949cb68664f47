/*
 * Base SQLite helper that leaves table creation and per-version migration to subclasses and tracks
 * the aliases of attached database files. onCreate calls createTables, and onUpgrade walks each
 * version step through four hooks in a fixed order. attachDatabase records the alias it used, so
 * detachDatabase can later detach by file name.
 */
package com.zalneno.smw.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.utils.FileUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseOpenDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "BaseOpenDbHelper";
	protected Context mContext;
	private final Map<String, String> mAttachedLabels = new HashMap<String, String>();

	public BaseOpenDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The application context is used for both the helper and mContext, so the helper never
		// holds an Activity.
		super(context.getApplicationContext(), name, factory, version);
		mContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Create database ...");

		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrade database ...");

		// Versions are applied one at a time: upgrading from 3 to 5 runs backup, update, copy and
		// delete for version 4, then all four again for version 5.
		for (int v = oldVersion + 1; v <= newVersion; v++) {
			backupOldData(db, v);
			updateDatabase(db, v);
			copyOldData(db, v);
			deleteOldData(db, v);
		}
	}

	protected boolean attachDatabase(SQLiteDatabase db, String dbName,
			String label) {
		boolean result = false;
		if (db != null && !TextUtils.isEmpty(dbName)
				&& !TextUtils.isEmpty(label)) {
			try {
				// The resolved file path is single-quoted in the SQL, while the label is inserted
				// exactly as written.
				db.execSQL("ATTACH DATABASE '" + FileUtil.getDatabasePath(mContext, dbName)
						+ "' AS " + label + ";");
				mAttachedLabels.put(dbName, label);
				result = true;
			} catch (SQLException e) {
				Log.w(TAG, "Attach database failed.");
			}
		} else {
			Log.w(TAG, "Attach database failed.");
		}
		return result;
	}

	protected boolean detachDatabase(SQLiteDatabase db, String dbName) {
		boolean result = false;
		if (db != null && !TextUtils.isEmpty(dbName)) {
			try {
				// Falls back to dbName as the alias when the file was not attached through
				// attachDatabase.
				String label = mAttachedLabels.containsKey(dbName)
						? mAttachedLabels.get(dbName) : dbName;
				db.execSQL("DETACH DATABASE " + label + ";");
				mAttachedLabels.remove(dbName);
				result = true;
			} catch (SQLException e) {
				Log.w(TAG, "Attach database failed.");
			}
		} else {
			Log.w(TAG, "Detach database failed.");
		}
		return result;
	}

	protected abstract void createTables(SQLiteDatabase db);

	protected abstract void updateDatabase(SQLiteDatabase db, int version);

	protected abstract void backupOldData(SQLiteDatabase db, int version);

	protected abstract void copyOldData(SQLiteDatabase db, int version);

	protected abstract void deleteOldData(SQLiteDatabase db, int version);
}
