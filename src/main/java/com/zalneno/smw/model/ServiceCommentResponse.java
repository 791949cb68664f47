/*
 * Serializable top-level comment with its list of replies and a temp flag.
 */
package com.zalneno.smw.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一条服务评论（一级）及其回复（childList）。temp 表示本地刚提交、尚未从服务端刷新的评论。
 */
public class ServiceCommentResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * articleId has a setter but no getter, so it cannot be read back through this class.
	 */
	private String articleId;
	private String userId;
	private String nickname;
	private String content;
	private String createTime;
	/**
	 * Stored by reference: the getter and setter pass out and keep the same list, so a change made
	 * through either shows in this comment. Serializing needs a serializable list implementation.
	 */
	private List<ServiceCommentChild> childList;
	/**
	 * Defaults to false, so a comment is not temporary unless setTemp(true) is called.
	 */
	private boolean temp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The only accessor for articleId.
	 */
	public void setArticleId(String articleId) {
		this.articleId = articleId;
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

	public List<ServiceCommentChild> getChildList() {
		return childList;
	}

	public void setChildList(List<ServiceCommentChild> childList) {
		this.childList = childList;
	}

	public boolean isTemp() {
		return temp;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}
}
