/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK, which no registry serves:
 * one location result. As in the SDK, a result without a fix carries an error type and
 * Double.MIN_VALUE for both coordinates. The stand-in's results never carry an address, so
 * getCity() answers null (the SDK's answer when no address is known).
 */
package com.baidu.location;

public class BDLocation {
	/** Fix from GPS. */
	public static final int TypeGpsLocation = 61;
	/** No fix: nothing to locate by (no GPS, cell or Wi-Fi data). */
	public static final int TypeCriteriaException = 62;
	/** Fix from the network locator. */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String locationDescribe;

	public BDLocation(int locType, double latitude, double longitude, String locationDescribe) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationDescribe = locationDescribe;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}

	/** City name of the address; null: the stand-in's results carry no address. */
	public String getCity() {
		return null;
	}
}
