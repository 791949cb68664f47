/*
 * Holds one page of collected services; each collectionItem carries the name, image, description,
 * link, access level and contact fields of one service.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 收藏的服务列表（分页）。
 */
public class CollectionListResponse {

	/**
	 * Page number of this result page; totalRecord is a separate count kept as its own field.
	 */
	public int pageNo;
	public int totalRecord;
	public List<collectionItem> resultList;

	public static class collectionItem {
		public String contentId;
		public String contentName;
		public String contentImage;
		public String contentDesc;
		public String contentUrl;
		public int accessAuthority;
		public int navigation;
		public String serviceTel;
		public String serviceProvider;
		public String superState;
		public String serviceSuperUrl;
		public String serviceSuperNav;
		public String serviceSuperShareDes;
	}
}
