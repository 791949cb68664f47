/*
 * Holds one app-list entry's id, name and url. id can be set but has no getter, so only name and
 * url are read back.
 */
package com.zalneno.smw.model;

/**
 * 应用列表中的一项。
 */
public class AppModel {

	private String id;
	private String name;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
