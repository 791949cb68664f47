/*
 * Platform stand-in routes for content: news articles and their comments
 * (informationBusiness), questions and answers (userService), weather, service comments
 * (cspService) and push messages (pushServer). State lives in PlatformServer.db, seeded from the
 * keys articles, articleComments, questions, weather, serviceComments and pushMessages of
 * platform-seed.json; what is posted is stored there, so the lists show it. The seed's article of
 * channel "<city>_zytz" feeds the notice ticker; the points task APP0000000001001 (pointTypes) is
 * the one the article screens send after a comment.
 */
package com.zalneno.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class ContentRoutes {

	private ContentRoutes() {
	}

	/** For tests: the article lists (CW1006, CW1015) answer this platform error code until reset(). */
	public static void failLists(String code) {
		synchronized (PlatformServer.class) {
			PlatformServer.db.addProperty("listsFailure", code);
		}
	}

	static void checkLists() {
		if (PlatformServer.db.has("listsFailure"))
			throw new PlatformServer.Fail(PlatformServer.text(PlatformServer.db, "listsFailure"), "系统繁忙，请稍后再试");
	}

	static JsonArray list(String key) {
		if (!PlatformServer.db.has(key))
			PlatformServer.db.add(key, new JsonArray());
		return PlatformServer.db.getAsJsonArray(key);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** Items from offset start, at most size of them. */
	static JsonArray slice(List<JsonObject> all, int start, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(start, 0); i < all.size() && out.size() < size; i++)
			out.add(all.get(i).deepCopy());
		return out;
	}

	static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : a)
			out.add(e.getAsJsonObject());
		return out;
	}

	static JsonObject article(String id) {
		JsonObject a = PlatformServer.find(list("articles"), "id", id);
		if (a == null)
			throw new PlatformServer.Fail("900100", "文章不存在");
		return a;
	}

	static int commentCount(String articleId) {
		int n = 0;
		for (JsonElement e : list("articleComments"))
			if (PlatformServer.text(e.getAsJsonObject(), "articleId").equals(articleId))
				n++;
		return n;
	}

	/** An article as listed: its stored fields, content left out, the live comment count. */
	static JsonObject listed(JsonObject a, boolean withContent) {
		JsonObject o = a.deepCopy();
		if (!withContent)
			o.remove("content");
		o.addProperty("commentCount", String.valueOf(commentCount(PlatformServer.text(a, "id"))));
		return o;
	}

	/** Articles of a channel ("<city>_myvoice" or the bare channel), of the business types asked. */
	static List<JsonObject> channelArticles(String channelname, String types, String isTop) {
		List<String> wanted = types.isEmpty() ? null : Arrays.asList(types.split(","));
		List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		for (JsonObject a : objects(list("articles"))) {
			String ch = PlatformServer.text(a, "channel");
			if (!channelname.equals(ch) && !channelname.equals(ch + "_myvoice"))
				continue;
			if (wanted != null && !wanted.contains(PlatformServer.text(a, "businesstype")))
				continue;
			if (!isTop.isEmpty() && !isTop.equals(PlatformServer.text(a, "isTop")))
				continue;
			out.add(listed(a, false));
		}
		return out;
	}

	static JsonObject question(String eventId) {
		JsonObject q = PlatformServer.find(list("questions"), "event_id", eventId);
		if (q == null)
			throw new PlatformServer.Fail("900100", "问题不存在");
		return q;
	}

	/** A page (PAGE_NO from 1) of questions as CW0019/CW0020/CW0024 answer it. */
	static JsonObject questionPage(List<JsonObject> qs, PlatformServer.Req r) {
		int size = Math.max(num(r.str("PAGE_SIZE"), 10), 1), page = Math.max(num(r.str("PAGE_NO"), 1), 1);
		JsonArray out = new JsonArray();
		for (JsonObject q : qs.subList(Math.min((page - 1) * size, qs.size()), Math.min(page * size, qs.size()))) {
			JsonObject o = q.deepCopy();
			JsonArray answers = o.has("answers") ? o.getAsJsonArray("answers") : new JsonArray();
			o.remove("answers");
			o.addProperty("comment_num", answers.size());
			if (answers.size() > 0)
				o.add("comment", answers);
			out.add(o);
		}
		JsonObject b = new JsonObject();
		b.addProperty("totalRecord", qs.size());
		b.addProperty("totalPage", (qs.size() + size - 1) / size);
		b.add("resultList", out);
		return b;
	}

	static String nextId(String prefix, JsonArray a) {
		return prefix + (a.size() + 1) + "_" + Long.toString(System.nanoTime() % 100000);
	}

	static void register() {
		// ---- informationBusiness: articles ----
		PlatformServer.ROUTES.put("informationbusiness/CW1006", r -> {
			checkLists();
			List<JsonObject> all = channelArticles(r.str("channelname"), r.str("businesstype"), r.str("isTop"));
			return slice(all, num(r.str("pageIndex"), 0), num(r.str("pageSize"), 20));
		});
		PlatformServer.ROUTES.put("informationbusiness/CW1015", r -> {
			// { recommend: the first recommendSize of type 1, nomal: a page of the types asked }
			checkLists();
			List<JsonObject> rec = channelArticles(r.str("channelname"), "1", "");
			List<JsonObject> all = channelArticles(r.str("channelname"), r.str("businesstype"), "");
			JsonObject b = new JsonObject();
			b.add("recommend", slice(rec, 0, num(r.str("recommendSize"), 0)));
			b.add("nomal", slice(all, num(r.str("pageIndex"), 0), num(r.str("pageSize"), 20)));
			return b;
		});
		PlatformServer.ROUTES.put("informationbusiness/CW1008", r -> listed(article(r.str("articleId")), true));
		PlatformServer.ROUTES.put("informationbusiness/CW1009", r -> {
			// Counts a like (the request names no user, so every one counts) and answers the article
			// as VoiceInfoImageArticleDetailActivity reads it: its images, each with its text.
			JsonObject a = article(r.str("articleId"));
			a.addProperty("likes", (a.has("likes") ? a.get("likes").getAsInt() : 0) + 1);
			JsonObject b = new JsonObject();
			b.addProperty("articleName", PlatformServer.text(a, "name"));
			b.addProperty("summary", PlatformServer.text(a, "summary"));
			b.addProperty("pubPath", PlatformServer.text(a, "pubPath"));
			b.addProperty("commentCount", String.valueOf(commentCount(PlatformServer.text(a, "id"))));
			b.add("articleImagesVos", a.has("images") ? a.get("images").deepCopy() : new JsonArray());
			return b;
		});
		PlatformServer.ROUTES.put("informationbusiness/CW1002", r -> {
			// Newest first, from offset pageIndex; replies (parentId != 0) ride in childList.
			String id = r.str("articleId");
			article(id);
			List<JsonObject> roots = new java.util.ArrayList<JsonObject>();
			for (JsonObject c : objects(list("articleComments")))
				if (PlatformServer.text(c, "articleId").equals(id))
					roots.add(0, c);
			return slice(roots, num(r.str("pageIndex"), 0), num(r.str("pageSize"), 10));
		});
		PlatformServer.ROUTES.put("informationbusiness/CW1001", r -> {
			// Posts a comment (token = the poster's ticket).
			String ticket = r.str("token");
			String uid = PlatformServer.tickets.get(ticket);
			if (uid == null)
				throw new PlatformServer.Fail(PlatformServer.NOT_LOGGED_IN, "未登录或登录已失效");
			if (r.str("content").trim().isEmpty())
				throw new PlatformServer.Fail("900101", "评论内容不能为空");
			article(r.str("articleId"));
			JsonArray comments = list("articleComments");
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId("c", comments));
			c.addProperty("articleId", r.str("articleId"));
			c.addProperty("userId", uid);
			c.addProperty("nickname", r.str("nickname"));
			c.addProperty("content", r.str("content"));
			c.addProperty("parentId", r.str("parentId"));
			c.addProperty("createTime", now());
			c.add("childList", new JsonArray());
			comments.add(c);
			JsonObject b = new JsonObject();
			b.addProperty("result", "success");
			b.addProperty("commentId", PlatformServer.text(c, "id"));
			return b;
		});
		PlatformServer.ROUTES.put("informationbusiness/CW1007", r -> {
			// Removes a comment by id.
			JsonArray comments = list("articleComments");
			for (int i = 0; i < comments.size(); i++)
				if (PlatformServer.text(comments.get(i).getAsJsonObject(), "id").equals(r.str("id"))) {
					comments.remove(i);
					return "success";
				}
			throw new PlatformServer.Fail("900100", "评论不存在");
		});

		// ---- userService: questions and answers ----
		PlatformServer.ROUTES.put("userservice/CW0003", r -> {
			if (r.str("IMG_STR").isEmpty())
				throw new PlatformServer.Fail("900101", "图片为空");
			JsonArray images = list("questionImages");
			String path = "/image/question/" + (images.size() + 1) + ".png";
			images.add(path);
			return path;
		});
		PlatformServer.Handler post = r -> {
			JsonObject u = r.str("TOKEN").isEmpty() ? null : r.user();
			if (r.str("CONTENT").trim().isEmpty())
				throw new PlatformServer.Fail("900101", "内容不能为空");
			JsonArray qs = list("questions");
			JsonObject q = new JsonObject();
			q.addProperty("event_id", nextId("q", qs));
			q.addProperty("user_id", u == null ? "" : PlatformServer.text(u, "userid"));
			q.addProperty("user_name", u == null ? "游客" : PlatformServer.text(u, "nickname"));
			q.addProperty("user_photo", "");
			q.addProperty("title", r.str("TITLE"));
			q.addProperty("content", r.str("CONTENT"));
			q.addProperty("address", r.str("ADDRESS"));
			q.addProperty("image_url", r.str("IMAGE_URL"));
			q.addProperty("area_code", r.str("AREA_CODE"));
			q.addProperty("type_id", r.str("TYPE_ID"));
			q.addProperty("create_time", now());
			q.addProperty("status", 0);
			q.add("answers", new JsonArray());
			JsonArray newest = new JsonArray(); // newest first
			newest.add(q);
			newest.addAll(qs);
			PlatformServer.db.add("questions", newest);
			JsonObject b = new JsonObject();
			b.addProperty("event_id", PlatformServer.text(q, "event_id"));
			return b;
		};
		PlatformServer.ROUTES.put("userservice/CW0002", post);
		PlatformServer.ROUTES.put("userservice/CW0025", post);
		PlatformServer.ROUTES.put("userservice/CW0020", r -> questionPage(objects(list("questions")), r));
		PlatformServer.Handler mine = r -> {
			String uid = PlatformServer.text(r.user(), "userid");
			List<JsonObject> qs = new java.util.ArrayList<JsonObject>();
			for (JsonObject q : objects(list("questions")))
				if (PlatformServer.text(q, "user_id").equals(uid))
					qs.add(q);
			return questionPage(qs, r);
		};
		PlatformServer.ROUTES.put("userservice/CW0019", mine);
		PlatformServer.ROUTES.put("userservice/CW0024", mine);
		PlatformServer.ROUTES.put("userservice/CW0021", r -> {
			JsonObject q = question(r.str("EVENT_ID"));
			JsonObject o = new JsonObject();
			o.addProperty("user_id", PlatformServer.text(q, "user_id"));
			o.addProperty("name", PlatformServer.text(q, "user_name"));
			o.addProperty("address", PlatformServer.text(q, "address"));
			o.addProperty("title", PlatformServer.text(q, "title"));
			o.addProperty("content", PlatformServer.text(q, "content"));
			o.addProperty("create_time", PlatformServer.text(q, "create_time"));
			o.addProperty("image_url", PlatformServer.text(q, "image_url"));
			o.addProperty("node_name", "");
			JsonArray answers = q.has("answers") ? q.getAsJsonArray("answers") : new JsonArray();
			o.addProperty("comment_num", answers.size());
			JsonArray gov = new JsonArray();
			for (JsonElement a : answers)
				if (a.getAsJsonObject().has("userType") && a.getAsJsonObject().get("userType").getAsInt() == 1)
					gov.add(a);
			o.add("govCommentList", gov);
			return o;
		});
		PlatformServer.ROUTES.put("userservice/CW0023", r -> {
			JsonObject q = question(r.str("EVENT_ID"));
			List<JsonObject> answers = objects(q.has("answers") ? q.getAsJsonArray("answers") : new JsonArray());
			int size = Math.max(num(r.str("PAGE_SIZE"), 10), 1), page = Math.max(num(r.str("PAGE_NO"), 1), 1);
			JsonObject b = new JsonObject();
			b.addProperty("totalPage", (answers.size() + size - 1) / size);
			b.add("resultList", slice(answers, (page - 1) * size, size));
			return b;
		});
		PlatformServer.ROUTES.put("userservice/CW0006", r -> {
			JsonObject u = r.user();
			JsonObject q = question(r.str("EVENT_ID"));
			if (r.str("ANSWER_CONTENT").trim().isEmpty())
				throw new PlatformServer.Fail("900101", "回答内容不能为空");
			JsonObject a = new JsonObject();
			a.addProperty("comment_id", nextId("ans", q.getAsJsonArray("answers")));
			a.addProperty("parent_id", "");
			a.addProperty("answerType", 1);
			a.addProperty("userType", 0);
			a.addProperty("user_id", PlatformServer.text(u, "userid"));
			a.addProperty("user_name", PlatformServer.text(u, "nickname"));
			a.addProperty("answer_content", r.str("ANSWER_CONTENT"));
			a.addProperty("create_time", now());
			a.addProperty("is_accept", 0);
			a.add("comment", new JsonArray());
			q.getAsJsonArray("answers").add(a);
			JsonObject b = new JsonObject();
			b.addProperty("epals_reply_id", PlatformServer.text(a, "comment_id"));
			return b;
		});
		PlatformServer.ROUTES.put("userservice/CW0031", r -> {
			// A reply (answerType 3) under the answer COMMENT_ID.
			JsonObject q = question(r.str("EVENT_ID"));
			JsonObject parent = PlatformServer.find(q.getAsJsonArray("answers"), "comment_id", r.str("COMMENT_ID"));
			if (parent == null)
				throw new PlatformServer.Fail("900100", "回答不存在");
			if (r.str("ANSWER_CONTENT").trim().isEmpty())
				throw new PlatformServer.Fail("900101", "回复内容不能为空");
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", nextId("rep", parent.getAsJsonArray("comment")));
			c.addProperty("parent_id", r.str("COMMENT_ID"));
			c.addProperty("answerType", 3);
			c.addProperty("user_id", r.str("USER_ID"));
			c.addProperty("user_name", r.str("USER_NAME"));
			c.addProperty("comment_user_id", r.str("COMMENT_USERID"));
			c.addProperty("comment_username", r.str("COMMENT_USERNAME"));
			c.addProperty("answer_content", r.str("ANSWER_CONTENT"));
			c.addProperty("create_time", now());
			parent.getAsJsonArray("comment").add(c);
			JsonObject b = new JsonObject();
			b.addProperty("comment_id", PlatformServer.text(c, "comment_id"));
			return b;
		});
		PlatformServer.ROUTES.put("userservice/CW0030", r -> {
			String id = r.str("COMMENT_ID");
			for (JsonObject q : objects(list("questions")))
				for (JsonObject a : objects(q.getAsJsonArray("answers"))) {
					if ("0".equals(r.str("ISPARENT")) && PlatformServer.text(a, "comment_id").equals(id)) {
						q.getAsJsonArray("answers").remove(a); // an answer (VoiceDetailActivity: ISPARENT "0"), its replies with it
						return null;
					}
					JsonArray replies = a.getAsJsonArray("comment");
					for (int i = 0; replies != null && i < replies.size(); i++)
						if (PlatformServer.text(replies.get(i).getAsJsonObject(), "comment_id").equals(id)) {
							replies.remove(i);
							return null;
						}
				}
			throw new PlatformServer.Fail("900100", "评论不存在");
		});
		PlatformServer.ROUTES.put("userservice/CW0028", r -> {
			// The asker accepts the answer COMMENT_ID (VoiceDetailActivity's 采纳).
			JsonObject a = PlatformServer.find(question(r.str("EVENT_ID")).getAsJsonArray("answers"), "comment_id", r.str("COMMENT_ID"));
			if (a == null)
				throw new PlatformServer.Fail("900100", "回答不存在");
			a.addProperty("is_accept", 1);
			a.addProperty("top_time", now());
			return null;
		});

		// ---- weather ----
		PlatformServer.ROUTES.put("weatherservice/CW0002", r -> {
			// The current weather with today's forecast as weatherToday: WeatherFragment reads the first, the home modules both.
			JsonObject w = weather(r.str("siteid")), b = w.getAsJsonObject("current").deepCopy();
			b.add("weatherToday", w.getAsJsonObject("forecast").get("today").deepCopy());
			// Today's plates ("4和9") from the traffic limits that cspService CW0701 answers; none on a day without one.
			String plates = "";
			for (JsonElement e : SearchRoutes.trafficLimits(r.str("siteid")))
				if (e.getAsJsonObject().get("week").getAsInt() == java.time.LocalDate.now().getDayOfWeek().getValue())
					plates = PlatformServer.text(e.getAsJsonObject(), "blankNm").replace(" ", "");
			b.addProperty("vehicleLimit", plates);
			return b;
		});
		PlatformServer.ROUTES.put("weatherservice/CW0001", r -> {
			// The forecast travels as JSON text (the app strips the quoting itself).
			JsonObject w = weather(r.str("siteid"));
			return PlatformServer.GSON.toJson(w.getAsJsonObject("forecast"));
		});

		// ---- cspService: service comments ----
		PlatformServer.ROUTES.put("cspservice/CW0301", r -> {
			String id = r.str("serviceId");
			List<JsonObject> roots = new java.util.ArrayList<JsonObject>();
			for (JsonObject c : objects(list("serviceComments")))
				if (PlatformServer.text(c, "articleId").equals(id))
					roots.add(0, c);
			return slice(roots, num(r.str("pageIndex"), 0), num(r.str("pageSize"), 10));
		});
		PlatformServer.ROUTES.put("cspservice/CW0302", r -> {
			JsonObject u = r.user();
			if (r.str("content").trim().isEmpty())
				throw new PlatformServer.Fail("900101", "评论内容不能为空");
			JsonArray comments = list("serviceComments");
			String id = nextId("sc", comments);
			if ("0".equals(r.str("parentId")) || r.str("parentId").isEmpty()) {
				JsonObject c = new JsonObject();
				c.addProperty("id", id);
				c.addProperty("articleId", r.str("serviceId"));
				c.addProperty("userId", PlatformServer.text(u, "userid"));
				c.addProperty("nickname", r.str("nickname"));
				c.addProperty("content", r.str("content"));
				c.addProperty("createTime", now());
				c.add("childList", new JsonArray());
				comments.add(c);
			} else {
				JsonObject parent = PlatformServer.find(comments, "id", r.str("parentId"));
				if (parent == null)
					throw new PlatformServer.Fail("900100", "评论不存在");
				JsonObject c = new JsonObject();
				c.addProperty("id", id);
				c.addProperty("serviceId", r.str("serviceId"));
				c.addProperty("userId", PlatformServer.text(u, "userid"));
				c.addProperty("nickname", r.str("nickname"));
				c.addProperty("toUserId", r.str("toUserId"));
				c.addProperty("toNickname", r.str("toNickname"));
				c.addProperty("content", r.str("content"));
				c.addProperty("createTime", now());
				c.addProperty("level", "2");
				parent.getAsJsonArray("childList").add(c);
			}
			JsonObject b = new JsonObject();
			b.addProperty("commentId", id);
			return b;
		});
		PlatformServer.ROUTES.put("cspservice/CW0303", r -> {
			// Removes the comment (or reply) evaluateId.
			String id = r.str("evaluateId");
			JsonArray comments = list("serviceComments");
			for (int i = 0; i < comments.size(); i++) {
				JsonObject c = comments.get(i).getAsJsonObject();
				if (PlatformServer.text(c, "id").equals(id)) {
					comments.remove(i);
					return null;
				}
				JsonArray kids = c.getAsJsonArray("childList");
				for (int k = 0; kids != null && k < kids.size(); k++)
					if (PlatformServer.text(kids.get(k).getAsJsonObject(), "id").equals(id)) {
						kids.remove(k);
						return null;
					}
			}
			throw new PlatformServer.Fail("900100", "评论不存在");
		});

		// ---- pushServer: messages ----
		PlatformServer.ROUTES.put("pushserver/CW0105", r -> {
			JsonObject m = PlatformServer.find(list("pushMessages"), "id", r.str("id"));
			if (m == null)
				throw new PlatformServer.Fail("900100", "消息不存在");
			return m;
		});
		PlatformServer.ROUTES.put("pushserver/CW0106", r -> {
			// Messages newer than createTime ("" = all).
			JsonArray out = new JsonArray();
			for (JsonObject m : objects(list("pushMessages")))
				if (PlatformServer.text(m, "createTime").compareTo(r.str("createTime")) > 0)
					out.add(m);
			return out;
		});
	}

	static JsonObject weather(String siteid) {
		JsonObject all = PlatformServer.db.getAsJsonObject("weather");
		JsonElement w = all == null ? null : all.get(siteid);
		if (w == null)
			throw new PlatformServer.Fail("900100", "暂无该城市天气");
		return w.getAsJsonObject();
	}
}
