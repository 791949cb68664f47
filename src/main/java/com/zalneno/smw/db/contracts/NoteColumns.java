/*
 * Contract for the notes table: its content URI sits under the shared provider authority, with the
 * BaseColumns id names.
 */
package com.zalneno.smw.db.contracts;

import android.net.Uri;
import android.provider.BaseColumns;

public interface NoteColumns extends BaseColumns, DbContract {
	/**
	 * The uri for notes
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "scity_notes");
}
