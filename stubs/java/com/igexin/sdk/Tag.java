/*
 * Stand-in for com.igexin.sdk.Tag of the Getui push SDK, which no registry serves: one push tag.
 */
package com.igexin.sdk;

public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
