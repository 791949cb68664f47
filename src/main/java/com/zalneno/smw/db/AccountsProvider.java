/*
 * Content provider over the accounts database that maps content URIs onto the accounts, citylist,
 * messages, message_threads and scity_notes tables. A static UriMatcher turns each URI into a
 * numeric code, and getTableName maps that code to a table. The query, insert, update and delete
 * methods then add per-code filters, limits and sort orders taken from the path. Inserting a
 * message first makes sure a thread row exists for its peer, and query cursors watch their URI for
 * changes.
 */
package com.zalneno.smw.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.db.DatabaseContract.ProviderContract;
import com.zalneno.smw.db.contracts.MessageThreadColumns;

public class AccountsProvider extends BaseContentProvider {

	/**
	 * The codes group by table: 1000 to 1005 for accounts, 1006 to 1009 for citylist, 8001, 8002,
	 * 9008 and 9009 for message_threads, the other 9000s for messages, and 9101 for scity_notes.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"accounts", 1000);

		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"accounts/list", 1002);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "accounts/#",
				1003);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"accounts/uid/*", 1004);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"accounts/active", 1005);


		URI_MATCHER
				.addURI(ProviderContract.AUTHORITY, "citylist", 1006);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "citylist/list", 1007);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "citylist/code/*", 1009);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "citylist/*", 1008);

		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/thread_key/*", 9000);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"message_threads/list/#/#", 8001);
		// The path segments hold the peer, then an offset and a count that go into the LIMIT
		// clause unchanged.
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/list/*/#/#", 9001);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/unreadlist/*", 9002);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/get_unread_new_message", 9003);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/thread_unread/*", 9007);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/single_message_to_read/*", 9011);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/update_message_table/*", 9012);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/allreadlist", 9013);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"messages/thread_reply/*", 9010);
		URI_MATCHER
				.addURI(ProviderContract.AUTHORITY, "messages",
						9014);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"message_threads/all_thread_unread", 8002);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY,
				"message_threads/singlethread/*", 9008);
		URI_MATCHER.addURI(ProviderContract.AUTHORITY, "message_threads/jid/*", 9009);

		URI_MATCHER
				.addURI(ProviderContract.AUTHORITY, "scity_notes", 9101);
	}

	@Override
	public boolean onCreate() {
		Log.d("AccountsProvider", "account provider -- onCreate()");
		return true;
	}

	/**
	 * Returns null for a null or unmatched URI.
	 */
	private String getTableName(Uri uri) {
		if (uri == null)
			return null;
		int match = URI_MATCHER.match(uri);

		switch (match) {
		case 1000:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
			return "accounts";
		case 1006:
		case 1007:
		case 1008:
		case 1009:
			return "citylist";
		case 8001:
		case 8002:
			return "message_threads";
		case 9000:
		case 9001:
		case 9002:
		case 9003:
		case 9007:
		case 9010:
		case 9011:
		case 9012:
		case 9013:
		case 9014:
			return "messages";
		case 9008:
		case 9009:
			return "message_threads";
		case 9101:
			return "scity_notes";
		default:
			break;
		}

		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Returns null when the open helper cannot be set up, before any table lookup.
		if (!initHelper()) {
			return null;
		}

		String tableName = getTableName(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(tableName);

		// set query parameters
		SQLiteDatabase db = this.openHelper.getReadableDatabase();
		String limitStr = null;
		int matchId = URI_MATCHER.match(uri);
		switch (matchId) {
		case 1003:
		case 1004:
			// The last path segment is added to the selection arguments, and the selection is
			// extended with the userid column, so the caller's own selection still applies.
			selectionArgs = concatArgs(selectionArgs,
					new String[] { uri.getLastPathSegment() });
			selection = appendSelection(selection, "userid");
			break;
		case 1005:
			queryBuilder.appendWhere("isactive=1");
			break;
		case 1007:
			sortOrder = "city_name_key COLLATE LOCALIZED";
			break;
		case 1008:
			// The segment is escaped and quoted, so it acts as a LIKE pattern; wildcards apply
			// only if the caller puts them into the segment.
			queryBuilder.appendWhere("city_name LIKE ");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		case 1009:
			selectionArgs = concatArgs(selectionArgs,
					new String[] { uri.getLastPathSegment() });
			selection = appendSelection(selection,
					"city_code");
			break;
		case 9001:
			selectionArgs = concatArgs(selectionArgs, new String[] { uri
					.getPathSegments().get(2) });
			selection = appendSelection(selection, "peer");
			// Segments 3 and 4 become "offset,count", so messages/list/p1/20/10 gives "20,10":
			// skip 20 rows and return 10.
			limitStr = uri.getPathSegments().get(3) + ","
					+ uri.getPathSegments().get(4);
			sortOrder = "createTime DESC";
			break;
		case 9002:
			// Unread messages from one peer, newest first; the peer is escaped before it is added.
			queryBuilder.appendWhere("peer = ");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			queryBuilder.appendWhere(" AND is_read=0");
			sortOrder = "createTime DESC";
			break;
		case 9003:
			// Unread popup messages of msgType 1 whose createTime lies within the last seven days,
			// measured as a Julian day difference.
			queryBuilder
					.appendWhere("JulianDay("
							+ "date('now')) -"
							+ "JulianDay(datetime(createTime)) <=7 AND is_read=0 AND msgType = 1 AND popup = '1'");
			sortOrder = "createTime DESC";
			break;
		case 9012:
			selectionArgs = concatArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			selection = appendSelection(selection, "id");
			break;
		case 9013:
			queryBuilder.appendWhere("is_read=1");
			break;
		case 9008:
			String peer = uri.getLastPathSegment();
			selectionArgs = concatArgs(selectionArgs, new String[] { peer });
			selection = appendSelection(selection, "peer");
			break;
		case 8001:
			// Unlike 9001, the first number is a page index, which buildLimit scales by the count.
			limitStr = getLimitFromPath(uri, 2, 3);
			sortOrder = "lm_create_time DESC";
			break;
		}

		Cursor returnCursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder, limitStr);

		if (returnCursor != null) {
			// Ties the cursor to the request URI, so that change notifications on it reach the
			// cursor's observers.
			returnCursor.setNotificationUri(getContext().getContentResolver(),
					uri);
		}

		return returnCursor;
	}

	private String getLimitFromPath(Uri uri, int offsetIndex, int countIndex) {
		String offsetStr = uri.getPathSegments().get(offsetIndex);
		// UriMatcher's # accepts only digits, but a number too large for int still makes
		// Integer.valueOf throw.
		int offset = Integer.valueOf(offsetStr).intValue();
		String countStr = uri.getPathSegments().get(countIndex);
		int count = Integer.valueOf(countStr).intValue();
		return buildLimit(offset, count);
	}

	private String buildLimit(int offset, int count) {
		// Treats offset as a page number, so offset 2 with count 10 gives "20,10"; a count of 0 or
		// less gives null, meaning no limit.
		return count > 0 ? "" + offset * count + "," + count : null;
	}

	@Override
	protected int deleteInternal(Uri uri, String selection,
			String[] selectionArgs) {
		String tableName = getTableName(uri);

		// Only 9009 adds a filter, on the peer taken from the path; every other code deletes with
		// the caller's selection alone.
		int matchID = URI_MATCHER.match(uri);

		switch (matchID) {
		case 9009:
			String peer = uri.getLastPathSegment();
			selection = appendSelection(selection, "peer");
			selectionArgs = concatArgs(selectionArgs, new String[] { peer });
		}

		int rowsAffected = database.delete(tableName, selection, selectionArgs);

		// The URI is recorded as changed only when rows were actually removed.
		if (rowsAffected > 0)
			addChangedUri(uri);

		return rowsAffected;
	}

	@Override
	protected int updateInternal(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		// Null values return 0 rows without touching the database.
		if (values == null) {
			Log.w("AccountsProvider", "Nothing to be updated.");
			return 0;
		}

		String tableName = getTableName(uri);

		int matchID = URI_MATCHER.match(uri);

		switch (matchID) {
		case 1003:
			String id = uri.getLastPathSegment();
			selection = appendSelection(selection, "userid");
			selectionArgs = concatArgs(selectionArgs, new String[] { id });
			break;
		// Here the segment is matched against city_code, while query treats the same URI shape as
		// a city_name pattern.
		case 1008:
			String cityCode = uri.getLastPathSegment();
			selection = appendSelection(selection,
					"city_code");
			selectionArgs = concatArgs(selectionArgs, new String[] { cityCode });
			break;
		case 9007:
			// mark message as read
			selection = appendSelection(selection,
					"is_read");
			String thread_key = uri.getLastPathSegment();
			selection = appendSelection(selection,
					"peer");
			// The argument order follows the append order, is_read first and then peer, so "0"
			// comes before the thread key; only unread rows of that peer are updated.
			selectionArgs = concatArgs(selectionArgs, new String[] { "0", thread_key });
			break;
		case 9010:
			String last_message_id = uri.getLastPathSegment();
			selection = appendSelection(selection,
					"_id");
			selectionArgs = concatArgs(selectionArgs, new String[] { last_message_id });
			break;
		case 9011:
			// mark current message as read
			selection = appendSelection(selection,
					"is_read");
			String _id = uri.getLastPathSegment();
			selection = appendSelection(selection,
					"id");
			// Same pattern, keyed by the message id column: the row is updated only while its
			// is_read is 0.
			selectionArgs = concatArgs(selectionArgs, new String[] { "0", _id });
			break;
		// In an update, the last segment filters on peer, whereas query with this code filters on
		// id.
		case 9012:
			selection = appendSelection(selection,
					"peer");
			selectionArgs = concatArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}

		int rows = database.update(tableName, values, selection, selectionArgs);

		if (rows > 0)
			addChangedUri(uri);

		return rows;
	}

	@Override
	protected Uri insertInternal(Uri uri, ContentValues values) {
		// Without values nothing is inserted and null is returned.
		if (values == null) {
			Log.w("AccountsProvider", "Nothing to be inserted.");
			return null;
		}

		Uri resultUri = null;

		String tableName = getTableName(uri);

		int matchId = URI_MATCHER.match(uri);

		switch (matchId) {
		case 9000:
			// A message insert needs its thread; if the thread cannot be found or created,
			// tableName is cleared, the insert below is skipped and null is returned.
			if (!ensureMessageThread(uri.getLastPathSegment(), values)) {
				Log.w("AccountsProvider",
						"Insert message failed, because message table can not be created.");
				tableName = null;
			}
			break;
		}

		if (!TextUtils.isEmpty(tableName)) {
			long _ID = database.insert(tableName, null, values);

			// insert returns -1 on failure; only a positive row id yields a result URI, for
			// example id 42 appended as .../42.
			if (_ID > 0) {
				resultUri = ContentUris.withAppendedId(uri, _ID);
				addChangedUri(resultUri);
			}
		}

		return resultUri;
	}

	/**
	 * Synchronized on the provider, so two message inserts for a new peer on this instance cannot
	 * both find no thread and create two rows.
	 */
	private synchronized boolean ensureMessageThread(String peer,
			ContentValues values) {
		if (TextUtils.isEmpty(peer)) {
			Log.w("AccountsProvider",
					"Can not create a new message thread for empty peer.");
			return false;
		}

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		String selection = "(peer=?)";
		String[] selectionArgs = { peer };
		queryBuilder.setTables("message_threads");
		Cursor c;
		try {
			// A failed lookup counts as failure, which blocks the message insert.
			c = queryBuilder.query(database, null, selection,
					selectionArgs, null, null, null, null);
		} catch (Exception e) {
			Log.w("AccountsProvider", "Check if thread exist failed. ");
			return false;
		}

		// A null cursor skips creation and still reports success.
		if (c != null) {
			boolean result = c.moveToFirst();
			c.close();

			if (!result) {
				ContentValues newValues = new ContentValues();
				newValues.put("peer", peer);
				newValues.put("unread_count", 0);
				// Peers with one of four fixed prefixes get a fixed thread name, and only the
				// first prefix is pinned with is_top 1; any other peer is named from the message's
				// title value.
				if (peer.startsWith("88888888")) {
					newValues.put("thread_name",
							AppConfig.notificationTitle);
					newValues.put("is_top", 1);
				} else if (peer.startsWith("99999999")) {
					newValues
							.put("thread_name", "回复我的");
					newValues.put("is_top", 0);
				} else if (peer.startsWith("77777777")) {
					newValues
							.put("thread_name", "资讯推送");
					newValues.put("is_top", 0);
				} else if (peer.startsWith("66666666")) {
					newValues
							.put("thread_name", "预警");
					newValues.put("is_top", 0);
				} else {
					newValues.put("thread_name",
							values.getAsString("title"));
				}

				try {
					long _ID = database.insert("message_threads",
							null, newValues);
					if (_ID > 0) {
						// Records the new thread under the thread table's URI rather than the
						// message URI being inserted.
						addChangedUri(ContentUris.withAppendedId(
								MessageThreadColumns.CONTENT_URI, _ID));
					}
				} catch (Exception e) {
					Log.w("AccountsProvider", "Insert new message thread failed. ");
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	protected SQLiteOpenHelper createOpenHelper() {
		// All tables go through the helper returned by AccountsDBHelper.getInstance.
		return AccountsDBHelper.getInstance(getContext());
	}

}
