/*
 * Bill summary with the income and expenditure totals as strings and one card for each paying
 * service.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 缴费服务的账单明细：收入、支出合计及各缴费服务的卡片内容。
 */
public class PayDetailListResponse {

	public String income;
	public String expenditure;
	public List<PayServiceModel> resultList;

	public static class PayServiceModel {
		/** 对应的服务 id */
		public String serviced;
		public String title;
		public String content;
	}
}
