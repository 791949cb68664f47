/*
 * Holds the provider authority, taken from app configuration, and the base URIs that every table
 * contract extends to build its own content URI.
 */
package com.zalneno.smw.db.contracts;

import android.net.Uri;

import com.zalneno.smw.config.AppConfig;

public interface DbContract {
	/**
	 * Database authority
	 */
	public static final String AUTHORITY = AppConfig.accountDatabase;
	
	/**
	 * Each table URI is this prefix plus one path segment.
	 */
	public static final Uri AUTHORITY_URI = Uri.parse("content://"+AUTHORITY);
	public static final Uri RAW_QUERY_URI = Uri.withAppendedPath(AUTHORITY_URI, "raw_query");
}
