/*
 * Bean for one conversation summary: the peer key, the unread count, and the last message's type,
 * time, content and icon, plus a thread name, link, pin flag and owner.
 */
package com.zalneno.smw.model;

/**
 * 消息会话（按 peer 归并的一组消息），由 AccountsDbAdapter 从会话表读出。
 */
public class MessageThreadModel {

	private String peer;
	/**
	 * Defaults to 0, so a thread built without setUcount shows no unread messages.
	 */
	private int ucount;
	private String lmMsgtype;
	/**
	 * The last message's time, kept as a string with no format check.
	 */
	private String lmCreateTime;
	private String threadName;
	private String lmContent;
	private String url;
	private String lmIconPath;
	/**
	 * isTop and userId have setters only, so callers can fill them but this class gives no way to
	 * read them back.
	 */
	private String isTop;
	private String userId;

	public String getPeer() {
		return peer;
	}

	public void setPeer(String peer) {
		this.peer = peer;
	}

	/** 未读条数 */
	public int getUcount() {
		return ucount;
	}

	public void setUcount(int ucount) {
		this.ucount = ucount;
	}

	/** 最后一条消息的类型 */
	public String getLmMsgtype() {
		return lmMsgtype;
	}

	public void setLmMsgtype(String lmMsgtype) {
		this.lmMsgtype = lmMsgtype;
	}

	/**
	 * Returns the stored string as it is and may be null if it was never set.
	 */
	public String getLmCreateTime() {
		return lmCreateTime;
	}

	public void setLmCreateTime(String lmCreateTime) {
		this.lmCreateTime = lmCreateTime;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getLmContent() {
		return lmContent;
	}

	public void setLmContent(String lmContent) {
		this.lmContent = lmContent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLmIconPath() {
		return lmIconPath;
	}

	public void setLmIconPath(String lmIconPath) {
		this.lmIconPath = lmIconPath;
	}

	/**
	 * Setter only; isTop is a string here, unlike the int isTop in QuestionThreadModel.
	 */
	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
