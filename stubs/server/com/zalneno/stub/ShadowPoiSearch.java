/*
 * Stand-in for AMap's place search service (test scope: a Robolectric shadow of
 * com.amap.api.services.poisearch.PoiSearch, named by a test in @Config(shadows)). The served
 * PoiSearch asks https://restapi.amap.com, which can't be had here; this one sends the same question
 * (GET v3/place/around: keywords, location "lon,lat", radius, offset, page) to the platform's
 * stand-in (MapRoutes), which searches its service points, and hands AMap's answer back as PoiResult
 * on the main thread, as the served class does. Other calls go to the served class.
 */
package com.zalneno.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import static com.zalneno.stub.PlatformServer.text;

@Implements(PoiSearch.class)
public class ShadowPoiSearch {

	private PoiSearch.Query query;
	private PoiSearch.SearchBound bound;
	private PoiSearch.OnPoiSearchListener listener;

	@Implementation
	protected void __constructor__(Context context, PoiSearch.Query query) {
		this.query = query;
	}

	@Implementation
	protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
		this.listener = listener;
	}

	@Implementation
	protected void setBound(PoiSearch.SearchBound bound) {
		this.bound = bound;
	}

	@Implementation
	protected void searchPOIAsyn() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			PoiResult result = null;
			int code = AMapException.CODE_AMAP_SUCCESS;
			try {
				LatLonPoint at = bound.getCenter();
				URL url = new URL("http://localhost:" + PlatformServer.PORT + "/v3/place/around?keywords="
						+ URLEncoder.encode(query.getQueryString(), "UTF-8") + "&location=" + at.getLongitude() + ","
						+ at.getLatitude() + "&radius=" + bound.getRange() + "&offset=" + query.getPageSize()
						+ "&page=" + query.getPageNum());
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				JsonObject answer;
				try (InputStream in = c.getInputStream()) {
					answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				}
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				for (JsonElement e : answer.getAsJsonArray("pois")) {
					JsonObject p = e.getAsJsonObject();
					String[] lonLat = text(p, "location").split(",");
					PoiItem item = new PoiItem(text(p, "id"), new LatLonPoint(Double.parseDouble(lonLat[1]),
							Double.parseDouble(lonLat[0])), text(p, "name"), text(p, "address"));
					item.setDistance(Integer.parseInt(text(p, "distance")));
					pois.add(item);
				}
				int count = Integer.parseInt(text(answer, "count"));
				result = PoiResult.createPagedResult(query, bound, Collections.<String>emptyList(),
						Collections.<SuggestionCity>emptyList(), query.getPageSize(),
						(count + query.getPageSize() - 1) / query.getPageSize(), pois);
			} catch (Exception e) {
				code = AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION;
			}
			final PoiResult r = result;
			final int rc = code;
			main.post(() -> listener.onPoiSearched(r, rc));
		}).start();
	}
}
