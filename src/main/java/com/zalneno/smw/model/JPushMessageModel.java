/*
 * Carries only a push message's id, type and title.
 */
package com.zalneno.smw.model;

/**
 * 推送到达时的消息摘要，详情再按 id 获取。
 */
public class JPushMessageModel {

	public String id;
	public String msgType;
	public String title;
}
