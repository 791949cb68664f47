/*
 * Manages a local SQLite database through SQLiteOpenHelper. The first open creates the
 * file_down_log table, and readstr can run further SQL lines from a reader. The version is 1 and
 * onUpgrade is empty, so raising the version changes no schema.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

public class DBUtil extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "smwupdate.db";
	private static final int DATABASE_VERSION = 1;
	private Context context;

	public DBUtil(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = ctx;
	}
	
	/**
	 * Opens a named asset. On an IOException it prints the stack trace and returns null, so
	 * callers must check for null.
	 */
	private InputStream getAssetFile(String name, Context context) {
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(name);
			return is;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps this statement from failing when the table is already there.
		String sql="CREATE TABLE IF NOT EXISTS file_down_log (id integer primary key autoincrement, down_path varchar(100), thread_id INTEGER, down_length INTEGER)";
		db.execSQL(sql);		
	}
	
	/**
	 * Runs one SQL statement per line. It stops at an empty line or at end of stream; a failing
	 * statement or a read error is thrown to the caller.
	 */
	public void readstr(BufferedReader bf, SQLiteDatabase sdb) {
		String line;
		try {
			while ((line = bf.readLine()) != null && line.length() != 0) {
				sdb.execSQL(line);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Both openers delegate to SQLiteOpenHelper, which creates the database and runs onCreate the
	 * first time either one is called.
	 */
	public SQLiteDatabase openReadDB() {
		return this.getReadableDatabase();
	}
	
	public SQLiteDatabase openWriteDB(){
		return this.getWritableDatabase();
	}

}
