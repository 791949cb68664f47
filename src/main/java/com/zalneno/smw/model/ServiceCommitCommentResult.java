/*
 * Holds the id of a newly submitted comment, readable only through its getter.
 */
package com.zalneno.smw.model;

/**
 * 提交服务评论的结果：新评论的 id。
 */
public class ServiceCommitCommentResult {

	private String commentId;

	public String getCommentId() {
		return commentId;
	}
}
