package com.zalneno.smw.business.voice.vo;

/**
 * Reply body of a comment post: result "success" and the new comment's id.
 */
public class CommitCommentResult {

	private String result;
	private String commentId;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
}
