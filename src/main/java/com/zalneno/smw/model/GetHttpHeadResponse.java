/*
 * Lists appid and appkey pairs, one HeadItem for each city code.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 各城市请求头使用的 appid/appkey。
 */
public class GetHttpHeadResponse {

	public List<HeadItem> body;

	public static class HeadItem {
		public String appkey;
		public String appid;
		public String citycode;
	}
}
