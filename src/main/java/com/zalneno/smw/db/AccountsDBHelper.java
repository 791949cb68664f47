package com.zalneno.smw.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database behind AccountsProvider: the accounts, citylist, messages, message_threads and
 * scity_notes tables, with the column names the db adapters read and write.
 */
public class AccountsDBHelper extends BaseOpenDbHelper {

	private static final String DATABASE_NAME = "accounts.db";
	private static final int DATABASE_VERSION = 1;

	private static AccountsDBHelper instance;

	private AccountsDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * One helper per application; a new application (process) gets its own.
	 */
	public static synchronized AccountsDBHelper getInstance(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new AccountsDBHelper(context);
		}
		return instance;
	}

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS accounts ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userid TEXT, username TEXT, password TEXT, usersource INTEGER, "
				+ "provider TEXT, address TEXT, birthday TEXT, email TEXT, emailisbound TEXT, "
				+ "headphotourl TEXT, idcardcode TEXT, isfirstlogin TEXT, level TEXT, login TEXT, "
				+ "mobileisbound TEXT, mobilenum TEXT, nickname TEXT, sex TEXT, siteid TEXT, "
				+ "name TEXT, role TEXT, isactive INTEGER DEFAULT 0)");

		db.execSQL("CREATE TABLE IF NOT EXISTS citylist ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "city_code TEXT, city_name TEXT, app_id TEXT, app_key TEXT, "
				+ "city_name_key TEXT, service_tel TEXT, open_state TEXT, level INTEGER DEFAULT 0)");

		// "id" is the push id of the message; "peer" is the thread it belongs to.
		db.execSQL("CREATE TABLE IF NOT EXISTS messages ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id TEXT, peer TEXT, title TEXT, msg TEXT, createTime TEXT, msgType TEXT, "
				+ "msgSender TEXT, senderId TEXT, url TEXT, icon TEXT, obligate TEXT, "
				+ "is_read INTEGER DEFAULT 0, is_replyed INTEGER DEFAULT 0, userId TEXT, popup TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS message_threads ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "peer TEXT, thread_name TEXT, unread_count INTEGER DEFAULT 0, "
				+ "lm_message_type TEXT, lm_create_time TEXT, lm_text_content TEXT, "
				+ "service_url TEXT, lm_icon_path TEXT DEFAULT '', is_top TEXT, userId TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS scity_notes ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id INTEGER, title TEXT, content TEXT, publish_time TEXT, "
				+ "appreciate INTEGER DEFAULT 0, unappreciate INTEGER DEFAULT 0, "
				+ "untime INTEGER DEFAULT 0, time INTEGER DEFAULT 0, "
				+ "appreciate_flag INTEGER DEFAULT 0, unappreciate_flag INTEGER DEFAULT 0, "
				+ "untime_flag INTEGER DEFAULT 0, time_flag INTEGER DEFAULT 0, "
				+ "read INTEGER DEFAULT 0, collection INTEGER DEFAULT 0, msg_type INTEGER DEFAULT 0, "
				+ "alert_type INTEGER DEFAULT 0, alert_level INTEGER DEFAULT 0, "
				+ "sub_topic_id INTEGER DEFAULT 0, organization_id INTEGER DEFAULT 0, userId TEXT)");

		// A thread shows its latest message and counts its unread ones. The provider creates the
		// thread row before it stores the message, so these triggers keep the row up to date.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS message_inserted AFTER INSERT ON messages "
				+ "BEGIN UPDATE message_threads SET "
				+ "lm_message_type = new.msgType, lm_create_time = new.createTime, "
				+ "lm_text_content = new.msg, service_url = new.url, "
				+ "lm_icon_path = IFNULL(new.icon, ''), userId = new.userId, "
				+ "unread_count = (SELECT COUNT(*) FROM messages WHERE peer = new.peer AND is_read = 0) "
				+ "WHERE peer = new.peer; END");
		db.execSQL("CREATE TRIGGER IF NOT EXISTS message_read AFTER UPDATE OF is_read ON messages "
				+ "BEGIN UPDATE message_threads SET "
				+ "unread_count = (SELECT COUNT(*) FROM messages WHERE peer = new.peer AND is_read = 0) "
				+ "WHERE peer = new.peer; END");
		// Deleting a thread deletes its messages.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS thread_deleted AFTER DELETE ON message_threads "
				+ "BEGIN DELETE FROM messages WHERE peer = old.peer; END");
	}

	/**
	 * Version 1 is the first schema, so there is no older one to change or copy from.
	 */
	@Override
	protected void updateDatabase(SQLiteDatabase db, int version) {
	}

	@Override
	protected void backupOldData(SQLiteDatabase db, int version) {
	}

	@Override
	protected void copyOldData(SQLiteDatabase db, int version) {
	}

	@Override
	protected void deleteOldData(SQLiteDatabase db, int version) {
	}
}
