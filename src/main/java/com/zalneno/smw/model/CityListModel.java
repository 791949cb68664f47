/*
 * Plain holder for one city. Each field matches a column of the citylist table that
 * AccountsDBHelper creates, and the setters store values without checks.
 */
package com.zalneno.smw.model;

/**
 * 城市列表中的一个城市，与城市表的列对应（CityListDbAdapter）。
 * openState 为 "2" 表示未开通。
 */
public class CityListModel {

	private String cityCode;
	private String cityName;
	/**
	 * Matches the app_id column; like appKey, it is kept per city rather than taken from
	 * AppConfig.
	 */
	private String appID;
	private String appKey;
	private String cityNameKey;
	/**
	 * The only int field. The level column defaults to 0, which matches the Java default here.
	 */
	private int level;
	private String serviceTel;
	/**
	 * A String, so test the "2" state with equals("2"), not ==. A null value is not "2".
	 */
	private String openState;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/** 城市名的拼音索引 */
	public String getCityNameKey() {
		return cityNameKey;
	}

	public void setCityNameKey(String cityNameKey) {
		this.cityNameKey = cityNameKey;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getOpenState() {
		return openState;
	}

	public void setOpenState(String openState) {
		this.openState = openState;
	}
}
