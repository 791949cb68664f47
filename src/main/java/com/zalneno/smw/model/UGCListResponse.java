/*
 * User review row; likeNum, commentNum and score are ints that stay 0 when unset, while
 * publishTime stays a string.
 */
package com.zalneno.smw.model;

/**
 * 一条用户对服务的评价（UGC）。publishTime 为毫秒时间戳，score 为 1 到 5 星。
 */
public class UGCListResponse {

	public String userName;
	public String userHead;
	public String recommend;
	public String serviceName;
	public String serviceIcon;
	public String showUrl;
	public String publishTime;
	public int likeNum;
	public int commentNum;
	public int score;
}
