/*
 * Plain holder for one row of the area table, filled by AppDao from area_code, area_name and
 * parentcode.
 */
package com.zalneno.smw.model;

/**
 * 行政区划：区划代码、名称及上级区划代码（顶级的上级为 1）。
 */
public class AreaModel {

	private int area_code;
	private String area_name;
	/**
	 * AppDao.getAreaName climbs these links upward until it reaches code 1.
	 */
	private int parentcode;

	public int getArea_code() {
		return area_code;
	}

	public void setArea_code(int area_code) {
		this.area_code = area_code;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public int getParentcode() {
		return parentcode;
	}

	public void setParentcode(int parentcode) {
		this.parentcode = parentcode;
	}
}
