/*
 * Exercises the account database's content provider through AccountsDbAdapter and
 * CityListDbAdapter, the adapters the app itself uses, plus one raw ContentResolver query to count
 * account rows. Each test starts from an empty store in a fresh Robolectric application, so the
 * first getActiveProfile returns null. The helpers user and city build models whose fields line up
 * with the assertions. The message test traces how saving, marking read and deleting move the
 * unread count.
 */
package com.zalneno.smw.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.db.contracts.AccountColumns;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.UserModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content provider under AppConfig.accountDatabase, reached through the db adapters as the app
 * reaches it: accounts, the city list, messages and their threads.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Login and mobile number are both 138000 followed by the id, so id 10001 gives 13800010001,
	 * the value the active-profile check expects.
	 */
	private static UserModel user(String id, String nickname) {
		UserModel u = new UserModel();
		u.setmUserid(id);
		u.setmLogin("138000" + id);
		u.setmMobileNum("138000" + id);
		u.setmNickname(nickname);
		u.setmSiteId("520100");
		return u;
	}

	@Test
	public void storesAccountsAndKeepsOneActive() {
		AccountsDbAdapter accounts = AccountsDbAdapter.getInstance(context);
		assertNull(accounts.getActiveProfile());

		accounts.insertOrUpdateProfile(context, user("10001", "甲"));
		accounts.insertOrUpdateProfile(context, user("10002", "乙"));
		// The most recently inserted or updated profile becomes the active one, here 10002.
		assertEquals("10002", accounts.getActiveProfile().getmUserid());

		// logging in again as the first user updates its row and makes it the active one
		accounts.insertOrUpdateProfile(context, user("10001", "甲二"));
		UserModel active = accounts.getActiveProfile();
		assertEquals("10001", active.getmUserid());
		assertEquals("甲二", active.getmNickname());
		assertEquals("13800010001", active.getmMobileNum());
		// Counting raw rows proves the second insert of 10001 replaced its row rather than adding
		// a third.
		try (Cursor rows = context.getContentResolver().query(AccountColumns.CONTENT_URI, null, null, null, null)) {
			assertEquals(2, rows.getCount());
		}

		// Clearing the only active flag leaves no active profile, so the lookup returns null
		// instead of falling back to 10002.
		accounts.updateUserStatus("10001", false);
		assertNull(accounts.getActiveProfile());
	}

	@Test
	public void storesCityListOncePerCode() {
		CityListDbAdapter cities = CityListDbAdapter.getInstance(context);
		cities.saveCityList(Arrays.asList(city("520300", "遵义市", "zun yi shi", 0), city("520100", "贵阳市", "gui yang shi", 0)));
		// saved again with a new level: updated in place, not added twice
		cities.saveCityList(Arrays.asList(city("520100", "贵阳市", "gui yang shi", 1)));

		List<CityListModel> list = cities.getCityList();
		assertEquals(2, list.size());
		// gui yang shi sorts before zun yi shi, which puts 520100 first even though it was saved
		// second.
		assertEquals("520100", list.get(0).getCityCode()); // ordered by the pinyin key
		assertEquals(1, cities.getCityByCode("520100").getLevel());
		assertEquals("遵义市", cities.getCityByCode("520300").getCityName());
		assertNull(cities.getCityByCode("999999"));

		cities.deleteAll();
		// An emptied table yields null from getCityList, not an empty list.
		assertNull(cities.getCityList());
	}

	private static CityListModel city(String code, String name, String key, int level) {
		CityListModel c = new CityListModel();
		c.setCityCode(code);
		c.setCityName(name);
		c.setCityNameKey(key);
		c.setLevel(level);
		c.setOpenState("1");
		return c;
	}

	@Test
	public void countsUnreadMessagesPerThread() {
		AccountsDbAdapter db = AccountsDbAdapter.getInstance(context);
		db.insertOrUpdateProfile(context, user("10001", "甲"));

		db.saveMessages(Arrays.asList(message("p1", "1", null), message("p2", "1", null),
				message("p3", "2", "sender9")));
		// p1, p2 and p3 are all unread at first, giving 3.
		assertEquals(3, db.getAllUnreadCount());
		// system messages (type 1) share one thread per user, named as the app names it
		assertEquals(2, db.getSingleThread("8888888810001").getUcount());
		assertEquals(AppConfig.notificationTitle, db.getSingleThread("8888888810001").getThreadName());

		db.markMessageRead("p1");
		assertEquals(2, db.getAllUnreadCount());
		// Marking by peer sender9 reads p3, leaving only p2 unread; the read list then holds p1
		// and p3.
		db.markThreadRead("sender9");
		assertEquals(1, db.getAllUnreadCount());
		assertEquals(2, db.getAllReadMessages().size());

		// a push already read is not stored again
		assertEquals(0, db.saveMessages(Arrays.asList(message("p1", "1", null))));
		// saveMessages returns how many messages it stored, so the skipped p1 gives 0 and the
		// unread count stays at 1.
		assertEquals(1, db.getAllUnreadCount());

		// Deleting the system-message thread removes p2, the last unread message.
		db.deleteThread("8888888810001");
		assertEquals(0, db.getAllUnreadCount());
	}

	private static MessageModel message(String pushId, String type, String sender) {
		MessageModel m = new MessageModel();
		m.setPushId(pushId);
		m.setMsgType(type);
		m.setPeer(sender);
		m.setSenderId(sender);
		m.setTitle("标题" + pushId);
		m.setMsg("内容" + pushId);
		m.setCreateTime("2024-05-01 10:00:00");
		m.setUserId("10001");
		m.setPopup("0");
		return m;
	}
}
