/*
 * Routes of the platform stand-in for payments, points, real-name verification and favourites.
 * Seed keys (platform-seed.json):
 *  payMerchants   merchants of payPlatform ZF0001 (mer_no, in_source) with their pay channels.
 *                 serviceid ties a merchant to its pay service (cardSocial2 CW0710 bills).
 *  payOrders      orders made by ZF0002 (status UNPAID until a wallet reports them paid; here no
 *                 wallet can pay, so they stay unpaid: only a test marks one paid, markPaid);
 *                 ZF0003 records the wallet's answer. The card service (CardRoutes) loads only
 *                 paid orders. CW0710
 *                 sums a user's paid and unpaid orders per pay service. The seed holds one paid order.
 *  pointTypes     points tasks (CW0102); "daily" = times a day, "total" = times at all.
 *  pointsLog      points history per user (CW0103 adds, CW0104 pages).
 *  citizens       the identity register authService checks name + ID number against.
 *  certifications real-name submissions (userService CW0137), enterprises (authService CW0103).
 *  favorites      services a user keeps (cspService CW0601/0602/0604).
 *  h5Apps         third-party H5 apps by app key (appMgmt apps/query), with the level they ask for.
 *  appGrants      the levels users granted to them (appMgmt users/{uid}/grantprv/{appname}/{level}).
 */
package com.zalneno.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

public final class PayRoutes {

	private PayRoutes() {
	}

	static void register() {
		// ---- payPlatform ----
		PlatformServer.ROUTES.put("payplatform/ZF0001", r -> {
			r.user();
			JsonObject m = merchant(r);
			JsonObject b = new JsonObject();
			b.add("list", m.get("channels").deepCopy());
			return b;
		});
		PlatformServer.ROUTES.put("payplatform/ZF0002", r -> {
			JsonObject u = r.user();
			JsonObject m = merchant(r);
			JsonObject channel = null;
			for (JsonElement e : m.getAsJsonArray("channels"))
				if (PlatformServer.text(e.getAsJsonObject(), "bank_no").equals(r.str("bank_no")))
					channel = e.getAsJsonObject();
			if (channel == null)
				throw new PlatformServer.Fail("ZF0102", "不支持的支付方式");
			if (r.str("order_no").isEmpty() || PlatformServer.number(r.str("order_amt").replace(".", "")) <= 0)
				throw new PlatformServer.Fail("ZF0103", "订单信息不完整");
			JsonObject order = PlatformServer.find(PlatformServer.db.getAsJsonArray("payOrders"), "order_no", r.str("order_no"));
			if (order != null && PlatformServer.text(order, "status").equals("PAID"))
				throw new PlatformServer.Fail("ZF0104", "订单已支付");
			if (order == null) {
				order = new JsonObject();
				PlatformServer.db.getAsJsonArray("payOrders").add(order);
			}
			String indNo = UUID.randomUUID().toString().replace("-", "");
			order.addProperty("order_no", r.str("order_no"));
			order.addProperty("mer_no", r.str("mer_no"));
			order.addProperty("userid", PlatformServer.text(u, "userid"));
			order.addProperty("subject_name", r.str("subject_name"));
			order.addProperty("order_amt", r.str("order_amt"));
			order.addProperty("bank_no", r.str("bank_no"));
			order.addProperty("ind_no", indNo);
			order.addProperty("status", "UNPAID");
			String payload;
			if ("wechatpay".equals(PlatformServer.text(channel, "pay_channel"))) {
				JsonObject d = new JsonObject();
				d.addProperty("appid", "wx-stand-in");
				d.addProperty("partnerid", r.str("mer_no"));
				d.addProperty("prepay_id", "prepay_" + indNo);
				d.addProperty("nonce_str", indNo.substring(0, 16));
				d.addProperty("package", "Sign=WXPay");
				d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				d.addProperty("sign", "unsigned");
				d.addProperty("ind_no", indNo);
				JsonObject w = new JsonObject();
				w.add("detail", d);
				payload = w.toString();
			} else {
				payload = "partner=\"" + r.str("mer_no") + "\"&out_trade_no=\"" + r.str("order_no") + "\"&subject=\""
						+ r.str("subject_name") + "\"&total_fee=\"" + r.str("order_amt") + "\"&ind_no=\"" + indNo + "\"";
			}
			JsonObject b = new JsonObject();
			b.addProperty("param", Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
			return b;
		});
		PlatformServer.ROUTES.put("payplatform/ZF0003", r -> {
			// result_str: the wallet's answer, Base64; only resultStatus 9000 with this order counts as paid.
			// The order is the one whose ind_no the answer names (WeChat's {wxcode, ind_no}), else the user's latest.
			JsonObject u = r.user();
			String raw = new String(Base64.getMimeDecoder().decode(r.str("result_str")), StandardCharsets.UTF_8);
			JsonObject order = null;
			for (JsonElement e : PlatformServer.db.getAsJsonArray("payOrders"))
				if (PlatformServer.text(e.getAsJsonObject(), "userid").equals(PlatformServer.text(u, "userid"))
						&& (order == null || !raw.contains(PlatformServer.text(order, "ind_no"))))
					order = e.getAsJsonObject();
			if (order == null)
				throw new PlatformServer.Fail("ZF0105", "订单不存在");
			System.out.println("[platform] wallet answer: " + raw);
			boolean paid = raw.contains("resultStatus={9000}") && raw.contains(PlatformServer.text(order, "order_no"));
			if (!paid)
				order.addProperty("wallet_result", raw);
			else
				order.addProperty("status", "PAID");
			JsonObject b = new JsonObject();
			JsonObject ret = new JsonObject();
			ret.addProperty("order_no", PlatformServer.text(order, "order_no"));
			ret.addProperty("status", PlatformServer.text(order, "status"));
			b.addProperty("return_str", ret.toString());
			return b;
		});
		// ---- cardSocial2: the user's bills per pay service (PayServiceView), from the orders of each service's merchant
		PlatformServer.ROUTES.put("cardsocial2/CW0710", r -> {
			JsonObject u = r.user();
			double spent = 0;
			JsonArray list = new JsonArray();
			for (String id : r.str("serviceds").split(",")) {
				if (id.trim().isEmpty())
					continue;
				JsonObject m = PlatformServer.find(PlatformServer.db.getAsJsonArray("payMerchants"), "serviceid", id.trim());
				JsonObject svc = PlatformServer.find(PlatformServer.db.getAsJsonArray("services"), "contentId", id.trim());
				int n = 0, open = 0;
				double sum = 0, due = 0;
				for (JsonElement e : PlatformServer.db.getAsJsonArray("payOrders")) {
					JsonObject o = e.getAsJsonObject();
					if (m != null && PlatformServer.text(o, "mer_no").equals(PlatformServer.text(m, "mer_no"))
							&& PlatformServer.text(o, "userid").equals(PlatformServer.text(u, "userid"))) {
						double amt = Double.parseDouble(PlatformServer.text(o, "order_amt"));
						if (PlatformServer.text(o, "status").equals("PAID")) {
							n++;
							sum += amt;
						} else {
							open++;
							due += amt;
						}
					}
				}
				spent += sum;
				JsonObject item = new JsonObject();
				item.addProperty("serviced", id.trim());
				item.addProperty("title", svc == null ? "" : PlatformServer.text(svc, "contentName"));
				String content = n == 0 && open == 0 ? "暂无缴费记录" : "";
				if (n > 0)
					content += String.format("已缴%d笔，共%.2f元", n, sum);
				if (open > 0)
					content += (n > 0 ? "；" : "") + String.format("待缴%d笔，共%.2f元", open, due);
				item.addProperty("content", content);
				list.add(item);
			}
			JsonObject b = new JsonObject();
			b.addProperty("income", "0.00");
			b.addProperty("expenditure", String.format("%.2f", spent));
			b.add("resultList", list);
			return b;
		});
		// ---- points ----
		PlatformServer.ROUTES.put("points/CW0102", r -> {
			JsonObject u = r.user();
			JsonArray types = new JsonArray();
			for (JsonElement e : PlatformServer.db.getAsJsonArray("pointTypes")) {
				JsonObject t = e.getAsJsonObject().deepCopy();
				t.addProperty("lecounts", String.valueOf(remaining(u, t)));
				types.add(t);
			}
			JsonObject b = new JsonObject();
			b.add("pointsTypes", types);
			return b;
		});
		PlatformServer.ROUTES.put("points/CW0103", r -> {
			// Awards the task's points when the task has turns left; points_count 0 when it has none.
			JsonObject u = r.user();
			JsonObject t = PlatformServer.find(PlatformServer.db.getAsJsonArray("pointTypes"), "points_code", r.str("POINTS_CODE"));
			if (t == null)
				throw new PlatformServer.Fail("CW0301", "积分任务不存在");
			int count = 0;
			if (remaining(u, t) > 0) {
				count = (int) PlatformServer.number(PlatformServer.text(t, "points_count"));
				JsonObject log = new JsonObject();
				log.addProperty("userid", PlatformServer.text(u, "userid"));
				log.addProperty("points_code", PlatformServer.text(t, "points_code"));
				log.addProperty("points_name", PlatformServer.text(t, "points_name"));
				log.addProperty("points_count", String.valueOf(count));
				log.addProperty("points_exchange", PlatformServer.text(t, "points_exchange"));
				log.addProperty("points_createtime", String.valueOf(System.currentTimeMillis()));
				PlatformServer.db.getAsJsonArray("pointsLog").add(log);
				int points = u.has("points") ? u.get("points").getAsInt() : 0;
				u.addProperty("points", "0".equals(PlatformServer.text(t, "points_exchange")) ? points + count : points - count);
			}
			JsonObject b = new JsonObject();
			b.addProperty("points_count", count);
			b.addProperty("points", u.get("points").getAsInt());
			b.addProperty("points_exchange", PlatformServer.number(PlatformServer.text(t, "points_exchange")));
			b.addProperty("continuity_count", continuity(u, PlatformServer.text(t, "points_code")));
			return b;
		});
		PlatformServer.ROUTES.put("points/CW0104", r -> {
			// The user's history, newest first, one page of PAGE_SIZE from PAGE_INDEX (1-based).
			JsonObject u = r.user();
			JsonArray mine = new JsonArray();
			JsonArray log = PlatformServer.db.getAsJsonArray("pointsLog");
			for (int i = log.size() - 1; i >= 0; i--)
				if (PlatformServer.text(log.get(i).getAsJsonObject(), "userid").equals(PlatformServer.text(u, "userid")))
					mine.add(log.get(i).deepCopy());
			long index = Math.max(1, PlatformServer.number(r.str("PAGE_INDEX"))), size = PlatformServer.number(r.str("PAGE_SIZE"));
			JsonArray page = new JsonArray();
			for (long i = (index - 1) * size; i < mine.size() && i < index * size; i++)
				page.add(mine.get((int) i));
			JsonObject b = new JsonObject();
			b.add("pointsLogInfos", page);
			return b;
		});
		// ---- authService: the identity register ----
		PlatformServer.ROUTES.put("authservice/CW0101", r -> {
			// verifyRealName / bindCitizenCard: status "1" when name and ID number belong together, "0" when not
			requireIdentity(r);
			JsonObject b = new JsonObject();
			b.addProperty("status", isCitizen(r.str("NAME"), r.str("IDCARD")) ? "1" : "0");
			return b;
		});
		PlatformServer.ROUTES.put("authservice/CW0103", r -> {
			// registerEnterprise: the agent must be a known citizen (an error code otherwise); the enterprise is stored.
			JsonObject u = r.user();
			if (r.str("CORNAME").isEmpty() || r.str("CORCODE").isEmpty())
				throw new PlatformServer.Fail("001031", "企业信息不完整");
			if (!isCitizen(r.str("PERNAME"), r.str("PERIDCARD")))
				throw new PlatformServer.Fail("001032", "经办人姓名与身份证号不符");
			JsonObject e = r.obj().deepCopy();
			e.addProperty("userid", PlatformServer.text(u, "userid"));
			PlatformServer.db.getAsJsonArray("enterprises").add(e);
			return "true";
		});
		PlatformServer.ROUTES.put("authservice/CW0104", r -> {
			// uploadIdentity: a portrait and a name + ID number of the register; "false" otherwise.
			requireIdentity(r);
			if (r.str("PHOTO").isEmpty())
				throw new PlatformServer.Fail("001033", "缺少人像照片");
			return String.valueOf(isCitizen(r.str("NAME"), r.str("IDCARD")));
		});
		// ---- userService: real-name submission ----
		PlatformServer.ROUTES.put("userservice/CW0137", r -> {
			JsonObject u = r.user();
			String idcard = r.str("IDCARDCODE").toLowerCase();
			for (JsonElement e : PlatformServer.db.getAsJsonArray("users"))
				if (e != u && PlatformServer.text(e.getAsJsonObject(), "idcardcode").equalsIgnoreCase(idcard) && !idcard.isEmpty())
					throw new PlatformServer.Fail("001035", "身份证号已被实名认证过");
			if (idcard.isEmpty() || r.str("NAME").isEmpty())
				throw new PlatformServer.Fail("001034", "姓名或身份证号为空");
			JsonObject c = new JsonObject();
			c.addProperty("userid", PlatformServer.text(u, "userid"));
			c.addProperty("name", r.str("NAME"));
			c.addProperty("idcardcode", idcard);
			c.addProperty("applysiteid", r.str("APPLYSITEID"));
			c.addProperty("status", "submitted");
			PlatformServer.db.getAsJsonArray("certifications").add(c);
			u.addProperty("name", r.str("NAME"));
			u.addProperty("idcardcode", idcard);
			u.addProperty("level", "0201");
			return null;
		});
		// ---- cspService: favourites ----
		PlatformServer.ROUTES.put("cspservice/CW0601", r -> {
			JsonObject u = r.user();
			if (favourite(u, r.str("serviceid")) == null) {
				JsonObject f = new JsonObject();
				f.addProperty("userid", PlatformServer.text(u, "userid"));
				f.addProperty("serviceid", r.str("serviceid"));
				f.addProperty("areaid", r.str("areaid"));
				PlatformServer.db.getAsJsonArray("favorites").add(f);
			}
			return "SUCCESS";
		});
		PlatformServer.ROUTES.put("cspservice/CW0602", r -> {
			// serviceid may list several ids, comma-separated (MyCollectionFragment removes a selection)
			java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
			for (String id : r.str("serviceid").split(",")) {
				JsonObject f = favourite(r.user(), id);
				if (f == null)
					return "FAILED";
				found.add(f);
			}
			for (JsonObject f : found)
				PlatformServer.db.getAsJsonArray("favorites").remove(f);
			return "SUCCESS";
		});
		PlatformServer.ROUTES.put("cspservice/CW0604", r -> favourite(r.user(), r.str("serviceid")) == null ? "0" : "1");
		registerAppMgmt();
		// ---- verifyServer: checks the SMS code sent by CW0301 (body true/false); kept if another route file serves it.
		// The code stays for the request that uses it (BindPhoneNumCaptchaFragment checks it, then sends it with CW0135).
		PlatformServer.ROUTES.putIfAbsent("verifyserver/CW0306", r -> {
			String code = PlatformServer.smsCodes.get(r.str("MOBILENUM"));
			return code != null && code.equals(r.str("VCODE"));
		});
	}

	/** For tests only (no app path reaches it): the wallet paid the order; it is kept as ZF0002 keeps one, status PAID. */
	public static void markPaid(String merNo, String orderNo, String amt, String userid) {
		synchronized (PlatformServer.class) {
			JsonObject order = PlatformServer.find(PlatformServer.db.getAsJsonArray("payOrders"), "order_no", orderNo);
			if (order == null) {
				order = new JsonObject();
				PlatformServer.db.getAsJsonArray("payOrders").add(order);
			}
			order.addProperty("order_no", orderNo);
			order.addProperty("mer_no", merNo);
			order.addProperty("userid", userid);
			order.addProperty("order_amt", amt);
			order.addProperty("status", "PAID");
		}
	}

	/** appMgmt: plain REST answers, not the platform's head/body. */
	static void registerAppMgmt() {
		PlatformServer.ROUTES.put("appmgmt/apps/query", r -> {
			String key = PlatformServer.text(PlatformServer.form(r.query), "appkey");
			JsonObject app = PlatformServer.find(PlatformServer.db.getAsJsonArray("h5Apps"), "appkey", key);
			return app == null ? notFound("unknown appkey") : new PlatformServer.Raw(200, app.deepCopy());
		});
		PlatformServer.ROUTES.put("appmgmt/users/", r -> {
			// users/{uid}/grantprv/{appname}/{level}: GET = is it granted, POST = grant it
			String[] p = r.path.split("/");
			int i = java.util.Arrays.asList(p).indexOf("users");
			if (p.length != i + 5 || !"grantprv".equals(p[i + 2]))
				return notFound("no such path");
			String uid = p[i + 1], app = p[i + 3], level = p[i + 4];
			if (PlatformServer.find(PlatformServer.db.getAsJsonArray("users"), "userid", uid) == null
					|| PlatformServer.find(PlatformServer.db.getAsJsonArray("h5Apps"), "appname", app) == null)
				return notFound("unknown user or app");
			JsonObject grant = null;
			for (JsonElement e : PlatformServer.db.getAsJsonArray("appGrants")) {
				JsonObject g = e.getAsJsonObject();
				if (PlatformServer.text(g, "userid").equals(uid) && PlatformServer.text(g, "appname").equals(app)
						&& PlatformServer.number(PlatformServer.text(g, "level")) >= PlatformServer.number(level))
					grant = g;
			}
			if ("POST".equals(r.method)) {
				if (grant == null) {
					grant = new JsonObject();
					grant.addProperty("userid", uid);
					grant.addProperty("appname", app);
					grant.addProperty("level", level);
					PlatformServer.db.getAsJsonArray("appGrants").add(grant);
				}
				return new PlatformServer.Raw(201, grant.deepCopy());
			}
			return grant == null ? notFound("not granted") : new PlatformServer.Raw(200, grant.deepCopy());
		});
	}

	static PlatformServer.Raw notFound(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errCode", 701);
		o.addProperty("errMsg", msg);
		return new PlatformServer.Raw(404, o);
	}

	static JsonObject merchant(PlatformServer.Req r) {
		JsonObject m = PlatformServer.find(PlatformServer.db.getAsJsonArray("payMerchants"), "mer_no", r.str("mer_no"));
		if (m == null || !PlatformServer.text(m, "in_source").equals(r.str("in_source")))
			throw new PlatformServer.Fail("ZF0101", "商户不存在");
		return m;
	}

	/** Turns left of a points task for the user: per day ("daily") or at all ("total"). */
	static int remaining(JsonObject u, JsonObject t) {
		boolean daily = t.has("daily");
		int max = (int) PlatformServer.number(PlatformServer.text(t, daily ? "daily" : "total"));
		String today = day(System.currentTimeMillis());
		int done = 0;
		for (JsonElement e : PlatformServer.db.getAsJsonArray("pointsLog")) {
			JsonObject l = e.getAsJsonObject();
			if (PlatformServer.text(l, "userid").equals(PlatformServer.text(u, "userid"))
					&& PlatformServer.text(l, "points_code").equals(PlatformServer.text(t, "points_code"))
					&& (!daily || day(PlatformServer.number(PlatformServer.text(l, "points_createtime"))).equals(today)))
				done++;
		}
		return Math.max(0, max - done);
	}

	/** Days in a row, up to today, on which the user earned this task's points. */
	static int continuity(JsonObject u, String code) {
		int n = 0;
		for (long t = System.currentTimeMillis();; t -= 24L * 3600 * 1000, n++) {
			boolean found = false;
			for (JsonElement e : PlatformServer.db.getAsJsonArray("pointsLog")) {
				JsonObject l = e.getAsJsonObject();
				found |= PlatformServer.text(l, "userid").equals(PlatformServer.text(u, "userid"))
						&& PlatformServer.text(l, "points_code").equals(code)
						&& day(PlatformServer.number(PlatformServer.text(l, "points_createtime"))).equals(day(t));
			}
			if (!found)
				return n;
		}
	}

	static String day(long millis) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
	}

	static void requireIdentity(PlatformServer.Req r) {
		if (r.str("NAME").isEmpty() || r.str("IDCARD").isEmpty())
			throw new PlatformServer.Fail("001034", "姓名或身份证号为空");
	}

	static boolean isCitizen(String name, String idcard) {
		for (JsonElement e : PlatformServer.db.getAsJsonArray("citizens")) {
			JsonObject c = e.getAsJsonObject();
			if (PlatformServer.text(c, "name").equals(name) && PlatformServer.text(c, "idcard").equalsIgnoreCase(idcard))
				return true;
		}
		return false;
	}

	static JsonObject favourite(JsonObject u, String serviceId) {
		for (JsonElement e : PlatformServer.db.getAsJsonArray("favorites")) {
			JsonObject f = e.getAsJsonObject();
			if (PlatformServer.text(f, "userid").equals(PlatformServer.text(u, "userid")) && PlatformServer.text(f, "serviceid").equals(serviceId))
				return f;
		}
		return null;
	}
}
