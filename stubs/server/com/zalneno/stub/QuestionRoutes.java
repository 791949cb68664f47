package com.zalneno.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The question channel page (event CW0041, ChannelProxy.loadChannelPage): the city's questions, newest first. */
final class QuestionRoutes {

	private QuestionRoutes() {
	}

	static void register() {
		PlatformServer.ROUTES.put("event/CW0041", r -> {
			String city = r.str("CITY_CODE");
			if (city.length() < 4)
				throw new PlatformServer.Fail("900101", "城市编码为空");
			List<JsonObject> qs = new ArrayList<JsonObject>();
			for (JsonObject q : ContentRoutes.objects(ContentRoutes.list("questions")))
				if (PlatformServer.text(q, "area_code").startsWith(city.substring(0, 4))
						&& (r.str("CHANNEL_ID").isEmpty() || r.str("CHANNEL_ID").equals(PlatformServer.text(q, "type_id"))))
					qs.add(q);
			return ContentRoutes.questionPage(qs, r);
		});
	}
}
