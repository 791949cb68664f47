/*
 * Public fields with no logic; reqprvlvl stays 0 if it is never assigned.
 */
package com.zalneno.smw.model;

/**
 * 应用管理平台按 appkey 查询到的第三方应用：应用名与所需的用户权限级别。
 */
public class CheckAppKeyResponse {

	public String appname;
	public int reqprvlvl;
}
