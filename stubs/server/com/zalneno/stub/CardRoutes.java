/*
 * Routes of the platform stand-in for the HCE card service (http://api.cardservice.example/
 * hcecard/remote + Contants.PROTOCOL_COMMAND paths, hce envelope: head {appid, sessionid, ...}, body a
 * JSON string), the update file download, the analytics upload (form post answered "1") and the
 * location report (COM0010); the map comments and the school and service maps are MapRoutes'.
 * A load (/txn/charge, /temp/eploadinit) uses up a signed order that the payment stand-in recorded as
 * paid; without one it is refused.
 * State lives in PlatformServer.db (seed keys hceCards, analytics, locations, comments, ...).
 */
package com.zalneno.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import static com.zalneno.stub.PlatformServer.db;
import static com.zalneno.stub.PlatformServer.find;
import static com.zalneno.stub.PlatformServer.text;

public final class CardRoutes {

	static final String HCE = "hcecard/remote";
	/** The update file the seed's appVersion.download_path names, under ServerConfig.getFileUrl(). */
	static final String UPDATE_FILE = "file/app/smw.apk";

	private CardRoutes() {
	}

	static void register() {
		// ---- hce card service ----
		PlatformServer.ROUTES.put(HCE + "/user/fastlogin", r -> {
			String login = r.str("loginName");
			if (login.isEmpty())
				throw new PlatformServer.Fail("100001", "登录名为空");
			JsonObject b = new JsonObject();
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions().addProperty(session, login);
			b.addProperty("sessionid", session);
			b.addProperty("usn", login);
			return b;
		});
		PlatformServer.ROUTES.put(HCE + "/card/getProcess", r -> {
			JsonObject card = phoneCard(r);
			JsonObject b = new JsonObject();
			b.addProperty("cardFaceNo", text(card, "cardFaceNo"));
			return b;
		});
		PlatformServer.ROUTES.put(HCE + "/dfhsign", r -> {
			// Keeps the order and answers its MD5 sign (a plain text body).
			if (r.str("order_no").isEmpty() || amount(r.str("order_amt")).signum() <= 0)
				throw new PlatformServer.Fail("100002", "订单信息不完整");
			JsonObject order = r.obj().deepCopy();
			order.addProperty("sign", md5(r.str("mer_no") + r.str("order_no") + r.str("order_amt") + r.str("order_time")));
			list("hceOrders").add(order);
			return text(order, "sign");
		});
		PlatformServer.ROUTES.put(HCE + "/txn/charge", r -> {
			JsonObject card = phoneCard(r);
			if (!text(card, "cardFaceNo").equals(r.str("cardFaceNo")))
				throw new PlatformServer.Fail("100004", "卡号不符");
			paidOrder(r, r.str("txnAmt"));
			return credit(card, r.str("txnAmt"));
		});
		PlatformServer.ROUTES.put(HCE + "/temp/eploadinit", r -> {
			// Load initialisation of a physical card: keeps the pending load, answers host time and MAC2.
			JsonObject card = find(list("hceCards"), "cardFaceNo", r.str("cardFaceNo"));
			if (card == null)
				throw new PlatformServer.Fail("100003", "卡号不存在");
			if (amount(r.str("amt")).signum() <= 0)
				throw new PlatformServer.Fail("100005", "金额不正确");
			paidOrder(r, r.str("amt"));
			card.addProperty("pendingLoad", r.str("amt"));
			JsonObject b = new JsonObject();
			b.addProperty("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			b.addProperty("mac2", md5(r.str("cardFaceNo") + r.str("amt") + r.str("random")).substring(0, 8).toUpperCase());
			return b;
		});
		PlatformServer.ROUTES.put(HCE + "/temp/epload", r -> {
			JsonObject card = find(list("hceCards"), "cardFaceNo", r.str("cardFaceNo"));
			if (card == null || !text(card, "pendingLoad").equals(r.str("amt")))
				throw new PlatformServer.Fail("100006", "没有待完成的圈存");
			card.remove("pendingLoad");
			return credit(card, r.str("amt"));
		});

		// ---- update file (GET, answered whole) ----
		PlatformServer.RAW_ROUTES.put(UPDATE_FILE, (ex, body) -> {
			byte[] apk = new byte[20000];
			for (int i = 0; i < apk.length; i++)
				apk[i] = (byte) i;
			PlatformServer.send(ex, 200, "application/vnd.android.package-archive", apk);
		});

		// ---- analytics upload: form post, kept, answered "1" ----
		PlatformServer.RAW_ROUTES.put("analy/upload", (ex, body) -> {
			list("analytics").add(PlatformServer.form(new String(body, StandardCharsets.UTF_8)));
			PlatformServer.send(ex, 200, "text/plain;charset=UTF-8", "1".getBytes(StandardCharsets.UTF_8));
		});

		// ---- location report ----
		PlatformServer.ROUTES.put("naming_commission_medical/COM0010", r -> {
			if (r.str("tel").isEmpty())
				throw new PlatformServer.Fail("900001", "手机号为空");
			list("locations").add(r.obj().deepCopy());
			return null;
		});
	}

	// ------------------------------------------------------------------ for tests

	/** A copy of what the stand-in keeps under this seed key (hceCards, hceOrders, analytics, locations, ...). */
	public static synchronized JsonElement stored(String key) {
		synchronized (PlatformServer.class) {
			JsonElement e = db.get(key);
			return e == null ? new JsonArray() : e.deepCopy();
		}
	}

	/** Puts a version on offer at mobileOperation CW0301 (isupload 1 = forced). */
	public static void offerVersion(String versionId, int isupload, String downloadPath) {
		synchronized (PlatformServer.class) {
			JsonObject v = new JsonObject();
			v.addProperty("version_id", versionId);
			v.addProperty("upgrand_desc", "新版本 " + versionId);
			v.addProperty("isupload", isupload);
			v.addProperty("download_path", downloadPath);
			db.add("appVersion", v);
		}
	}

	// ------------------------------------------------------------------ helpers

	static JsonArray list(String key) {
		if (!db.has(key))
			db.add(key, new JsonArray());
		return db.getAsJsonArray(key);
	}

	/** hce sessions kept in the db (sessionid -> loginName), so reset() forgets them. */
	static JsonObject sessions() {
		if (!db.has("hceSessions"))
			db.add("hceSessions", new JsonObject());
		return db.getAsJsonObject("hceSessions");
	}

	/** The phone (HCE) card of the hce session's user; fails when the session is unknown. */
	static JsonObject phoneCard(PlatformServer.Req r) {
		String login = text(sessions(), text(r.head, "sessionid"));
		if (login.isEmpty())
			throw new PlatformServer.Fail("100009", "会话已失效，请重新登录");
		for (JsonElement e : list("hceCards")) {
			JsonObject c = e.getAsJsonObject();
			if ("phone".equals(text(c, "type")) && login.equals(text(c, "owner")))
				return c;
		}
		throw new PlatformServer.Fail("100003", "未开通手机卡");
	}

	/**
	 * Uses up the session user's signed top-up order (/dfhsign) of this amount that the payment stand-in recorded
	 * as paid (payOrders, PayRoutes); refuses the load when there is none.
	 */
	static void paidOrder(PlatformServer.Req r, String amt) {
		JsonObject user = AccountRoutes.byAccount(text(sessions(), text(r.head, "sessionid")));
		for (JsonElement e : list("hceOrders")) {
			JsonObject o = e.getAsJsonObject(), paid = find(list("payOrders"), "order_no", text(o, "order_no"));
			if (user != null && text(o, "user_id").equals(text(user, "userid")) && !o.has("loaded") && paid != null
					&& "PAID".equals(text(paid, "status")) && amount(text(o, "order_amt")).compareTo(amount(amt)) == 0) {
				o.addProperty("loaded", true);
				return;
			}
		}
		throw new PlatformServer.Fail("100007", "订单未支付，不能充值");
	}

	static JsonObject credit(JsonObject card, String amt) {
		BigDecimal a = amount(amt);
		if (a.signum() <= 0)
			throw new PlatformServer.Fail("100005", "金额不正确");
		BigDecimal balance = amount(text(card, "balance")).add(a).setScale(2);
		card.addProperty("balance", balance.toPlainString());
		JsonObject b = new JsonObject();
		b.addProperty("balance", balance.toPlainString());
		return b;
	}

	static BigDecimal amount(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	static String md5(String s) {
		return PlatformServer.hexDigest("MD5", s);
	}
}
