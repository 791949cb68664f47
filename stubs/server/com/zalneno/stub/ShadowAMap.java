/*
 * Stand-in for AMap's renderer and location layer (test scope: a Robolectric shadow of
 * com.amap.api.maps.AMap, named by a test in @Config(shadows)). The served AMap classes run here, but
 * the map's engine is native code that can't load, so the served map never moves, shows no region,
 * adds no marker, never reports that it has loaded and never locates. This shadow keeps what the
 * engine would: the camera (target and zoom; moveCamera reports the end of the move to the camera
 * listener), the region the screen shows around it (the map taken as the screen's size, web-mercator
 * scale), the markers added, and the listeners the code sets. A test says when the map has drawn
 * (load()) and where the device is (locate(lat, lon), to each map whose location layer is on).
 * Every other call goes to the served class.
 */
package com.zalneno.stub;

import android.content.res.Resources;
import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.autonavi.amap.mapcore.interfaces.IProjection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(AMap.class)
public class ShadowAMap {

	private static final List<ShadowAMap> maps = new ArrayList<ShadowAMap>();

	private AMap.OnMapLoadedListener loaded;
	private AMap.OnMyLocationChangeListener located;
	private AMap.OnCameraChangeListener moved;
	private boolean locating;
	// the served map's first camera
	private LatLng target = new LatLng(39.92421163425557, 116.39786526560786);
	private float zoom = 10;
	private final List<Marker> markers = new ArrayList<Marker>();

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

	@Implementation
	protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
		moved = listener;
	}

	@Implementation
	protected void moveCamera(CameraUpdate update) {
		CameraPosition to = update.getCameraUpdateFactoryDelegate().cameraPosition;
		if (to == null || to.target == null)
			return;
		target = to.target;
		if (!Float.isNaN(to.zoom) && to.zoom > 0)
			zoom = to.zoom;
		if (moved != null)
			moved.onCameraChangeFinish(getCameraPosition());
	}

	@Implementation
	protected CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom, 0, 0);
	}

	@Implementation
	protected float getScalePerPixel() {
		return (float) (156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom));
	}

	@Implementation
	protected Projection getProjection() {
		return new Projection((IProjection) Proxy.newProxyInstance(IProjection.class.getClassLoader(),
				new Class<?>[] { IProjection.class }, (p, m, args) -> "getVisibleRegion".equals(m.getName()) ? region() : null));
	}

	private VisibleRegion region() {
		double halfWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2.0 * getScalePerPixel();
		double halfHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 2.0 * getScalePerPixel();
		double dLat = halfHeight / 111320, dLon = halfWidth / (111320 * Math.cos(Math.toRadians(target.latitude)));
		LatLng sw = new LatLng(target.latitude - dLat, target.longitude - dLon);
		LatLng ne = new LatLng(target.latitude + dLat, target.longitude + dLon);
		return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne,
				LatLngBounds.builder().include(sw).include(ne).build());
	}

	/** A marker that keeps what is set on it (setX / getX, isX) and leaves the map on remove(). */
	@Implementation
	protected Marker addMarker(final MarkerOptions options) {
		final Map<String, Object> state = new HashMap<String, Object>();
		state.put("Position", options.getPosition());
		state.put("Title", options.getTitle());
		final Marker[] marker = new Marker[1];
		IMarker engine = (IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(), new Class<?>[] { IMarker.class },
				(p, m, args) -> {
					String name = m.getName();
					if (name.equals("remove") || name.equals("destroy"))
						markers.remove(marker[0]);
					else if (name.equals("showInfoWindow") || name.equals("hideInfoWindow"))
						state.put("InfoWindowShown", name.equals("showInfoWindow"));
					else if (name.startsWith("set") && args != null && args.length == 1)
						state.put(name.substring(3), args[0]);
					else if (name.equals("equalsRemote") || name.equals("equals"))
						return p == args[0];
					else if (name.equals("hashCodeRemote") || name.equals("hashCode"))
						return System.identityHashCode(p);
					Object v = name.startsWith("get") ? state.get(name.substring(3)) : name.startsWith("is") ? state.get(name.substring(2)) : null;
					Class<?> type = m.getReturnType();
					if (v == null && type == boolean.class)
						return false;
					if (v == null && type.isPrimitive() && type != void.class)
						return type == float.class ? 0f : type == double.class ? 0d : type == long.class ? 0L : 0;
					return v;
				});
		marker[0] = new Marker(engine);
		markers.add(marker[0]);
		return marker[0];
	}

	@Implementation
	protected void clear() {
		markers.clear();
	}

	private void keep() {
		if (!maps.contains(this))
			maps.add(this);
	}

	/** The markers on every map made so far. */
	public static List<Marker> markers() {
		List<Marker> all = new ArrayList<Marker>();
		for (ShadowAMap m : maps)
			all.addAll(m.markers);
		return all;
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
