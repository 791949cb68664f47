/*
 * Plain holder for a district's code and name, both strings, stored by the setters without checks.
 */
package com.zalneno.smw.model;

/**
 * 城市下的区县。
 */
public class CityArea {

	private String areacode;
	private String areaname;

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
}
