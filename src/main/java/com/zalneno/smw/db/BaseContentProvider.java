/*
 * Abstract ContentProvider base that runs the subclass's insertInternal, updateInternal and
 * deleteInternal hooks inside SQLite transactions, records whether any row changed, then sends
 * change notifications for the URIs subclasses register through addChangedUri. applyBatch opens
 * one transaction and sets a per-thread batch flag, so the single-row methods it calls back into
 * skip their own transactions and notifications. The hasChanges flag and the changedUris set are
 * shared by all calls and are reset by notifyChanges. Subclasses supply createOpenHelper and the
 * three hooks.
 */
package com.zalneno.smw.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseContentProvider extends ContentProvider
		implements
			SQLiteTransactionListener {

	protected SQLiteOpenHelper openHelper;
	protected SQLiteDatabase database;
	/**
	 * Set when an insert returns a row URI or an update or delete reports a count above zero;
	 * cleared only by notifyChanges.
	 */
	private volatile boolean hasChanges;
	/**
	 * True for a thread only while applyBatch is running operations on it; before any batch the
	 * value is null.
	 */
	private final ThreadLocal<Boolean> batchMode = new ThreadLocal<Boolean>();
	/**
	 * Created lazily by addChangedUri and emptied after every notifyUris call, whether or not
	 * notifications were sent.
	 */
	protected volatile Set<Uri> changedUris;

	protected abstract Uri insertInternal(Uri uri, ContentValues values);

	protected abstract int updateInternal(Uri uri, ContentValues values,
			String selection, String[] selectionArgs);

	protected abstract int deleteInternal(Uri uri, String selection,
			String[] selectionArgs);

	/**
	 * Builds a new helper on every call; a null helper makes the public methods return null or 0
	 * without opening the database.
	 */
	protected boolean initHelper() {
		openHelper = createOpenHelper();
		return openHelper != null;
	}

	protected abstract SQLiteOpenHelper createOpenHelper();

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!initHelper()) {
			return null;
		}
		Uri rowUri = null;
		// Outside a batch each insert gets its own transaction and notifies after it ends; inside
		// applyBatch the outer transaction is already open, so only the hook runs and notification
		// waits for the batch.
		if (!isInBatch()) {
			database = openHelper.getWritableDatabase();
			database.beginTransactionWithListener(this);
			try {
				rowUri = insertInternal(uri, values);
				if (rowUri != null) {
					hasChanges = true;
				}
				// Reached only if the hook does not throw; otherwise endTransaction rolls back and
				// the exception skips notifyChanges.
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			notifyChanges();
		} else {
			rowUri = insertInternal(uri, values);
			if (rowUri != null) {
				hasChanges = true;
			}
		}
		return rowUri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (!initHelper())
			return 0;
		// The count returned is the array length, so three values give 3 even when some hook calls
		// return null.
		int numValues = values.length;
		database = openHelper.getWritableDatabase();
		database.beginTransactionWithListener(this);
		try {
			for (int i = 0; i < numValues; i++) {
				Uri result = insertInternal(uri, values[i]);
				if (result != null) {
					hasChanges = true;
				}
				// Lets threads waiting on the database run between rows; the rows done so far are
				// committed before the transaction resumes.
				database.yieldIfContendedSafely();
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		notifyChanges();
		return numValues;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (!initHelper())
			return 0;
		int result = 0;
		if (!isInBatch()) {
			database = openHelper.getWritableDatabase();
			database.beginTransactionWithListener(this);
			try {
				result = updateInternal(uri, values, selection, selectionArgs);
				if (result > 0) {
					hasChanges = true;
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			notifyChanges();
		} else {
			result = updateInternal(uri, values, selection, selectionArgs);
			if (result > 0) {
				hasChanges = true;
			}
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!initHelper())
			return 0;
		int result = 0;
		if (!isInBatch()) {
			database = openHelper.getWritableDatabase();
			database.beginTransactionWithListener(this);
			try {
				result = deleteInternal(uri, selection, selectionArgs);
				if (result > 0) {
					hasChanges = true;
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			notifyChanges();
		} else {
			result = deleteInternal(uri, selection, selectionArgs);
			if (result > 0) {
				hasChanges = true;
			}
		}
		return result;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		if (!initHelper())
			return null;
		ContentProviderResult[] results = null;
		database = openHelper.getWritableDatabase();
		database.beginTransactionWithListener(this);
		try {
			// Operations call back into this provider's insert, update and delete, which then see
			// isInBatch as true; passing results lets later operations use earlier results.
			batchMode.set(true);
			results = new ContentProviderResult[operations.size()];
			int i = 0;
			for (ContentProviderOperation operation : operations) {
				results[i] = operation.apply(this, results, i);
				i++;
			}
			database.setTransactionSuccessful();
		} finally {
			// Runs in finally, so the flag is cleared and collected URIs are flushed even when an
			// operation throws.
			batchMode.set(false);
			database.endTransaction();
			notifyChanges();
		}
		return results;

	}

	/**
	 * Passes the flag on and resets it; with no changes the collected URIs are still discarded.
	 */
	protected void notifyChanges() {
		if (hasChanges) {
			hasChanges = false;
			notifyUris(true);
		} else {
			notifyUris(false);
		}
	}

	protected void notifyUris(boolean hasChanges) {
		if (changedUris == null)
			return;
		synchronized (changedUris) {
			final ContentResolver resolver = getContext().getContentResolver();
			for (Uri uri : changedUris) {
				if (hasChanges)
					resolver.notifyChange(uri, null);
			}
			changedUris.clear();
		}
	}

	/**
	 * Locking on this makes only one thread create the set; adds then lock on the set, as
	 * notifyUris does.
	 */
	protected void addChangedUri(Uri uri) {
		synchronized (this) {
			if (changedUris == null) {
				changedUris = new HashSet<Uri>();
			}
		}
		synchronized (changedUris) {
			changedUris.add(uri);
		}
	}

	private boolean isInBatch() {
		return (batchMode.get() == null) ? false : batchMode.get();
	}

	/**
	 * With selection "a=1" and key "_id" the result is "a=1 AND (_id=?)"; an empty key returns
	 * null and drops the existing selection.
	 */
	protected String appendSelection(String selection, String key) {
		if (TextUtils.isEmpty(key))
			return null;
		if (selection == null || "".equals(selection)) {
			return "(" + key + "=?)";
		} else {
			return selection + " AND (" + key + "=?)";
		}
	}

	/**
	 * Appends the second array after the first, so {"x"} and {"5"} give {"x","5"}, matching the
	 * placeholder order from appendSelection; if either is null the other is returned.
	 */
	protected String[] concatArgs(String[] selectionArgs, String[] islots) {
		if (selectionArgs == null || islots == null) {
			if (islots != null) {
				return islots;
			} else {
				return (selectionArgs != null) ? selectionArgs : null;
			}
		}

		int size1 = selectionArgs.length;
		int size2 = islots.length;
		String[] newSelectionArgs = new String[size1 + size2];
		if (size1 > 0)
			System.arraycopy(selectionArgs, 0, newSelectionArgs, 0, size1);
		if (size2 > 0)
			System.arraycopy(islots, 0, newSelectionArgs, size1, size2);
		return newSelectionArgs;
	}

	/**
	 * Empty callbacks; each transaction above is begun with this provider as its listener.
	 */
	@Override
	public void onCommit() {
	}

	@Override
	public void onRollback() {
	}

	@Override
	public void onBegin() {
	}

}
