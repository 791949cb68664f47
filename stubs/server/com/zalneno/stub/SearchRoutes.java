/*
 * Stand-in for the platform server (see PlatformServer): the service search of the main screen
 * (mServiceModel CW0404), matching the keyword against the stored services' names and descriptions;
 * the all-services catalogs (mServiceModel CW0201, seed "catalogs" by positionCode); a service's
 * detail (cspService CW0137, asked when a logged-in user opens a service); the home services a
 * user customises (cspService CW0605 stores them per user and city; mServiceModel CW0101 then
 * answers a layout group marked "custom" with them, type "01", followed by its "choices" groups,
 * type "02", to pick from); the question channels a user subscribes to (event CW0042 lists the
 * city's channels from seed "questionChannels", event CW0040 stores the chosen ids per device and
 * city, event CW0039 answers them, all of the city's until some are stored); the news channels
 * likewise (informationBusiness CW1012 lists the city's from seed "newsChannels", CW1014 stores a
 * device's choice, CW1013 answers it); the traffic limit (cspService CW0701: seed "trafficLimits",
 * today's weekday flagged dayCurrentWk); liked tags (cspService CW0136 lists seed "likeTags", CW0135
 * stores a device's choice per city, CW0134 answers it). For tests, the channels (cspService
 * CW0505) answer a platform error while one is set with failChannels (until reset()).
 */
package com.zalneno.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class SearchRoutes {

	private SearchRoutes() {
	}

	static void register() {
		final PlatformServer.Handler cityChannels = PlatformServer.ROUTES.get("cspservice/CW0505");
		PlatformServer.ROUTES.put("cspservice/CW0505", r -> {
			String code = PlatformServer.text(PlatformServer.db, "channelsFailure");
			if (!code.isEmpty())
				throw new PlatformServer.Fail(code, "系统繁忙");
			return cityChannels.handle(r);
		});
		final PlatformServer.Handler layouts = PlatformServer.ROUTES.get("mservicemodel/CW0101");
		PlatformServer.ROUTES.put("mservicemodel/CW0101", r -> {
			JsonArray out = (JsonArray) layouts.handle(r);
			for (JsonElement e : out) {
				JsonObject g = e.getAsJsonObject();
				if (!g.has("custom"))
					continue;
				JsonArray ids = customServices(r, r.str("areaId"));
				JsonArray contents = new JsonArray();
				for (JsonElement id : ids != null ? ids : g.getAsJsonArray("defaultServices")) {
					JsonObject s = PlatformServer.find(PlatformServer.db.getAsJsonArray("services"), "contentId", id.getAsString());
					if (s != null)
						contents.add(PlatformServer.withDefaults(s));
				}
				for (JsonElement choice : g.getAsJsonArray("choices"))
					for (Map.Entry<String, JsonElement> l : PlatformServer.db.getAsJsonObject("layouts").entrySet())
						for (JsonElement c : l.getValue().getAsJsonArray())
							if (PlatformServer.text(c.getAsJsonObject(), "contentId").equals(choice.getAsString()))
								contents.add(PlatformServer.expandGroup(c.getAsJsonObject()));
				g.add("contents", contents);
			}
			return out;
		});
		PlatformServer.ROUTES.put("cspservice/CW0136", r -> PlatformServer.db.getAsJsonArray("likeTags"));
		PlatformServer.ROUTES.put("cspservice/CW0135", r -> {
			JsonArray chosen = new JsonArray();
			for (String id : r.str("LIKE_TYPE_IDS").split(","))
				for (JsonElement tag : PlatformServer.db.getAsJsonArray("likeTags"))
					if (PlatformServer.text(tag.getAsJsonObject(), "id").equals(id))
						chosen.add(tag.deepCopy());
			if (!PlatformServer.db.has("deviceTags"))
				PlatformServer.db.add("deviceTags", new JsonObject());
			PlatformServer.db.getAsJsonObject("deviceTags").add(r.str("DEVICE_ID") + "/" + r.str("AREA_ID"), chosen);
			return null;
		});
		PlatformServer.ROUTES.put("cspservice/CW0134", r -> {
			JsonObject stored = PlatformServer.db.getAsJsonObject("deviceTags");
			JsonElement chosen = stored == null ? null : stored.get(r.str("DEVICE_ID") + "/" + r.str("AREA_ID"));
			return chosen != null ? chosen : new JsonArray();
		});
		PlatformServer.ROUTES.put("event/CW0042", r -> forCity(PlatformServer.db.getAsJsonObject("questionChannels"), r.str("CITY_CODE")));
		PlatformServer.ROUTES.put("event/CW0040", r -> storeChoice("channelSubscriptions", r));
		PlatformServer.ROUTES.put("event/CW0039", r -> chosen(PlatformServer.db.getAsJsonObject("questionChannels"), "channelSubscriptions", r.str("deviceCode"), r.str("areaId")));
		PlatformServer.ROUTES.put("informationbusiness/CW1012", r -> {
			JsonElement all = forCity(PlatformServer.db.getAsJsonObject("newsChannels"), r.str("channelname").replace("_myvoice", ""));
			return all != null ? all : new JsonArray();
		});
		PlatformServer.ROUTES.put("informationbusiness/CW1013", r -> chosen(PlatformServer.db.getAsJsonObject("newsChannels"), "newsSubscriptions", r.str("deviceCode"), r.str("areaId")));
		PlatformServer.ROUTES.put("informationbusiness/CW1014", r -> storeChoice("newsSubscriptions", r));
		PlatformServer.ROUTES.put("cspservice/CW0701", r -> {
			int today = java.time.Instant.ofEpochMilli(Long.parseLong(r.str("currentTime"))).atZone(java.time.ZoneId.systemDefault()).getDayOfWeek().getValue();
			JsonArray out = new JsonArray();
			for (JsonElement e : trafficLimits(r.str("citycode"))) {
				JsonObject l = e.getAsJsonObject().deepCopy();
				l.addProperty("dayCurrentWk", l.remove("week").getAsInt() == today);
				out.add(l);
			}
			return out;
		});
		PlatformServer.ROUTES.put("cspservice/CW0605", r -> {
			JsonObject u = r.user();
			JsonArray ids = new JsonArray();
			for (String id : r.str("serviceids").split(","))
				if (!id.isEmpty())
					ids.add(id);
			if (!PlatformServer.db.has("customServices"))
				PlatformServer.db.add("customServices", new JsonObject());
			PlatformServer.db.getAsJsonObject("customServices").add(PlatformServer.text(u, "userid") + "/" + r.str("areaid"), ids);
			return null;
		});
		PlatformServer.ROUTES.put("mservicemodel/CW0404", r -> {
			String word = r.str("searchInfo");
			JsonArray found = new JsonArray();
			for (JsonElement e : PlatformServer.db.getAsJsonArray("services")) {
				JsonObject s = PlatformServer.withDefaults(e.getAsJsonObject());
				String name = PlatformServer.text(s, "contentName");
				if (word.isEmpty() || !(name.contains(word) || PlatformServer.text(s, "contentDesc").contains(word)))
					continue;
				JsonObject info = serviceInfo(s);
				found.add(info);
			}
			return found;
		});
		PlatformServer.ROUTES.put("mservicemodel/CW0201", r -> {
			JsonArray out = new JsonArray();
			JsonElement catalogs = PlatformServer.db.getAsJsonObject("catalogs").get(r.str("positionCode"));
			if (catalogs != null)
				for (JsonElement c : catalogs.getAsJsonArray()) {
					JsonObject catalog = c.getAsJsonObject().deepCopy();
					JsonElement ids = catalog.remove("services");
					if (ids != null) {
						JsonArray services = new JsonArray();
						for (JsonElement id : ids.getAsJsonArray()) {
							JsonObject s = PlatformServer.find(PlatformServer.db.getAsJsonArray("services"), "contentId", id.getAsString());
							if (s != null)
								services.add(serviceInfo(PlatformServer.withDefaults(s)));
						}
						catalog.add("services", services);
					}
					out.add(catalog);
				}
			return out;
		});
		PlatformServer.ROUTES.put("cspservice/CW0137", r -> {
			JsonObject s = PlatformServer.find(PlatformServer.db.getAsJsonArray("services"), "contentId", r.str("serviceId"));
			if (s == null)
				throw new PlatformServer.Fail("900100", "服务不存在");
			return serviceInfo(PlatformServer.withDefaults(s));
		});
	}

	/** For tests: replaces a channel's layout groups (mServiceModel CW0101); reset() reloads the seed's. */
	public static void putLayout(String positionCode, String groupsJson) {
		synchronized (PlatformServer.class) {
			PlatformServer.db.getAsJsonObject("layouts").add(positionCode, com.google.gson.JsonParser.parseString(groupsJson));
		}
	}

	/** For tests: the channels (cspService CW0505) answer this platform error code until reset(). */
	public static void failChannels(String code) {
		synchronized (PlatformServer.class) {
			PlatformServer.db.addProperty("channelsFailure", code);
		}
	}

	/** The city's channels (byCity: per city code, "*" = any) that the device chose (stored comma-separated ids), all until it chose some. */
	private static JsonArray chosen(JsonObject byCity, String stored, String device, String city) {
		JsonElement all = forCity(byCity, city);
		JsonObject choices = PlatformServer.db.getAsJsonObject(stored);
		JsonElement ids = choices == null ? null : choices.get(device + "/" + city);
		if (all == null || ids == null)
			return all == null ? new JsonArray() : all.getAsJsonArray();
		JsonArray out = new JsonArray();
		for (String id : ids.getAsString().split(","))
			for (JsonElement c : all.getAsJsonArray())
				if (PlatformServer.text(c.getAsJsonObject(), "channelId").equals(id))
					out.add(c);
		return out;
	}

	/** A city's entry of byCity (per city code), or the "*" one that serves any city. */
	private static JsonElement forCity(JsonObject byCity, String city) {
		return byCity.has(city) ? byCity.get(city) : byCity.get("*");
	}

	/** A city's traffic limits (seed "trafficLimits", one per weekday that has one), none for a city without. */
	static JsonArray trafficLimits(String city) {
		JsonElement limits = PlatformServer.db.getAsJsonObject("trafficLimits").get(city);
		return limits != null ? limits.getAsJsonArray() : new JsonArray();
	}

	/** Stores the channel ids (comma-separated) a device chose for a city under db key stored. */
	private static Object storeChoice(String stored, PlatformServer.Req r) {
		if (!PlatformServer.db.has(stored))
			PlatformServer.db.add(stored, new JsonObject());
		PlatformServer.db.getAsJsonObject(stored).addProperty(r.str("deviceCode") + "/" + r.str("areaId"), r.str("channels"));
		return null;
	}

	/** The services the ticket's user chose for the city, or null (no user, or none stored). */
	private static JsonArray customServices(PlatformServer.Req r, String city) {
		String uid = PlatformServer.tickets.get(r.ticket());
		JsonObject stored = PlatformServer.db.getAsJsonObject("customServices");
		return uid == null || stored == null ? null : stored.getAsJsonArray(uid + "/" + city);
	}

	/** A service record in the service* fields of the search and catalog answers. */
	static JsonObject serviceInfo(JsonObject s) {
		JsonObject info = new JsonObject();
		info.addProperty("serviceId", PlatformServer.text(s, "contentId"));
		info.addProperty("serviceName", PlatformServer.text(s, "contentName"));
		info.addProperty("serviceDescription", PlatformServer.text(s, "contentDesc"));
		info.addProperty("serviceImage", PlatformServer.text(s, "contentImage"));
		info.addProperty("serviceUrl", PlatformServer.text(s, "contentUrl"));
		info.addProperty("accessAuthority", PlatformServer.text(s, "accessAuthority"));
		info.addProperty("serviceTel", PlatformServer.text(s, "serviceTel"));
		info.addProperty("serviceProvider", PlatformServer.text(s, "serviceProvider"));
		return info;
	}
}
