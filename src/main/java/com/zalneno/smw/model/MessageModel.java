/*
 * Bean for one push message; every field but isTaskbar has a getter and a setter, and isTaskbar
 * can only be set. Being Serializable, an instance can travel whole inside an Intent or a Bundle.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 一条推送消息，保存在本地消息表中（AccountsDbAdapter 与数据库列一一对应）。
 * pushId 是服务端的消息 id（列 "id"），rowId 是本地行号（列 "_id"）。
 */
public class MessageModel implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java from computing one from the class shape, so serialized
	 * instances stay readable only while field changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setRowId runs, because int fields default to 0.
	 */
	private int rowId;
	/**
	 * The key used to group messages into threads, the same role as peer in MessageThreadModel.
	 */
	private String peer;
	private String pushId;
	private String title;
	/**
	 * Message body text, kept apart from title.
	 */
	private String msg;
	/**
	 * Kept as a string, so no date format or range is checked here.
	 */
	private String createTime;
	private String msgType;
	private String msgSender;
	private String senderId;
	private String url;
	private String icon;
	private String obligate;
	/**
	 * isRead and isReplyed are int flags rather than booleans, and both are 0 until their setters
	 * run.
	 */
	private int isRead;
	private int isReplyed;
	private String userId;
	/**
	 * popup is a string flag, so compare it with equals rather than ==.
	 */
	private String popup;
	/**
	 * Write-only: there is no getter, so the value can be set but not read back through this
	 * class.
	 */
	private String isTaskbar;

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getPeer() {
		return peer;
	}

	public void setPeer(String peer) {
		this.peer = peer;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgSender() {
		return msgSender;
	}

	public void setMsgSender(String msgSender) {
		this.msgSender = msgSender;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getObligate() {
		return obligate;
	}

	public void setObligate(String obligate) {
		this.obligate = obligate;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsReplyed() {
		return isReplyed;
	}

	public void setIsReplyed(int isReplyed) {
		this.isReplyed = isReplyed;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPopup() {
		return popup;
	}

	public void setPopup(String popup) {
		this.popup = popup;
	}

	/**
	 * The only accessor for isTaskbar, which no getter exposes.
	 */
	public void setIsTaskbar(String isTaskbar) {
		this.isTaskbar = isTaskbar;
	}
}
