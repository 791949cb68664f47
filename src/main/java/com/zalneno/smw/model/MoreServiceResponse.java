/*
 * A catalog with its name, nesting depth and the services it contains.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * “更多服务”的一个目录，depth 为目录层级。
 */
public class MoreServiceResponse {

	public String catalogName;
	public int depth;
	public List<MoreServiceItem> services;
}
