/*
 * Serializable bean for one reply under a comment, holding its author, an optional target, text,
 * time and level.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 服务评论下的二级回复。level 为 "2" 时表示回复某人（toUserId、toNickname）。
 */
public class ServiceCommentChild implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * serviceId has a setter but no getter, so it cannot be read back through this class.
	 */
	private String serviceId;
	private String userId;
	private String nickname;
	/**
	 * The target fields stay null unless set; the class comment ties them to level "2".
	 */
	private String toUserId;
	private String toNickname;
	private String content;
	/**
	 * Kept as a string, so no date format is checked.
	 */
	private String createTime;
	/**
	 * level is a string, so compare it with equals against "2", not with ==.
	 */
	private String level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The only accessor for serviceId.
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
