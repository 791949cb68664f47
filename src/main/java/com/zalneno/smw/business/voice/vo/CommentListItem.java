/*
 * Mutable row holder for the flattened comment list. Each row points at a root comment and, for a
 * reply row, at one of that comment's replies, along with the positions needed to find them in the
 * nested lists. The setters store values without checks.
 */
package com.zalneno.smw.business.voice.vo;

/**
 * One row of the flattened comment list: a root comment, or one of its replies (childItem) at
 * childIndex under the root at index. commitRoot / commitChild hold a comment being posted from
 * this row.
 */
public class CommentListItem {

	private Comment2FormVo comment;
	private CommentChild commentChild;
	/**
	 * Position of the root comment in the list of roots.
	 */
	private int index;
	/**
	 * Position of the reply inside that root's childList.
	 */
	private int childIndex;
	/**
	 * Defaults to false, so a row counts as a root row until this is set.
	 */
	private boolean childItem;
	private boolean lastChild;
	private String repleyParentsId;
	/**
	 * Stored as a String, like the field of the same name in CommentChild.
	 */
	private String isRootReply;
	/**
	 * commitRoot is a Comment2FormVo and commitChild is a CommentChild, so a post from this row
	 * can be either a new root comment or a reply.
	 */
	private Comment2FormVo commitRoot;
	private CommentChild commitChild;

	public Comment2FormVo getComment() {
		return comment;
	}

	public void setComment(Comment2FormVo comment) {
		this.comment = comment;
	}

	public CommentChild getCommentChild() {
		return commentChild;
	}

	public void setCommentChild(CommentChild commentChild) {
		this.commentChild = commentChild;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	public boolean isChildItem() {
		return childItem;
	}

	public void setChildItem(boolean childItem) {
		this.childItem = childItem;
	}

	public boolean isLastChild() {
		return lastChild;
	}

	public void setLastChild(boolean lastChild) {
		this.lastChild = lastChild;
	}

	public String getRepleyParentsId() {
		return repleyParentsId;
	}

	public void setRepleyParentsId(String repleyParentsId) {
		this.repleyParentsId = repleyParentsId;
	}

	public String getIsRootReply() {
		return isRootReply;
	}

	public void setIsRootReply(String isRootReply) {
		this.isRootReply = isRootReply;
	}

	public Comment2FormVo getCommitRoot() {
		return commitRoot;
	}

	public void setCommitRoot(Comment2FormVo commitRoot) {
		this.commitRoot = commitRoot;
	}

	public CommentChild getCommitChild() {
		return commitChild;
	}

	public void setCommitChild(CommentChild commitChild) {
		this.commitChild = commitChild;
	}
}
