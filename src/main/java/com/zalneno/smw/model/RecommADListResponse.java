/*
 * Ad items in body, each with a title, a target link and an image link.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 推荐广告位列表。
 */
public class RecommADListResponse {

	public List<AdItem> body;

	public static class AdItem {
		public String adTitle;
		public String adUrl;
		public String imgUrl;
	}
}
