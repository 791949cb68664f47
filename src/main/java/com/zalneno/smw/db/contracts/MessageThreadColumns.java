/*
 * Contract for the message threads table: its content URI sits under the shared provider
 * authority, with the BaseColumns id names.
 */
package com.zalneno.smw.db.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MessageThreadColumns extends BaseColumns, DbContract {
	/**
	 * The uri for message groups 
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "message_threads");
}
