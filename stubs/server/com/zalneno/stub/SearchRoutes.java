/*
 * Stand-in for the platform server (see PlatformServer): the service search of the main screen
 * (mServiceModel CW0404), matching the keyword against the stored services' names and descriptions;
 * the all-services catalogs (mServiceModel CW0201, seed "catalogs" by positionCode); a service's
 * detail (cspService CW0137, asked when a logged-in user opens a service).
 */
package com.zalneno.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SearchRoutes {

	private SearchRoutes() {
	}

	static void register() {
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
