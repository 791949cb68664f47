/*
 * Stand-in for the platform server (see PlatformServer): the service search of the main screen
 * (mServiceModel CW0404). Matches the keyword against the stored services' names and descriptions.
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
				JsonObject info = new JsonObject();
				info.addProperty("serviceId", PlatformServer.text(s, "contentId"));
				info.addProperty("serviceName", name);
				info.addProperty("serviceDescription", PlatformServer.text(s, "contentDesc"));
				info.addProperty("serviceImage", PlatformServer.text(s, "contentImage"));
				info.addProperty("serviceUrl", PlatformServer.text(s, "contentUrl"));
				info.addProperty("accessAuthority", PlatformServer.text(s, "accessAuthority"));
				info.addProperty("serviceTel", PlatformServer.text(s, "serviceTel"));
				info.addProperty("serviceProvider", PlatformServer.text(s, "serviceProvider"));
				found.add(info);
			}
			return found;
		});
	}
}
