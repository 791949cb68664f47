package com.zalneno.smw.business.voice.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A root comment of an article with its replies (childList), as the comment list (CW1002) sends
 * it. temp marks a comment added locally that the server has not confirmed yet.
 */
public class Comment2FormVo implements Serializable {

	private String id;
	private String articleId;
	private String userId;
	private String nickname;
	private String content;
	private String createTime;
	private List<CommentChild> childList;
	private boolean temp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArticleId() {
		return articleId;
	}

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

	public List<CommentChild> getChildList() {
		return childList;
	}

	public void setChildList(List<CommentChild> childList) {
		this.childList = childList;
	}

	public boolean isTemp() {
		return temp;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}
}
