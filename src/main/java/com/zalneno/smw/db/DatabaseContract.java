package com.zalneno.smw.db;

import android.net.Uri;

import com.zalneno.smw.config.AppConfig;

interface DatabaseContract {
	interface ProviderContract {
		/**
		 * CONTENT_URI and the provider's URI matcher share this authority, so changing it here
		 * changes both.
		 */
		public static final String AUTHORITY = AppConfig.accountDatabase;
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY);
	}
}
