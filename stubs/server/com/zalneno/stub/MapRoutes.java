/*
 * Routes of the platform stand-in for the map comments (ServerUrls.COMMENT_URL + COM00xx, keyed
 * "comment/COM00xx"): comments (COM0001 add, COM0005 all, COM0009 mine, COM0010 delete), replies
 * (COM0002 add, COM0007 list), praise (COM0003 toggle, COM0011 list) and reports (COM0012 report,
 * COM0013 types). The body answers {code, message, pageBean | list}, code "200" on success.
 * State lives in PlatformServer.db (seed keys comments, commentReplies, commentPraises,
 * commentReports, complaintTypes).
 * The map screens: middleexam SMAP001 (the schools within distance metres of school_lon/school_lat,
 * body {code 200, list} or {code 201} when none), SMAP002 (the service-map categories, {code,
 * mapTypelist}), SMAP008 ({code, status}: "1" shows the more-maps button), and AMap's place search
 * (GET v3/place/around?keywords&location=lon,lat&radius&offset&page, AMap's answer {status, count,
 * pois}) over the seed's servicePoints, asked by ShadowPoiSearch.
 */
package com.zalneno.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.zalneno.stub.PlatformServer.find;
import static com.zalneno.stub.PlatformServer.text;

public final class MapRoutes {

	static void register() {
		PlatformServer.ROUTES.put("middleexam/SMAP001", r -> {
			double lon = Double.parseDouble(r.str("school_lon")), lat = Double.parseDouble(r.str("school_lat"));
			double within = Double.parseDouble(r.str("distance"));
			JsonArray list = new JsonArray();
			for (JsonElement e : CardRoutes.list("schools")) {
				String[] p = text(e.getAsJsonObject(), "school_latlon").split(",");
				if (metres(lon, lat, Double.parseDouble(p[0]), Double.parseDouble(p[1])) <= within)
					list.add(e);
			}
			JsonObject a = new JsonObject();
			a.addProperty("code", list.size() == 0 ? 201 : 200);
			a.add("list", list);
			return a;
		});
		PlatformServer.ROUTES.put("middleexam/SMAP002", r -> {
			JsonObject a = new JsonObject();
			a.addProperty("code", 200);
			a.add("mapTypelist", CardRoutes.list("serviceMapTypes").deepCopy());
			return a;
		});
		PlatformServer.ROUTES.put("middleexam/SMAP008", r -> {
			JsonObject a = answer("200", "成功");
			a.addProperty("status", text(PlatformServer.db, "moreMapShow"));
			return a;
		});
		PlatformServer.ROUTES.put("v3/place/around", r -> {
			JsonObject q = PlatformServer.form(r.query);
			String keywords = text(q, "keywords");
			String radius = q.has("radius") ? text(q, "radius") : "3000";
			String offset = q.has("offset") ? text(q, "offset") : "20", page = q.has("page") ? text(q, "page") : "1";
			String[] at = text(q, "location").split(",");
			double lon = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
			List<JsonObject> hits = new ArrayList<JsonObject>();
			for (JsonElement e : CardRoutes.list("servicePoints")) {
				JsonObject poi = e.getAsJsonObject().deepCopy();
				String[] p = text(poi, "location").split(",");
				long d = Math.round(metres(lon, lat, Double.parseDouble(p[0]), Double.parseDouble(p[1])));
				// Keywords match here only as a plain substring of a seed point's name or type,
				// and only the seed's servicePoints can be found, unlike AMap's place search,
				// which searches its own place data.
				if ((text(poi, "name").contains(keywords) || text(poi, "type").contains(keywords)) && d <= Long.parseLong(radius)) {
					poi.addProperty("distance", String.valueOf(d));
					hits.add(poi);
				}
			}
			hits.sort((x, y) -> Long.compare(Long.parseLong(text(x, "distance")), Long.parseLong(text(y, "distance"))));
			int size = Integer.parseInt(offset), from = (Integer.parseInt(page) - 1) * size;
			JsonArray pois = new JsonArray();
			for (int i = from; i < Math.min(hits.size(), from + size); i++)
				pois.add(hits.get(i));
			JsonObject a = new JsonObject();
			// The status is always "1" with info "OK" in this stub; AMap answers a failed query
			// with status "0" and an error info, which this stub never does, since a missing or
			// malformed location, radius, offset or page throws instead.
			a.addProperty("status", "1");
			a.addProperty("info", "OK");
			a.addProperty("count", String.valueOf(hits.size()));
			a.add("pois", pois);
			return new PlatformServer.Raw(200, a);
		});
		PlatformServer.ROUTES.put("comment/COM0001", r -> {
			JsonObject in = r.obj();
			if (text(in, "content").isEmpty())
				return answer("500", "评论内容不能为空");
			JsonObject c = new JsonObject();
			c.addProperty("id", "C" + UUID.randomUUID().toString().substring(0, 8));
			for (String k : new String[] { "modleId", "content", "fromUid", "fromAccount", "fromNickname", "address", "url" })
				c.addProperty(k, text(in, k));
			long now = System.currentTimeMillis();
			c.addProperty("createTime", String.valueOf(now));
			c.addProperty("updateTime", String.valueOf(now));
			c.addProperty("status", "0");
			c.addProperty("type", "0");
			CardRoutes.list("comments").add(c);
			return answer("200", "评论成功");
		});
		PlatformServer.ROUTES.put("comment/COM0005", r -> page(r, null));
		PlatformServer.ROUTES.put("comment/COM0009", r -> page(r, r.str("userId")));
		PlatformServer.ROUTES.put("comment/COM0010", r -> {
			JsonObject c = find(CardRoutes.list("comments"), "id", r.str("commentId"));
			if (c == null || !text(c, "fromUid").equals(r.str("userId")))
				return answer("500", "只能删除自己的评论");
			CardRoutes.list("comments").remove(c);
			return answer("200", "删除成功");
		});
		PlatformServer.ROUTES.put("comment/COM0002", r -> {
			JsonObject in = r.obj();
			JsonObject c = find(CardRoutes.list("comments"), "id", text(in, "commentId"));
			if (c == null)
				return answer("500", "评论不存在");
			if (text(in, "content").isEmpty())
				return answer("500", "回复内容不能为空");
			JsonObject reply = new JsonObject();
			reply.addProperty("id", "R" + UUID.randomUUID().toString().substring(0, 8));
			for (String k : new String[] { "commentId", "replyId", "content", "fromUid", "fromAccount", "fromNickname", "url" })
				reply.addProperty(k, text(in, k));
			JsonObject to = find(CardRoutes.list("commentReplies"), "id", text(in, "replyId"));
			if (to != null) {
				reply.addProperty("toUid", text(to, "fromUid"));
				reply.addProperty("toNickname", text(to, "fromNickname"));
			}
			reply.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
			CardRoutes.list("commentReplies").add(reply);
			return answer("200", "回复成功");
		});
		PlatformServer.ROUTES.put("comment/COM0007", r -> {
			JsonArray replies = new JsonArray();
			for (JsonElement e : CardRoutes.list("commentReplies"))
				if (text(e.getAsJsonObject(), "commentId").equals(r.str("commentId")))
					replies.add(e);
			return paged(replies, r.str("currentPage"), r.str("currentCount"));
		});
		PlatformServer.ROUTES.put("comment/COM0003", r -> {
			if (find(CardRoutes.list("comments"), "id", r.str("id")) == null)
				return answer("500", "评论不存在");
			JsonObject mine = praise(r.str("id"), r.str("userId"));
			if (mine != null) {
				CardRoutes.list("commentPraises").remove(mine);
			} else {
				JsonObject p = new JsonObject();
				p.addProperty("commentId", r.str("id"));
				p.addProperty("userId", r.str("userId"));
				p.addProperty("userAccount", r.str("userAccount"));
				JsonObject u = find(PlatformServer.db.getAsJsonArray("users"), "userid", r.str("userId"));
				p.addProperty("url", u == null ? "" : text(u, "headphotourl"));
				p.addProperty("userNickname", u == null ? "" : text(u, "nickname"));
				p.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
				CardRoutes.list("commentPraises").add(p);
			}
			return answer("200", "成功");
		});
		PlatformServer.ROUTES.put("comment/COM0011", r -> {
			JsonArray praises = new JsonArray();
			for (JsonElement e : CardRoutes.list("commentPraises"))
				if (text(e.getAsJsonObject(), "commentId").equals(r.str("commentId")))
					praises.add(e);
			return paged(praises, r.str("currentPage"), r.str("currentCount"));
		});
		PlatformServer.ROUTES.put("comment/COM0012", r -> {
			JsonObject in = r.obj();
			if (find(CardRoutes.list("comments"), "id", text(in, "commentId")) == null
					|| find(CardRoutes.list("complaintTypes"), "id", text(in, "shieldId")) == null)
				return answer("500", "投诉失败");
			CardRoutes.list("commentReports").add(in.deepCopy());
			return answer("200", "投诉成功");
		});
		PlatformServer.ROUTES.put("comment/COM0013", r -> {
			JsonObject a = answer("200", "成功");
			a.add("list", CardRoutes.list("complaintTypes").deepCopy());
			return a;
		});
	}

	/** The distance in metres between two points given as longitude and latitude (haversine). */
	static double metres(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(h));
	}

	static JsonObject answer(String code, String message) {
		JsonObject a = new JsonObject();
		a.addProperty("code", code);
		a.addProperty("message", message);
		return a;
	}

	static JsonObject praise(String commentId, String userId) {
		for (JsonElement e : CardRoutes.list("commentPraises")) {
			JsonObject p = e.getAsJsonObject();
			if (text(p, "commentId").equals(commentId) && text(p, "userId").equals(userId))
				return p;
		}
		return null;
	}

	/** The comments (newest first), of one author when fromUid is given, with the viewer's praise and report marks. */
	static JsonObject page(PlatformServer.Req r, String fromUid) {
		String viewer = r.str("userId");
		JsonArray rows = new JsonArray();
		JsonArray all = CardRoutes.list("comments");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject c = all.get(i).getAsJsonObject().deepCopy();
			if (fromUid != null && !text(c, "fromUid").equals(fromUid))
				continue;
			int praises = 0, replies = 0;
			for (JsonElement e : CardRoutes.list("commentPraises"))
				if (text(e.getAsJsonObject(), "commentId").equals(text(c, "id")))
					praises++;
			for (JsonElement e : CardRoutes.list("commentReplies"))
				if (text(e.getAsJsonObject(), "commentId").equals(text(c, "id")))
					replies++;
			boolean reported = false;
			for (JsonElement e : CardRoutes.list("commentReports"))
				if (text(e.getAsJsonObject(), "commentId").equals(text(c, "id")) && text(e.getAsJsonObject(), "fromUid").equals(viewer))
					reported = true;
			c.addProperty("praiseCount", String.valueOf(praises));
			c.addProperty("replyCount", String.valueOf(replies));
			c.addProperty("isPraise", praise(text(c, "id"), viewer) == null ? "0" : "1");
			c.addProperty("isRepor", reported ? "1" : "0");
			rows.add(c);
		}
		return paged(rows, r.str("currentPage"), r.str("currentCount"));
	}

	/** A pageBean of rows: currentPage from 1, currentCount rows a page (all when not given). */
	static JsonObject paged(JsonArray rows, String currentPage, String currentCount) {
		int page = currentPage.isEmpty() ? 1 : Integer.parseInt(currentPage);
		int size = currentCount.isEmpty() ? Math.max(rows.size(), 1) : Integer.parseInt(currentCount);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
			list.add(rows.get(i));
		JsonObject bean = new JsonObject();
		bean.addProperty("currentPage", String.valueOf(page));
		bean.addProperty("currentCount", String.valueOf(size));
		bean.addProperty("totalCount", String.valueOf(rows.size()));
		bean.addProperty("totalPage", String.valueOf((rows.size() + size - 1) / size));
		bean.add("list", list);
		JsonObject a = answer("200", "成功");
		a.add("pageBean", bean);
		return a;
	}
}
