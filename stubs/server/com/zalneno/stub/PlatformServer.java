/*
 * Stand-in for the platform server (the *.example hosts of config/ServerConfig and ServerUrls), for
 * the tests and the start. It is not the platform: a small in-memory replacement on the JDK's
 * com.sun.net.httpserver that answers the app's {"head":{...},"body":{...}} POSTs with
 * {"head":{"rtnCode","rtnMsg"},"body":...}, seeded from stubs/server/platform-seed.json.
 * The JVM maps every *.example host to 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts, and this
 * server listens there on port 80, so the app reaches it unchanged. It does not check "sign".
 *
 * Routing: a path <base>/<CODE> (base ending in "/service/" or "-") is keyed "<base name>/<CODE>",
 * the base name without its city prefix (center_, gy_, ...): e.g. /center_sso/service/CW6030 and
 * /sso/service/CW6030 are both "sso/CW6030", /gy_pushserver-CW0103 is "pushserver/CW0103". Other
 * paths are keyed by the path itself. Any path holding "/image/" answers a small PNG (an uploaded
 * avatar: its stored bytes, see AccountRoutes.avatar).
 * To serve another code, add one line to ROUTES in the static block below. A key ending in "/"
 * serves every path below it; a handler returning Raw answers with its own status and JSON.
 */
package com.zalneno.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class PlatformServer {

	public static final String SEED_FILE = "stubs/server/platform-seed.json";
	public static final int PORT = 80;

	/** Answer of the platform when the ticket is missing or unknown (the app re-logs in on it). */
	public static final String NOT_LOGGED_IN = "900902";
	/** Wrong or expired SMS code (LoginFragment.smsLogin maps it to LOGIN_ERROR_CAPTCHA). */
	public static final String BAD_SMS_CODE = "900905";
	/** Unknown user or wrong password at login. */
	public static final String BAD_LOGIN = "900901";

	interface Handler {
		/** Returns the body of a successful answer; throws Fail for a platform error. */
		Object handle(Req r);
	}

	/** A platform error: HTTP 200 with head.rtnCode != "000000". */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** An answer sent as it is (status and JSON, no head/body), for the REST paths of appMgmt. */
	static final class Raw {
		final int status;
		final JsonElement json;

		Raw(int status, JsonElement json) {
			this.status = status;
			this.json = json;
		}
	}

	static final class Req {
		String method, path, query = "";
		JsonObject head = new JsonObject();
		JsonElement body = JsonNull.INSTANCE;

		JsonObject obj() {
			if (body.isJsonObject())
				return body.getAsJsonObject();
			if (body.isJsonPrimitive()) { // hce sends its body as a JSON string
				try {
					JsonElement e = JsonParser.parseString(body.getAsString());
					if (e.isJsonObject())
						return e.getAsJsonObject();
				} catch (RuntimeException ignored) {
				}
			}
			return new JsonObject();
		}

		String str(String key) {
			return text(obj(), key);
		}

		/** The ticket from the head (accessTicket), or from the body (accessTicket / TOKEN). */
		String ticket() {
			String t = text(head, "accessTicket");
			if (t.isEmpty())
				t = str("accessTicket");
			if (t.isEmpty())
				t = str("TOKEN");
			return t;
		}

		/** The user the ticket belongs to; fails with 900902 when there is none. */
		JsonObject user() {
			String uid = tickets.get(ticket());
			JsonObject u = uid == null ? null : find(db.getAsJsonArray("users"), "userid", uid);
			if (u == null)
				throw new Fail(NOT_LOGGED_IN, "未登录或登录已失效");
			return u;
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern CODE_PATH = Pattern.compile("^(.*?)(?:/service/|-)([A-Z]+[0-9]+)$");
	static final Map<String, Handler> ROUTES = new LinkedHashMap<String, Handler>();
	/** Routes that answer raw bytes (files, form posts), keyed by the path without its leading "/". */
	static final Map<String, RawHandler> RAW_ROUTES = new LinkedHashMap<String, RawHandler>();

	interface RawHandler {
		void handle(HttpExchange ex, byte[] body) throws IOException;
	}
	/** Fields of a user record that are never sent back. */
	private static final String[] PRIVATE_USER_FIELDS = { "password", "points", "thirdParty" };
	/** Fields CW6032 may change on the user. */
	private static final String[] PROFILE_FIELDS = { "nickname", "address", "sex", "birthday", "email", "name", "headphotourl" };

	private static HttpServer server;
	private static ExecutorService executor;
	static JsonObject db;
	static final Map<String, String> tickets = new HashMap<String, String>();
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	static final Map<String, Integer> smsCounts = new HashMap<String, Integer>();
	static final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
	static final Random random = new Random();

	static {
		// ---- mobileOperation ----
		ROUTES.put("moperationservice/CW0001", r -> cityList());
		ROUTES.put("moperationservice/CW0201", r -> {
			JsonArray ads = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("ads")) {
				JsonObject ad = e.getAsJsonObject();
				String city = text(ad, "cityId");
				if (text(ad, "positionId").equals(r.str("positionId")) && (city.isEmpty() || city.equals(r.str("cityId"))))
					ads.add(ad);
			}
			return ads;
		});
		ROUTES.put("moperationservice/CW0301", r -> {
			// Body null = no newer version than CLIENT_VERSION (the client's versionCode).
			JsonObject v = db.getAsJsonObject("appVersion");
			if (v == null || number(r.str("CLIENT_VERSION")) >= number(text(v, "version_id")))
				return null;
			return v;
		});
		// ---- userService ----
		ROUTES.put("userservice/CW0029", r -> {
			JsonArray heads = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("cities")) {
				JsonObject c = e.getAsJsonObject(), h = new JsonObject();
				h.addProperty("appkey", text(c, "appkey"));
				h.addProperty("appid", text(c, "appid"));
				h.addProperty("citycode", text(c, "cityCode"));
				heads.add(h);
			}
			return heads;
		});
		ROUTES.put("userservice/CW0032", r -> cityPart(r.str("CITY_CODE"), "areas"));
		ROUTES.put("userservice/CW0037", r -> cityPart(r.str("CITY_CODE"), "questionTypes"));
		// body true = the number is free (not registered)
		ROUTES.put("userservice/CW0103", r -> find(db.getAsJsonArray("users"), "mobilenum", r.str("MOBILENUM")) == null);
		ROUTES.put("userservice/CW0134", r -> publicUser(r.user()));
		ROUTES.put("userservice/CW0142", r -> {
			// Log in (or register, then log in) with the SMS code; the body is the ticket.
			String mobile = r.str("MOBILENUM");
			String code = smsCodes.get(mobile);
			if (code == null || !code.equals(r.str("CODE")))
				throw new Fail(BAD_SMS_CODE, "验证码错误");
			smsCodes.remove(mobile);
			JsonObject u = find(db.getAsJsonArray("users"), "mobilenum", mobile);
			if (u == null) {
				u = newUser(r.str("SITEID"));
				u.addProperty("login", mobile);
				u.addProperty("mobilenum", mobile);
				u.addProperty("mobileisbound", "01");
				u.addProperty("role", r.str("ROLE"));
			}
			return issueTicket(u);
		});
		// ---- verifyServer: sends the SMS code (UserProxy.checkBusinessLimit) ----
		ROUTES.put("verifyserver/CW0301", r -> {
			String mobile = r.str("MOBILENUM");
			int sent = smsCounts.containsKey(mobile) ? smsCounts.get(mobile) : 0;
			JsonObject b = new JsonObject();
			if (sent >= db.get("smsLimit").getAsInt()) {
				b.addProperty("isMax", true);
				return b;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(mobile, code);
			smsCounts.put(mobile, sent + 1);
			System.out.println("[platform] SMS to " + mobile + " (type " + r.str("BUSINESSTYPE") + "): " + code);
			b.addProperty("isMax", false);
			return b;
		});
		// ---- cspService ----
		ROUTES.put("cspservice/CW0505", r -> {
			// [ { "<cityCode>": [channel, ...] }, ... ], only the asked city when cityId is sent
			JsonObject channels = db.getAsJsonObject("channels");
			JsonArray out = new JsonArray();
			for (JsonElement e : db.getAsJsonArray("cities")) {
				String city = text(e.getAsJsonObject(), "cityCode");
				if (!r.str("cityId").isEmpty() && !r.str("cityId").equals(city))
					continue;
				JsonObject entry = new JsonObject();
				entry.add(city, channels.has(city) ? channels.get(city) : channels.get("*"));
				out.add(entry);
			}
			return out;
		});
		ROUTES.put("cspservice/CW0506", r -> db.getAsJsonArray("blackList"));
		// ---- mServiceModel ----
		ROUTES.put("mservicemodel/CW0101", r -> {
			JsonObject layouts = db.getAsJsonObject("layouts");
			String key = r.str("areaId") + "/" + r.str("positionCode");
			JsonElement groups = layouts.has(key) ? layouts.get(key) : layouts.get(r.str("positionCode"));
			JsonArray out = new JsonArray();
			if (groups != null)
				for (JsonElement g : groups.getAsJsonArray())
					out.add(expandGroup(g.getAsJsonObject()));
			return out;
		});
		ROUTES.put("mservicemodel/CW0102", r -> {
			for (Map.Entry<String, JsonElement> l : db.getAsJsonObject("layouts").entrySet())
				for (JsonElement g : l.getValue().getAsJsonArray())
					if (text(g.getAsJsonObject(), "contentId").equals(r.str("groupId")))
						return expandGroup(g.getAsJsonObject()).get("contents");
			return new JsonArray();
		});
		// ---- sso ----
		ROUTES.put("sso/CW6030", r -> {
			String name = r.str("username");
			JsonArray users = db.getAsJsonArray("users");
			JsonObject u = find(users, "mobilenum", name);
			if (u == null)
				u = find(users, "login", name);
			if (u == null || !text(u, "password").equalsIgnoreCase(r.str("password")))
				throw new Fail(BAD_LOGIN, "用户名或密码错误");
			JsonObject b = new JsonObject();
			b.addProperty("accessTicket", issueTicket(u));
			return b;
		});
		ROUTES.put("sso/CW6031", r -> {
			if (db.has("ticketCheckFailure"))
				throw new Fail(text(db, "ticketCheckFailure"), "系统繁忙，请稍后再试");
			return publicUser(r.user());
		});
		ROUTES.put("sso/CW6032", r -> {
			// Updates the profile fields sent (none: the ticket is only checked, as at logout).
			JsonObject u = r.user();
			for (String f : PROFILE_FIELDS)
				if (r.obj().has(f))
					u.addProperty(f, r.str(f));
			return null;
		});
		ROUTES.put("sso/CW6033", r -> {
			// Third-party login: the user bound to (type, openid), created on first use.
			String type = r.str("type"), openid = r.str("openid").isEmpty() ? r.str("accesstoken") : r.str("openid");
			JsonObject u = null;
			for (JsonElement e : db.getAsJsonArray("users")) {
				JsonArray bound = e.getAsJsonObject().getAsJsonArray("thirdParty");
				if (bound != null)
					for (JsonElement b : bound)
						if (text(b.getAsJsonObject(), "type").equals(type) && text(b.getAsJsonObject(), "openid").equals(openid))
							u = e.getAsJsonObject();
			}
			if (u == null) {
				u = newUser(r.str("siteid"));
				JsonObject b = new JsonObject();
				b.addProperty("type", type);
				b.addProperty("openid", openid);
				JsonArray bound = new JsonArray();
				bound.add(b);
				u.add("thirdParty", bound);
			}
			JsonObject b = new JsonObject();
			b.addProperty("accessTicket", issueTicket(u));
			return b;
		});
		// ---- pushServer ----
		ROUTES.put("pushserver/CW0103", r -> {
			JsonArray devices = db.getAsJsonArray("pushDevices");
			removeDevice(devices, r.str("userid"), r.str("devicecode"));
			devices.add(r.obj());
			return null;
		});
		ROUTES.put("pushserver/CW0104", r -> {
			removeDevice(db.getAsJsonArray("pushDevices"), r.str("userid"), r.str("devicecode"));
			return null;
		});
		// ---- points ----
		ROUTES.put("points/CW0101", r -> {
			JsonObject b = new JsonObject();
			JsonObject u = r.user();
			b.addProperty("points", u.has("points") ? u.get("points").getAsInt() : 0);
			return b;
		});
		SearchRoutes.register();
		ContentRoutes.register();
		AccountRoutes.register();
		PayRoutes.register();
		CardRoutes.register();
		QuestionRoutes.register();
		MapRoutes.register();
	}

	private PlatformServer() {
	}

	// ------------------------------------------------------------------ static API for tests

	/** Starts the server on 127.0.0.1:80 (daemon threads); a second call in the same JVM does nothing. */
	public static synchronized void start() {
		if (server != null)
			return;
		if (db == null)
			reset();
		try {
			final HttpServer s = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("localhost"), PORT), 0);
			s.createContext("/", PlatformServer::serve);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "platform-stub");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			// The dispatcher thread takes the daemon flag of the thread that starts it.
			Thread starter = new Thread(s::start, "platform-stub-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
			System.out.println("[platform] stand-in listening on 127.0.0.1:" + PORT);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("platform stand-in cannot listen on 127.0.0.1:" + PORT, e);
		}
	}

	/** Stops the server and frees the port; the state is kept (see reset). */
	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	public static synchronized boolean isRunning() {
		return server != null;
	}

	/** Reloads the seed file and forgets tickets, SMS codes and the request log. */
	public static synchronized void reset() {
		try {
			String text = new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
			db = JsonParser.parseString(text).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SEED_FILE + " (working dir must be the repo root)", e);
		}
		tickets.clear();
		smsCodes.clear();
		smsCounts.clear();
		requestLog.clear();
	}

	/** For tests: the ticket check (sso CW6031) answers this platform error code until reset(). */
	public static synchronized void failTicketChecks(String code) {
		db.addProperty("ticketCheckFailure", code);
	}

	/** The last SMS code sent to this number and not yet used, or null. */
	public static synchronized String getLastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Route keys served so far, in order, e.g. "sso/CW6030" (unknown paths are logged too). */
	public static List<String> getRequestLog() {
		synchronized (requestLog) {
			return new ArrayList<String>(requestLog);
		}
	}

	/** The route key of a request path, as used in ROUTES and the request log. */
	public static String routeKey(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		Matcher m = CODE_PATH.matcher(p);
		if (!m.matches())
			return p;
		String base = m.group(1).replaceFirst("^(center|gy|gz|bj|wh|qhd|ly|lo|yc|rs|wp)_", "").replaceFirst("DCMS$", "");
		return base.toLowerCase() + "/" + m.group(2);
	}

	// ------------------------------------------------------------------ HTTP

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] raw = readAll(ex.getRequestBody());
			if (path.contains("/image/")) {
				log(ex.getRequestMethod(), path, "image", "200");
				byte[] avatar = AccountRoutes.avatar(path);
				send(ex, 200, avatar != null ? "image/jpeg" : "image/png", avatar != null ? avatar : png(path));
				return;
			}
			RawHandler rh = RAW_ROUTES.get(path.substring(1));
			if (rh != null) {
				synchronized (PlatformServer.class) {
					log(ex.getRequestMethod(), path, path.substring(1), "raw");
					rh.handle(ex, raw);
				}
				return;
			}
			String key = routeKey(path);
			Handler h = ROUTES.get(key);
			for (Map.Entry<String, Handler> e : ROUTES.entrySet()) // keys ending in "/" take every path below them
				if (h == null && e.getKey().endsWith("/") && key.startsWith(e.getKey()))
					h = e.getValue();
			if (h == null) {
				log(ex.getRequestMethod(), path, key, "404");
				send(ex, 404, "application/json;charset=UTF-8", "{\"errCode\":701,\"errMsg\":\"no such service\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = path;
			r.query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
			if (raw.length > 0) {
				JsonElement msg = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
				if (msg.isJsonObject()) {
					JsonObject o = msg.getAsJsonObject();
					if (o.has("head") && o.get("head").isJsonObject())
						r.head = o.getAsJsonObject("head");
					if (o.has("body"))
						r.body = o.get("body");
				}
			}
			String code = "000000", rtnMsg = "成功";
			JsonElement body;
			synchronized (PlatformServer.class) {
				try {
					Object result = h.handle(r);
					if (result instanceof Raw) {
						log(r.method, path, key, String.valueOf(((Raw) result).status));
						send(ex, ((Raw) result).status, "application/json;charset=UTF-8", GSON.toJson(((Raw) result).json).getBytes(StandardCharsets.UTF_8));
						return;
					}
					body = result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result);
				} catch (Fail f) {
					code = f.code;
					rtnMsg = f.getMessage();
					body = JsonNull.INSTANCE;
				}
			}
			log(r.method, path, key, code);
			JsonObject head = new JsonObject();
			head.addProperty("rtnCode", code);
			head.addProperty("rtnMsg", rtnMsg);
			JsonObject answer = new JsonObject();
			answer.add("head", head);
			answer.add("body", body);
			send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8",
					("{\"errCode\":702,\"errMsg\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void log(String method, String path, String key, String result) {
		requestLog.add(key);
		System.out.println("[platform] " + method + " " + path + " -> " + key + " " + result);
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}

	// ------------------------------------------------------------------ data helpers

	static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The fields of a form body or a query string (a=1&b=2), URL-decoded. */
	static JsonObject form(String text) {
		JsonObject fields = new JsonObject();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** The lower-case hex digest (MD5, SHA-1) of the text's UTF-8 bytes. */
	static String hexDigest(String algorithm, String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement e : list)
			if (e.isJsonObject() && text(e.getAsJsonObject(), field).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject cityList() {
		JsonArray all = new JsonArray(), hot = new JsonArray();
		for (JsonElement e : db.getAsJsonArray("cities")) {
			JsonObject c = e.getAsJsonObject(), item = new JsonObject();
			for (String f : new String[] { "cityCode", "cityName", "level", "serviceTel", "openState" })
				if (c.has(f))
					item.add(f, c.get(f));
			all.add(item);
			if (c.has("hotOrder")) {
				JsonObject h = new JsonObject();
				h.addProperty("cityName", text(c, "cityName"));
				h.add("cityOrder", c.get("hotOrder"));
				hot.add(h);
			}
		}
		JsonObject b = new JsonObject();
		b.add("cityList", all);
		b.add("hotCityList", hot);
		return b;
	}

	/** A list kept on a city of the seed (areas, questionTypes); empty for an unknown city. */
	static JsonArray cityPart(String cityCode, String part) {
		JsonObject c = find(db.getAsJsonArray("cities"), "cityCode", cityCode);
		return c != null && c.has(part) ? c.getAsJsonArray(part) : new JsonArray();
	}

	/**
	 * A layout group with its "services" ids replaced by the service records, as "contents"; group
	 * and services are completed with serviceDefaults.
	 */
	static JsonObject expandGroup(JsonObject g) {
		JsonObject out = withDefaults(g);
		JsonElement ids = out.remove("services");
		if (ids != null) {
			JsonArray contents = new JsonArray();
			for (JsonElement id : ids.getAsJsonArray()) {
				JsonObject s = find(db.getAsJsonArray("services"), "contentId", id.getAsString());
				if (s != null)
					contents.add(withDefaults(s));
			}
			out.add("contents", contents);
		}
		return out;
	}

	static JsonObject withDefaults(JsonObject o) {
		JsonObject out = db.has("serviceDefaults") ? db.getAsJsonObject("serviceDefaults").deepCopy() : new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			out.add(e.getKey(), e.getValue().deepCopy());
		return out;
	}

	static JsonObject newUser(String siteId) {
		JsonArray users = db.getAsJsonArray("users");
		long max = 10000;
		for (JsonElement e : users)
			max = Math.max(max, number(text(e.getAsJsonObject(), "userid")));
		JsonObject u = new JsonObject();
		u.addProperty("userid", String.valueOf(max + 1));
		u.addProperty("siteid", siteId);
		u.addProperty("provider", "0");
		u.addProperty("level", "01");
		u.addProperty("isfirstlogin", "1");
		u.addProperty("nickname", "");
		u.addProperty("headphotourl", "image/get/system/avatar/" + (max + 1) + ".jpg"); // the address served, as AccountRoutes.avatar
		u.addProperty("points", 0);
		users.add(u);
		return u;
	}

	static String issueTicket(JsonObject user) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tickets.put(t, text(user, "userid"));
		return t;
	}

	static JsonObject publicUser(JsonObject u) {
		JsonObject out = u.deepCopy();
		for (String f : PRIVATE_USER_FIELDS)
			out.remove(f);
		return out;
	}

	static void removeDevice(JsonArray devices, String userid, String devicecode) {
		for (int i = devices.size() - 1; i >= 0; i--) {
			JsonObject d = devices.get(i).getAsJsonObject();
			if (text(d, "userid").equals(userid) && text(d, "devicecode").equals(devicecode))
				devices.remove(i);
		}
	}

	// ------------------------------------------------------------------ images

	/** A 48x48 PNG of one colour taken from the path, built by hand (no AWT needed). */
	private static byte[] png(String path) throws IOException {
		int size = 48, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		byte[] rows = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			rows[i++] = 0; // filter: none
			for (int x = 0; x < size; x++) {
				rows[i++] = (byte) (rgb >> 16);
				rows[i++] = (byte) (rgb >> 8);
				rows[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(rows);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		while (!d.finished())
			z.write(b, 0, d.deflate(b));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
