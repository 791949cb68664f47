/*
 * An interest tag with an id and a type name.
 */
package com.zalneno.smw.model;

/**
 * 兴趣标签；checked 为本地的选中状态。
 */
public class LikeTagModel {

	public String id;
	public String type_name;
	/**
	 * Starts false until set, because Java booleans default to false.
	 */
	public boolean checked;
}
