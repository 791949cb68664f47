package com.zalneno.stub;

import com.google.gson.JsonArray;

/** What the platform stand-in has stored, for the tests' assertions (a copy of one of its tables). */
public final class StoredRecords {

	private StoredRecords() {
	}

	public static synchronized JsonArray table(String name) {
		return PlatformServer.db.getAsJsonArray(name).deepCopy();
	}
}
