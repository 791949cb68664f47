/*
 * Serializable holder for one reply under a root comment. The fields are set and read only through
 * the accessors, with no checks, so any of them can be null.
 */
package com.zalneno.smw.business.voice.vo;

import java.io.Serializable;

/**
 * One reply under a root comment. isRootReply "1" means it answers another reply (toCommentUser),
 * "0" that it answers the root comment.
 */
public class CommentChild implements Serializable {

	private String id;
	private String articleId;
	private String content;
	private String createTime;
	/**
	 * Kept as a String, so compare it with equals("1") or equals("0"), not ==.
	 */
	private String isRootReply;
	/**
	 * Author of this reply, serialized together with it because CommentUser is Serializable too.
	 */
	private CommentUser commentUser;
	/**
	 * The user being answered, held in the same CommentUser type as the author.
	 */
	private CommentUser toCommentUser;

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

	public String getIsRootReply() {
		return isRootReply;
	}

	public void setIsRootReply(String isRootReply) {
		this.isRootReply = isRootReply;
	}

	public CommentUser getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(CommentUser commentUser) {
		this.commentUser = commentUser;
	}

	public CommentUser getToCommentUser() {
		return toCommentUser;
	}

	public void setToCommentUser(CommentUser toCommentUser) {
		this.toCommentUser = toCommentUser;
	}
}
