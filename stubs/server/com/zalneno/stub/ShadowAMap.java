/*
 * Stand-in for what AMap's renderer and location layer do on a device (test scope: a Robolectric
 * shadow of com.amap.api.maps.AMap, named by a test in @Config(shadows)). The served AMap classes run
 * here, but the map never draws (no GL), so it never reports that it has loaded, and it never
 * locates. This shadow keeps the listeners the code sets and, when a test says so, delivers what the
 * map would: load() the map-loaded event, locate(lat, lon) a fix to each map whose location layer is
 * on. Every other call goes to the served class.
 */
package com.zalneno.stub;

import android.location.Location;

import com.amap.api.maps.AMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(AMap.class)
public class ShadowAMap {

	private static final List<ShadowAMap> maps = new ArrayList<ShadowAMap>();

	private AMap.OnMapLoadedListener loaded;
	private AMap.OnMyLocationChangeListener located;
	private boolean locating;

	@Implementation
	protected void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
		loaded = listener;
		keep();
	}

	@Implementation
	protected void setOnMyLocationChangeListener(AMap.OnMyLocationChangeListener listener) {
		located = listener;
		keep();
	}

	@Implementation
	protected void setMyLocationEnabled(boolean enabled) {
		locating = enabled;
		keep();
	}

	private void keep() {
		if (!maps.contains(this))
			maps.add(this);
	}

	/** Every map made so far has drawn its first frame. */
	public static void load() {
		for (ShadowAMap m : new ArrayList<ShadowAMap>(maps))
			if (m.loaded != null)
				m.loaded.onMapLoaded();
	}

	/** The location layer of every map that has it on reports this fix. */
	public static void locate(double latitude, double longitude) {
		Location fix = new Location("amap");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		for (ShadowAMap m : new ArrayList<ShadowAMap>(maps))
			if (m.locating && m.located != null)
				m.located.onMyLocationChange(fix);
	}

	@Resetter
	public static void reset() {
		maps.clear();
	}
}
