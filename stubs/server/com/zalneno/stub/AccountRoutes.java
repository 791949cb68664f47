/*
 * Stand-in routes for the account screens (registration, passwords, personal info, feedback,
 * favourites); part of the platform stand-in, see PlatformServer. Passwords are kept as the app
 * sends them (Sha1.hexDigest of the clear text; CW0135 gets the clear text and hashes it); SMS codes
 * are the ones verifyServer CW0301 issued.
 */
package com.zalneno.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountRoutes {

	/** The mobile number already belongs to a user (registration). */
	static final String MOBILE_TAKEN = "900903";
	/** The old password sent is not the user's (change password). */
	static final String BAD_PASSWORD = "900906";
	/** Answer of userService CW0104 to a wrong SMS code (UserProxy.verifySmsCode reads it as false). */
	static final String CODE_MISMATCH = "000001";

	private AccountRoutes() {
	}

	static void register() {
		// ---- userService ----
		PlatformServer.ROUTES.put("userservice/CW0132", r -> {
			// Registration with password and SMS code; the user can then log in (sso CW6030).
			String mobile = r.str("MOBILENUM");
			JsonArray users = PlatformServer.db.getAsJsonArray("users");
			if (PlatformServer.find(users, "mobilenum", mobile) != null || PlatformServer.find(users, "login", r.str("LOGIN")) != null)
				throw new PlatformServer.Fail(MOBILE_TAKEN, "该手机号码已被注册");
			useSmsCode(mobile, r.str("CODE"));
			JsonObject u = PlatformServer.newUser(r.str("SITEID"));
			u.addProperty("login", r.str("LOGIN"));
			u.addProperty("mobilenum", mobile);
			u.addProperty("mobileisbound", "01");
			u.addProperty("password", r.str("PASSWORD"));
			u.addProperty("nickname", r.str("NICKNAME"));
			u.addProperty("role", r.str("ROLE"));
			return PlatformServer.text(u, "userid");
		});
		PlatformServer.ROUTES.put("userservice/CW0105", r -> {
			// Forgotten password: new password for the account, checked by the code sent to CODEKEY.
			JsonObject u = byAccount(r.str("LOGIN"));
			useSmsCode(r.str("CODEKEY"), r.str("CODE"));
			if (u == null)
				throw new PlatformServer.Fail(PlatformServer.BAD_LOGIN, "用户不存在");
			u.addProperty("password", r.str("PASSWORD"));
			return null;
		});
		PlatformServer.ROUTES.put("userservice/CW0135", r -> {
			// Password by SMS code for the number; a number no user has yet is bound to the ticket's user (a
			// third-party user sets a login, SettingpasswordFragment). The app sends this password in clear
			// text: it is kept as the Sha1 hex digest that the login (CW6030) sends.
			String mobile = r.str("MOBILENUM");
			JsonObject u = byAccount(mobile);
			useSmsCode(mobile, r.str("CODE"));
			if (u == null && PlatformServer.tickets.containsKey(r.ticket())) {
				u = r.user();
				u.addProperty("login", mobile);
				u.addProperty("mobilenum", mobile);
				u.addProperty("mobileisbound", "01");
			}
			if (u == null)
				throw new PlatformServer.Fail(PlatformServer.BAD_LOGIN, "用户不存在");
			u.addProperty("password", PlatformServer.hexDigest("SHA-1", r.str("PASSWORD"))); // as utils/Sha1.hexDigest
			return null;
		});
		PlatformServer.ROUTES.put("userservice/CW0108", r -> {
			// Change password of the ticket's user.
			JsonObject u = r.user();
			if (!PlatformServer.text(u, "password").equalsIgnoreCase(r.str("OLDPWD")))
				throw new PlatformServer.Fail(BAD_PASSWORD, "原密码错误");
			u.addProperty("password", r.str("NEWPWD"));
			return null;
		});
		PlatformServer.ROUTES.put("userservice/CW0107", r -> {
			// Identity check: body true when this is the ticket's user's password (UserProxy.verifyPassword reads the body).
			JsonObject u = r.user();
			return PlatformServer.text(u, "password").equalsIgnoreCase(r.str("PASSWORD"));
		});
		PlatformServer.ROUTES.put("userservice/CW0104", r -> {
			// Binds the number to the ticket's user when the code sent to it is right.
			JsonObject u = r.user();
			String mobile = r.str("MOBILENUM");
			String code = PlatformServer.smsCodes.get(mobile);
			if (code == null || !code.equals(r.str("CODE")))
				throw new PlatformServer.Fail(CODE_MISMATCH, "验证码错误");
			PlatformServer.smsCodes.remove(mobile);
			JsonObject other = PlatformServer.find(PlatformServer.db.getAsJsonArray("users"), "mobilenum", mobile);
			if (other != null && other != u)
				throw new PlatformServer.Fail(MOBILE_TAKEN, "该手机号码已被注册");
			if (PlatformServer.text(u, "login").equals(PlatformServer.text(u, "mobilenum")))
				u.addProperty("login", mobile);
			u.addProperty("mobilenum", mobile);
			u.addProperty("mobileisbound", "01");
			return null;
		});
		PlatformServer.ROUTES.put("userservice/CW0111", r -> {
			// Account settings of the ticket's user: the profile fields sent, in either case.
			JsonObject u = r.user();
			for (java.util.Map.Entry<String, JsonElement> e : r.obj().entrySet()) {
				String f = e.getKey().toLowerCase();
				if (f.equals("nickname") || f.equals("sex") || f.equals("birthday") || f.equals("email") || f.equals("address") || f.equals("name"))
					u.addProperty(f, PlatformServer.text(r.obj(), e.getKey()));
			}
			return null;
		});
		PlatformServer.ROUTES.put("userservice/CW7002", r -> {
			// Head photo (Base64) of the ticket's user; shown at the avatar address <userid>.jpg.
			JsonObject u = r.user();
			if (r.str("HEADPHOTO").isEmpty())
				throw new PlatformServer.Fail("900907", "头像为空");
			PlatformServer.db.getAsJsonObject("avatars").addProperty(PlatformServer.text(u, "userid"), r.str("HEADPHOTO"));
			u.addProperty("headphotourl", "image/get/system/avatar/" + PlatformServer.text(u, "userid") + ".jpg");
			return null;
		});
		// ---- complain (feedback, UserAgent.uploadMessage) ----
		PlatformServer.ROUTES.put("complain/CW0001", r -> {
			// Stores the feedback with the ticket's user when there is one.
			if (r.str("content").trim().isEmpty())
				throw new PlatformServer.Fail("900907", "反馈内容为空");
			String uid = PlatformServer.tickets.get(r.ticket());
			JsonObject f = new JsonObject();
			f.addProperty("userid", uid == null ? "" : uid);
			f.addProperty("content", r.str("content"));
			f.addProperty("contact", r.str("contact"));
			f.addProperty("areaCode", r.str("areaCode"));
			PlatformServer.db.getAsJsonArray("feedback").add(f);
			return null;
		});
		// ---- cspService: the ticket's user's favourites (CW0601/0602 in PayRoutes), as service items, paged ----
		PlatformServer.ROUTES.putIfAbsent("cspservice/CW0603", r -> {
			String uid = PlatformServer.text(r.user(), "userid");
			JsonArray items = new JsonArray();
			for (JsonElement e : PlatformServer.db.getAsJsonArray("favorites")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject s = PlatformServer.find(PlatformServer.db.getAsJsonArray("services"), "contentId", PlatformServer.text(f, "serviceid"));
				if (PlatformServer.text(f, "userid").equals(uid) && s != null)
					items.add(s.deepCopy());
			}
			int size = (int) Math.max(1, PlatformServer.number(r.str("PAGE_SIZE")));
			int page = (int) Math.max(1, PlatformServer.number(r.str("PAGE_NO")));
			JsonArray result = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++)
				result.add(items.get(i));
			JsonObject body = new JsonObject();
			body.addProperty("pageNo", Math.max(1, (items.size() + size - 1) / size)); // the app reads it as the page count
			body.addProperty("totalRecord", items.size());
			body.add("resultList", result);
			return body;
		});
	}

	/** The user whose mobile number or login is account, or null. */
	static JsonObject byAccount(String account) {
		JsonArray users = PlatformServer.db.getAsJsonArray("users");
		JsonObject u = PlatformServer.find(users, "mobilenum", account);
		return u != null ? u : PlatformServer.find(users, "login", account);
	}

	/** The stored head photo (CW7002) served at the avatar address image/get/system/avatar/<userid>.jpg, or null. */
	static byte[] avatar(String path) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/image/get/system/avatar/([^/]+)\\.jpg$").matcher(path);
		synchronized (PlatformServer.class) {
			String photo = m.find() ? PlatformServer.text(PlatformServer.db.getAsJsonObject("avatars"), m.group(1)) : "";
			return photo.isEmpty() ? null : java.util.Base64.getMimeDecoder().decode(photo);
		}
	}

	/** Checks and uses up the SMS code sent to mobile; fails with 900905 when wrong or none was sent. */
	static void useSmsCode(String mobile, String code) {
		String sent = PlatformServer.smsCodes.get(mobile);
		if (sent == null || !sent.equals(code))
			throw new PlatformServer.Fail(PlatformServer.BAD_SMS_CODE, "验证码错误");
		PlatformServer.smsCodes.remove(mobile);
	}
}
