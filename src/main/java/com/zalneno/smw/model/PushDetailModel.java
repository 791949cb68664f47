/*
 * Full push message fetched by id, with every field a public string, including the isTaskbar flag.
 */
package com.zalneno.smw.model;

/**
 * 按 id 获取的推送消息详情。isTaskbar 为 "1" 时在通知栏提醒。
 */
public class PushDetailModel {

	public String id;
	public String title;
	public String msg;
	public String msgType;
	public String msgSender;
	public String senderId;
	public String createTime;
	public String icon;
	public String url;
	public String isTaskbar;
}
