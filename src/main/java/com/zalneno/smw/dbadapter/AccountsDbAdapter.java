/*
 * Stores and reads account profiles, push messages grouped into threads, and note-style records,
 * all through one shared ContentResolver. getInstance creates the single shared object and sets
 * its resolver from a Context, so it must run with a non-null Context before the other methods;
 * the methods that check the resolver return null, zero or false until it is set.
 * insertOrUpdateProfile marks the written user as the only active profile, and getActiveProfile
 * reads that row back. Its user id then scopes message and thread queries through queryByUser,
 * tags saved notes, and decides whether getAllUnreadCount queries at all.
 */
package com.zalneno.smw.dbadapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.db.contracts.AccountColumns;
import com.zalneno.smw.db.contracts.MessageColumns;
import com.zalneno.smw.db.contracts.MessageThreadColumns;
import com.zalneno.smw.db.contracts.NoteColumns;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.MessageThreadModel;
import com.zalneno.smw.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsDbAdapter {

	private static final String TAG = "AccountsDbAdapter";

	/**
	 * Set by getInstance from the application context and replaced on every later call that passes
	 * a non-null Context.
	 */
	private ContentResolver resolver;
	/**
	 * Every profile read and write uses this URI; getActiveProfile appends the "active" segment to
	 * it.
	 */
	private Uri profileUri = AccountColumns.CONTENT_URI;


	/**
	 * Queries the given URI restricted to rows whose userId equals the active profile's user id,
	 * for example selection userId='42' for user "42". With no active profile, or a null or empty
	 * id, it runs unfiltered and returns every user's rows. Returns null for a null uri; the
	 * caller owns the cursor and must close it.
	 */
	protected Cursor queryByUser(final Uri uri) {
		Cursor cursor = null;
		if (uri == null) {
			return cursor;
		}
		// The empty default sends the length check below to the unfiltered branch when no profile
		// is active.
		String userId = "";
		UserModel user = getActiveProfile();
		if (user != null) {
			userId = user.getmUserid();
		}
		if (userId != null && userId.length() > 0) {
			String selection = "userId='" + userId + "'";
			cursor = resolver.query(uri, null, selection, null, null);
		} else {
			cursor = resolver.query(uri, null, null, null, null);
		}

		return cursor;
	}
	
	/**
	 * Lazily created single instance, guarded by the synchronized getInstance.
	 */
	private static AccountsDbAdapter instance;

	private AccountsDbAdapter() {
	}

	/**
	 * Uses the application context's resolver so the shared instance holds no reference to the
	 * caller's own Context. A null Context keeps whatever resolver an earlier call set, possibly
	 * none, and only logs an error.
	 */
	public static synchronized AccountsDbAdapter getInstance(Context context) {
		if (null == instance) {
			instance = new AccountsDbAdapter();
		}
		if (context != null) {
			instance.resolver = context.getApplicationContext()
					.getContentResolver();
		} else {
			Log.e(TAG, "profile db adapter context is null.");
		}

		return instance;
	}

	/**
	 * Matches on the userid column through a bound argument and parses only the first matching
	 * row. Returns null when no row matches, the resolver is unset or any exception is thrown; the
	 * finally block closes the cursor on every path.
	 */
	private UserModel getProfileByUserId(final String userId) {
		if (resolver == null) {
			return null;
		}

		Cursor cursor = null;
		UserModel profile = null;
		try {
			String[] selectionArgs = { userId };

			cursor = resolver.query(profileUri, null, "userid =? ",
					selectionArgs, null);

			if (cursor != null && cursor.moveToFirst()) {
				profile = parseProfile(cursor);
			}
		} catch (Exception e) {
			Log.e(TAG,
					"An error occured while executing method getProfileByUserId: ",
					e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return profile;
	}

	/**
	 * Order matters: clearActiveFlags zeroes isactive on every row first, and the flag is set on
	 * the model before it is converted, so the written row is the only one left with isactive 1. A
	 * lookup by user id then picks update or insert. A null user throws IllegalArgumentException.
	 */
	public void insertOrUpdateProfile(final Context context,
			final UserModel user) {
		if (user == null) {
			throw new IllegalArgumentException(
					"Method insertOrUpdateProfile: ProfileModel is null");
		}
        
		clearActiveFlags();
		user.setmIsActive(true);
		UserModel existedUser = getProfileByUserId(user.getmUserid());
		if (existedUser != null) {
			updateProfile(user);
		} else {
			insertProfile(user);
		}
	}

	/**
	 * Sets isactive to 1 or 0 on rows matching userid without clearing other rows, so passing true
	 * can leave more than one profile active. Returns true only if at least one row changed; false
	 * also when the resolver is unset. A null or empty id throws.
	 */
	public boolean updateUserStatus(final String userid, final boolean status) {
		if (TextUtils.isEmpty(userid)) {
			throw new IllegalArgumentException("No user status will be updated.");
		}
		
		String[] selectionArgs = {userid};
		ContentValues values = new ContentValues();
		values.put("isactive", (status ? 1:0));
	    int res = 0;
		if (resolver != null) {
			res = resolver.update(profileUri, values, "userid =? ", selectionArgs);
		}
	    
		return res>0;
	}
	
	private void insertProfile(final UserModel profile) {
		if (profile == null) {
			throw new IllegalArgumentException(
					"Method insertProfile: ProfileModel is null");
		}
		if (resolver != null) {
			resolver.insert(profileUri, toContentValues(profile));
		}
	}

	/**
	 * Overwrites every mapped column, isactive included, on rows matching the profile's userid and
	 * returns how many changed; 0 when the resolver is unset.
	 */
	private int updateProfile(final UserModel profile) {
		if (profile == null) {
			throw new IllegalArgumentException(
					"Method updateProfile:ProfileModel is null");
		}
		String[] selectionArgs = { profile.getmUserid() };
		if (resolver == null) {
			return 0;
		}
		return resolver.update(profileUri, toContentValues(profile),
				"userid =? ", selectionArgs);
	}

	/**
	 * A null selection applies the update to every profile row; returns the count changed.
	 */
	private int clearActiveFlags() {
		ContentValues values = new ContentValues();
		values.put("isactive", 0);
		if (resolver == null) {
			return 0;
		}
		return resolver.update(profileUri, values, null, null);
	}

	/**
	 * Reads the first row of the "active" sub-URI; which row that is is decided by the provider.
	 * Returns null when there is no row, no resolver or an exception, and always closes the
	 * cursor.
	 */
	public UserModel getActiveProfile() {
		UserModel profile = null;
		if (resolver == null) {
			return null;
		}

		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(profileUri, "active");
			cursor = resolver.query(uri, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				profile = parseProfile(cursor);
			}
		} catch (Exception e) {
			Log.e(TAG,
					"An error occurred whildexecuting method getActiveProfile",
					e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return profile;
	}

	/**
	 * Column names written here must match the ones parseProfile reads back. The active flag is
	 * stored as the integer 1 or 0.
	 */
	private ContentValues toContentValues(final UserModel profile) {
		if (profile == null) {
			Log.w(TAG, "Method setValues: ProfileModel is null");
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("provider", profile.getProvider());
		values.put("address", profile.getAddress());
		
		values.put("username", profile.getmUserName());
		values.put("password", profile.getmPassword());
		values.put("usersource", profile.getmUserSource());
		values.put("birthday", profile.getmBirthday());
		values.put("email", profile.getmEmail());
		values.put("emailisbound", profile.getmEmailisbound());
		values.put("headphotourl", profile.getmHeaderPhotoUrl());
		values.put("idcardcode", profile.getmIdCardCode());
		values.put("isfirstlogin", profile.getmIsfirstlogin());
		values.put("level", profile.getmLevel());
		values.put("login", profile.getmLogin());
		values.put("mobileisbound", profile.getmMobilesBound());
		values.put("mobilenum", profile.getmMobileNum());
		values.put("nickname", profile.getmNickname());
		values.put("sex", profile.getmSex());
		values.put("siteid", profile.getmSiteId());
		values.put("userid", profile.getmUserid());
		values.put("name", profile.getmName());
		values.put("role", profile.getmRole());
		
		values.put("isactive", profile.ismIsActive() ? 1 : 0);

		return values;
	}

	/**
	 * Reads the cursor's current row without moving it. isactive becomes true only for the exact
	 * value 1, and usersource is read as an int while the other fields are read as strings.
	 */
	private UserModel parseProfile(final Cursor cursor) {
		if (cursor == null) {
			Log.w(TAG, "Method parseToModel: Cursor is null");
			return null;
		}

		UserModel profile = new UserModel();
		profile.setProvider(cursor.getString(cursor
				.getColumnIndex("provider")));
		profile.setAddress(cursor.getString(cursor
				.getColumnIndex("address")));
		profile.setmUserName(cursor.getString(cursor
				.getColumnIndex("username")));
		profile.setmPassword(cursor.getString(cursor
				.getColumnIndex("password")));
		profile.setmUserSource(cursor.getInt(cursor
				.getColumnIndex("usersource")));
		profile.setmBirthday(cursor.getString(cursor
				.getColumnIndex("birthday")));
		profile.setmEmail(cursor.getString(cursor
				.getColumnIndex("email")));
		profile.setmEmailisbound(cursor.getString(cursor
				.getColumnIndex("emailisbound")));
		profile.setmHeaderPhotoUrl(cursor.getString(cursor
				.getColumnIndex("headphotourl")));
		profile.setmIdCardCode(cursor.getString(cursor
				.getColumnIndex("idcardcode")));
		profile.setmIsfirstlogin(cursor.getString(cursor
				.getColumnIndex("isfirstlogin")));
		profile.setmLevel(cursor.getString(cursor
				.getColumnIndex("level")));
		profile.setmLogin(cursor.getString(cursor
				.getColumnIndex("login")));
		profile.setmMobileNum(cursor.getString(cursor
				.getColumnIndex("mobilenum")));
		profile.setmMobilesBound(cursor.getString(cursor
				.getColumnIndex("mobileisbound")));
		profile.setmNickname(cursor.getString(cursor
				.getColumnIndex("nickname")));
		profile.setmSex(cursor.getString(cursor
				.getColumnIndex("sex")));
		profile.setmSiteId(cursor.getString(cursor
				.getColumnIndex("siteid")));
		profile.setmUserid(cursor.getString(cursor
				.getColumnIndex("userid")));
		profile.setmName(cursor.getString(cursor
				.getColumnIndex("name")));
		profile.setmRole(cursor.getString(cursor
				.getColumnIndex("role")));
		
		profile.setmIsActive(1 == cursor.getInt(cursor
				.getColumnIndex("isactive")));

		return profile;
	}

	/**
	 * Message types "1", "3", "4", "5" and "8", compared ignoring case, replace the peer with
	 * their prefix; for example type "3" with user id "u1" gives peer "99999999u1", and any other
	 * type keeps the message's own peer. getMsgType must not return null. The push id is stored in
	 * the "id" column, which cursorToMessage reads back into pushId.
	 */
	private ContentValues messageToValues(final MessageModel msg) {
		ContentValues values = new ContentValues();
		
		// Messages of types 1, 3/4, 5 and 8 are grouped into one thread per user,
		// keyed by a fixed prefix plus the user id.
		String msgType = msg.getMsgType();
		String peer = msg.getPeer();
		if (msgType.equalsIgnoreCase("1")) {
			peer = "88888888" + msg.getUserId();
		}else if (msgType.equalsIgnoreCase("3") || msgType.equalsIgnoreCase("4")) {
			peer = "99999999" + msg.getUserId();
		}else if (msgType.equalsIgnoreCase("5")) {
			peer = "77777777" + msg.getUserId();
		}else if (msgType.equalsIgnoreCase("8")) {
			peer = "66666666" + msg.getUserId();
		}
		
		values.put("peer", peer);
		values.put("id", msg.getPushId());
		values.put("title", msg.getTitle());
		values.put("msg", msg.getMsg());
		values.put("createTime", msg.getCreateTime());
		values.put("msgType", msg.getMsgType());
		values.put("msgSender", msg.getMsgSender());
		values.put("senderId", msg.getSenderId());
		values.put("url", msg.getUrl());
		values.put("icon", msg.getIcon());
		values.put("obligate", msg.getObligate());
		values.put("is_read", msg.getIsRead());
		values.put("is_replyed", msg.getIsReplyed());
		values.put("userId", msg.getUserId());
		values.put("popup", msg.getPopup());
		return values;
	}

	/**
	 * Computes the same peer as messageToValues so the thread_key path segment matches the stored
	 * peer column; the two mappings must change together. The row id is parsed from the last
	 * segment of the returned URI, so a URI ending in 57 returns 57. Returns -1 for a null message
	 * or a null insert result.
	 */
	public long saveMessage(final MessageModel msg) {
		if (msg == null) {
			Log.w(TAG, "Save message failed.");
			return -1;
		}

		String peer = msg.getPeer();
		String msgType = msg.getMsgType();

		if (msgType.equalsIgnoreCase("1")) {
			peer = "88888888" + msg.getUserId();
		}else if (msgType.equalsIgnoreCase("3") || msgType.equalsIgnoreCase("4")) {
			peer = "99999999" + msg.getUserId();
		}else if (msgType.equalsIgnoreCase("5")) {
			peer = "77777777" + msg.getUserId();
		}else if (msgType.equalsIgnoreCase("8")) {
			peer = "66666666" + msg.getUserId();
		}
		
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI,
				"thread_key/" + peer);

		ContentValues values = messageToValues(msg);
		if (values != null) {
			Uri newUri = resolver.insert(uri, values);
			if (newUri == null) {
				return -1;
			}
			return Long.valueOf(newUri.getLastPathSegment());
		}
		return -1;
	}

	/**
	 * Skips each message whose pushId equals that of a message in the active user's read list,
	 * then saves the rest and counts only saves returning a positive id. For example, three
	 * messages with one already read and two saved return 2. Stored but unread messages are not
	 * filtered here. A null or empty list returns 0.
	 */
	public int saveMessages(final List<MessageModel> msgs) {
		if (msgs == null || msgs.size() == 0) {
			return 0;
		}

		int affected = 0;
		// This list is replaced by the result of getAllReadMessages, which may be null; the null
		// check in the loop covers that case.
		List<MessageModel> readMsgs = new ArrayList<MessageModel>();
        
		readMsgs = getAllReadMessages();
    	
		for (MessageModel msg : msgs) {
			boolean isExist = false;
			if (readMsgs != null) {
				for (MessageModel model : readMsgs) {
					if (msg.getPushId().equals(model.getPushId())) {
						isExist = true;
						break;
					}
				}
			}
			
			if (!isExist) {
				long id = saveMessage(msg);
				affected += (id > 0) ? 1 : 0;
			}

		}

		return affected;
	}

	/**
	 * Asks for rows start to start+limit of a thread through the path list/threadKey/start/limit.
	 * The callback runs once, synchronously, with null when the cursor is null or empty. Returns
	 * false without querying only when the callback is null.
	 */
	public boolean queryMessageList(final String threadKey, final int start, final int limit,
			QueryCallbacks.QueryCallback callback) {
		if (callback == null) {
			return false;
		}
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI, "list/"
				+ threadKey + "/" + start + "/" + limit);
		Cursor cursor = queryByUser(uri);
		List<MessageModel> messages = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				messages = cursorToMessages(cursor);
			}
			cursor.close();
		}
		callback.onQueryComplete(messages);
		return true;
	}

	/**
	 * Same callback contract as queryMessageList, using the unreadlist/threadKey path.
	 */
	public boolean queryUnreadMessages(final String threadKey,
			QueryCallbacks.QueryCallback callback) {
		if (callback == null) {
			return false;
		}
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI, "unreadlist/"
				+ threadKey);
		Cursor cursor = queryByUser(uri);
		List<MessageModel> messages = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				messages = cursorToMessages(cursor);
			}
			cursor.close();
		}
		callback.onQueryComplete(messages);
		return true;
	}

	/**
	 * Returns null, not an empty list, when the cursor is null or has no rows.
	 */
	public List<MessageModel> getAllReadMessages() {
		List<MessageModel> readMsgs = null;
		
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI, "allreadlist");
        Cursor cursor = queryByUser(uri);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		readMsgs = cursorToMessages(cursor);
        	}

        	cursor.close();
        }
       
		return readMsgs;
	}

	/**
	 * The cursor must already be on a non-empty first row; callers call moveToFirst first. The
	 * do-while reads the current row before advancing.
	 */
	private List<MessageModel> cursorToMessages(final Cursor cursor) {
		List<MessageModel> messages = new ArrayList<MessageModel>();
		do {
			MessageModel message = cursorToMessage(cursor);
			messages.add(message);
		} while (cursor.moveToNext());

		return messages;
	}

	/**
	 * Pages threads through list/start/limit on the thread URI, with the same callback contract as
	 * the message queries.
	 */
	public boolean queryThreadList(final int start, final int limit,
			QueryCallbacks.QueryCallback callback) {
		if (callback == null) {
			return false;
		}
		Uri uri = Uri.withAppendedPath(MessageThreadColumns.CONTENT_URI, "list/"
				+ start + "/" + limit);
		Cursor cursor = queryByUser(uri);
		List<MessageThreadModel> threads = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				threads = cursorToThreads(cursor);
			}
			cursor.close();
		}
		callback.onQueryComplete(threads);
		return true;
	}

	/**
	 * A null or empty key returns 0 without a delete. Observers of the message URI are notified as
	 * well as those the delete itself reaches, so message list listeners also hear of the change.
	 */
	public int deleteThread(final String threadKey) {
		if (TextUtils.isEmpty(threadKey)) {
			Log.w(TAG, "Invalid key for delete message thread.");
			return 0;
		}

		Uri uri = Uri.withAppendedPath(MessageThreadColumns.CONTENT_URI, "jid/"
				+ threadKey);
		int affected = resolver.delete(uri, null, null);
		resolver.notifyChange(MessageColumns.CONTENT_URI, null);
		return affected;
	}

	/**
	 * Sets is_read to 1 through the thread_unread/threadKey path and returns the rows changed. It
	 * then notifies thread URI observers so thread unread counts can refresh.
	 */
	public int markThreadRead(final String threadKey) {
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI,
				"thread_unread/" + threadKey);

		ContentValues values = new ContentValues();
		values.put("is_read", 1);

		int affected = resolver.update(uri, values, null, null);

		resolver.notifyChange(MessageThreadColumns.CONTENT_URI, null);
		return affected;
	}

	/**
	 * Marks one message as read through single_message_to_read/msgKey and, like markThreadRead,
	 * notifies thread URI observers.
	 */
	public int markMessageRead(final String msgKey) {
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI,
				"single_message_to_read/" + msgKey);
		ContentValues values = new ContentValues();
		values.put("is_read", 1);

		int affected = resolver.update(uri, values, null, null);
		resolver.notifyChange(MessageThreadColumns.CONTENT_URI, null);
		return affected;
	}

	/**
	 * Sets is_replyed to 1 through thread_reply/msgKey. Unlike the read-marking methods it sends
	 * no change notification.
	 */
	public int markThreadReplied(final String msgKey) {
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI,
				"thread_reply/" + msgKey);

		ContentValues values = new ContentValues();
		values.put("is_replyed", 1);

		int affected = resolver.update(uri, values, null, null);
		return affected;
	}

	/**
	 * Returns the first row from singlethread/peer, or null if there is none.
	 */
	public MessageThreadModel getSingleThread(final String peer) {
		Uri uri = Uri.withAppendedPath(MessageThreadColumns.CONTENT_URI,
				"singlethread/" + peer);
		Cursor cursor = queryByUser(uri);
		MessageThreadModel thread = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				thread = cursorToThread(cursor);
			}
			cursor.close();
		}
		return thread;
	}

	/**
	 * Returns 0 without querying when there is no active user id. Otherwise it sums unread_count
	 * over every returned row; rows with 2, 0 and 5 give 7.
	 */
	public int getAllUnreadCount() {
		String userId = "";
		UserModel user = getActiveProfile();
		if (user != null) {
			userId = user.getmUserid();
		}

		if (userId != null && !userId.isEmpty()) {
			int unread = 0;
			Uri uri = Uri.withAppendedPath(MessageThreadColumns.CONTENT_URI,
					"all_thread_unread");
			Cursor cursor = queryByUser(uri);
			int threadUnread;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						threadUnread = cursor.getInt(cursor
								.getColumnIndex("unread_count"));
						unread += threadUnread;
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return unread;
		} else {

			return 0;
		}

	}

	/**
	 * Only the first returned row is used, so which message counts as the new one depends on the
	 * provider's ordering.
	 */
	public MessageModel getUnreadNewMessage() {
		MessageModel msg = null;
		Uri uri = Uri.withAppendedPath(MessageColumns.CONTENT_URI,
				"get_unread_new_message");
		Cursor cursor = queryByUser(uri);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msg = cursorToMessage(cursor);
			}

			cursor.close();
		}
		return msg;
	}

	/**
	 * Same precondition as cursorToMessages: the cursor must already be on a valid first row.
	 */
	private List<MessageThreadModel> cursorToThreads(final Cursor cursor) {
		List<MessageThreadModel> threads = new ArrayList<MessageThreadModel>();

		do {
			MessageThreadModel thread = cursorToThread(cursor);
			threads.add(thread);
		} while (cursor.moveToNext());

		return threads;
	}

	/**
	 * Reads only the current row. Each named column must be present in the cursor, since a missing
	 * name gives index -1 and the read then fails.
	 */
	private MessageThreadModel cursorToThread(final Cursor cursor) {
		MessageThreadModel thread = new MessageThreadModel();

		thread.setPeer(cursor.getString(cursor
				.getColumnIndex("peer")));
		thread.setUcount(cursor.getInt(cursor
				.getColumnIndex("unread_count")));
		thread.setLmMsgtype(cursor.getString(cursor
				.getColumnIndex("lm_message_type")));
		thread.setLmCreateTime(cursor.getString(cursor
				.getColumnIndex("lm_create_time")));
		thread.setThreadName(cursor.getString(cursor
				.getColumnIndex("thread_name")));
		thread.setLmContent(cursor.getString(cursor
				.getColumnIndex("lm_text_content")));
		thread.setUrl(cursor.getString(cursor
				.getColumnIndex("service_url")));
		thread.setLmIconPath(cursor.getString(cursor
				.getColumnIndex("lm_icon_path")));
		thread.setIsTop(cursor.getString(cursor
				.getColumnIndex("is_top")));
		thread.setUserId(cursor.getString(cursor
				.getColumnIndex("userId")));

		return thread;
	}

	/**
	 * Reads only the current row; the database _id becomes rowId and the "id" column becomes
	 * pushId.
	 */
	private MessageModel cursorToMessage(final Cursor cursor) {
		if (cursor == null) {
			Log.e(TAG, "cursor is null in convertToMessage");
			return null;
		}

		MessageModel msg = new MessageModel();

		msg.setPeer(cursor.getString(cursor
				.getColumnIndex("peer")));
		msg.setPushId(cursor.getString(cursor
				.getColumnIndex("id")));
		msg.setCreateTime(cursor.getString(cursor
				.getColumnIndex("createTime")));
		msg.setIcon(cursor.getString(cursor
				.getColumnIndex("icon")));
		msg.setIsRead(cursor.getInt(cursor
				.getColumnIndex("is_read")));
		msg.setIsReplyed(cursor.getInt(cursor
				.getColumnIndex("is_replyed")));
		msg.setMsg(cursor.getString(cursor
				.getColumnIndex("msg")));
		msg.setMsgSender(cursor.getString(cursor
				.getColumnIndex("msgSender")));
		msg.setMsgType(cursor.getString(cursor
				.getColumnIndex("msgType")));
		msg.setObligate(cursor.getString(cursor
				.getColumnIndex("obligate")));
		msg.setRowId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		msg.setSenderId(cursor.getString(cursor
				.getColumnIndex("senderId")));
		msg.setTitle(cursor.getString(cursor
				.getColumnIndex("title")));
		msg.setUrl(cursor.getString(cursor
				.getColumnIndex("url")));
		msg.setUserId(cursor.getString(cursor
				.getColumnIndex("userId")));
        msg.setPopup(cursor.getString(cursor
				.getColumnIndex("popup")));
		return msg;
	}

	/**
	 * Pairs columns[i] with values[i], all stored as strings, and inserts them into the note
	 * table. The active user's id then overwrites any userId entry supplied by the caller. For
	 * example, title and content with "a" and "b" and active user "42" give title=a, content=b,
	 * userId=42. Returns false for null or mismatched arrays, an unset resolver or a null insert
	 * result.
	 */
	public boolean insertValues(final String[] columns, final String[] values) {
		if (columns == null || values == null
				|| columns.length != values.length) {
			return false;
		}

		if (resolver == null) {
			return false;
		}

		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			cv.put(columns[i], values[i]);
		}
		String userId = "";
		UserModel user = getActiveProfile();
		if (user != null) {
			userId = user.getmUserid();
		}

		if (userId != null && !userId.isEmpty()) {
			cv.put("userId", userId);
		}
		Uri uri = NoteColumns.CONTENT_URI;
		if (resolver.insert(uri, cv) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Passes the selection and its arguments straight to the note URI without adding a user
	 * filter; returns rows deleted, or 0 with no resolver.
	 */
	public int deleteRecords(final String selection, final String[] selectionArgs) {
		if (resolver == null) {
			return 0;
		}

		Uri uri = NoteColumns.CONTENT_URI;
		return resolver.delete(uri, selection, selectionArgs);
	}

	/**
	 * Both arrays must be non-null and equal in length, since the loop indexes values by the
	 * length of columns. Returns true only if at least one row was updated.
	 */
	public boolean updateRecords(final String[] columns, final String[] values,
			final String selection, final String[] selectionArgs) {
		if (resolver == null) {
			return false;
		}

		Uri uri = NoteColumns.CONTENT_URI;

		ContentValues cv = new ContentValues();

		for (int i = 0; i < columns.length; i++) {
			cv.put(columns[i], values[i]);
		}

		int result = 0;
		if (resolver != null) {
			result = resolver.update(uri, cv, selection, selectionArgs);
		}
		return result > 0;
	}

	/**
	 * Queries the note table, turns each row into a JSON object with cursorToJson and returns the
	 * array as a string, for example two rows give "[{...},{...}]". Returns an empty string when
	 * there are no rows, no resolver or an exception, and always closes the cursor.
	 */
	public String queryRecordsAsJson(final String[] columns, final String selection,
			final String[] selectionArgs, final String orderBy) {
		String jsonArrayString = "";

		if (resolver == null) {
			return "";
		}

		Uri uri = NoteColumns.CONTENT_URI;

		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, columns, selection, selectionArgs,
					orderBy);

			JSONArray ja = new JSONArray();

			if (cursor != null && cursor.moveToFirst()) {
				// Starts on the first row and moves forward until the cursor passes the last row.
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					if (cursor != null) {
						ja.put(cursorToJson(columns, cursor));
					}
				}
			}
			// Zero rows give "" rather than "[]", so callers must treat an empty string as no
			// data.
			if (ja.length() > 0) {
				jsonArrayString = ja.toString();
			}

		} catch (Exception e) {
			Log.e(TAG,
					"An error occured while executing queryProfileList", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return jsonArrayString;
	}

	/**
	 * Builds a JSON object from the current row. A null or empty columns array reads a fixed set
	 * of note columns; otherwise each requested name is trimmed and read as a string or an int
	 * according to isTextColumn. Any JSONException returns null for that row.
	 */
	private JSONObject cursorToJson(final String[] columns, final Cursor cursor) {
		JSONObject item = new JSONObject();

		try {
			// With no columns, the query projection is every column, so each name read here must
			// exist in the note table.
			if (columns == null || columns.length <= 0) {
				item.put("id", cursor
						.getInt(cursor.getColumnIndex("id")));
				item.put(
						"appreciate",
						cursor.getInt(cursor
								.getColumnIndex("appreciate")));
				item.put(
						"unappreciate",
						cursor.getInt(cursor
								.getColumnIndex("unappreciate")));
				item.put("untime",
						cursor.getInt(cursor
								.getColumnIndex("untime")));
				item.put("time",
						cursor.getInt(cursor
								.getColumnIndex("time")));
				item.put(
						"appreciate_flag",
						cursor.getInt(cursor
								.getColumnIndex("appreciate_flag")));
				item.put(
						"unappreciate_flag",
						cursor.getInt(cursor
								.getColumnIndex("unappreciate_flag")));
				item.put(
						"untime_flag",
						cursor.getInt(cursor
								.getColumnIndex("untime_flag")));
				item.put("time_flag",
						cursor.getInt(cursor
								.getColumnIndex("time_flag")));
				item.put("title",
						cursor.getString(cursor
								.getColumnIndex("title")));
				item.put("content",
						cursor.getString(cursor
								.getColumnIndex("content")));
				item.put("read",
						cursor.getInt(cursor
								.getColumnIndex("read")));
				item.put("collection",
						cursor.getInt(cursor
								.getColumnIndex("collection")));
				item.put("msg_type",
						cursor.getInt(cursor
								.getColumnIndex("msg_type")));
				item.put("alert_type",
						cursor.getInt(cursor
								.getColumnIndex("alert_type")));
				item.put("alert_level",
						cursor.getInt(cursor
								.getColumnIndex("alert_level")));
				item.put(
						"sub_topic_id",
						cursor.getInt(cursor
								.getColumnIndex("sub_topic_id")));
				item.put(
						"organization_id",
						cursor.getInt(cursor
								.getColumnIndex("organization_id")));
				item.put(
						"publish_time",
						cursor.getString(cursor
								.getColumnIndex("publish_time")));
			} else {
				for (String column : columns) {
					// Trimming makes " title" resolve to "title" for the type check, the cursor
					// lookup and the JSON key alike.
					if (isTextColumn(column.trim())) {
						item.put(
								column.trim(),
								cursor.getString(cursor.getColumnIndex(column
										.trim())));
					} else {
						item.put(column.trim(), cursor.getInt(cursor
								.getColumnIndex(column.trim())));
					}
				}
			}

		} catch (JSONException e) {
			return null;
		}

		return item;
	}

	/**
	 * Exact, case-sensitive match against three names. Every other column is read with getInt in
	 * cursorToJson, so a new text column must be added here to be read as a string.
	 */
	public boolean isTextColumn(final String columnName) {
		String[] textColumns = { "title", "content", "publish_time" };
		for (int j = 0; j < textColumns.length; j++) {
			if (textColumns[j].equals(columnName)) {
				return true;
			}
		}
		return false;
	}
}
