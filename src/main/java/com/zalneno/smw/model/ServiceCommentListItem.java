/*
 * Row model for a flat comment list. Each row points at a top-level comment or at one of its
 * replies, with positions that map it back to the source lists. Whoever builds the rows sets the
 * flags and indexes, and nothing here keeps them consistent.
 */
package com.zalneno.smw.model;

/**
 * 服务评论列表中的一行：一级评论（comment，位于列表的 index 处），或它的第 childIndex 条回复
 * （childItem 为 true，commentChild）。提交评论时用 commitRoot / commitChild 带回新评论。
 */
public class ServiceCommentListItem {

	private ServiceCommentResponse comment;
	private ServiceCommentChild commentChild;
	/**
	 * index locates the parent comment; when childItem is true, childIndex locates the reply in
	 * that comment's childList.
	 */
	private int index;
	private int childIndex;
	/**
	 * Defaults to false, so a row is treated as a top-level comment unless it is marked as a
	 * reply.
	 */
	private boolean childItem;
	/**
	 * Marks the final reply of a comment; for example, childIndex 2 in a list of three replies.
	 */
	private boolean lastChild;
	private String repleyParentsId;
	/**
	 * isRootReply has a setter but no getter here.
	 */
	private String isRootReply;
	/**
	 * commitRoot and commitChild hold a newly submitted comment or reply, separate from comment
	 * and commentChild, which hold the row's existing data.
	 */
	private ServiceCommentResponse commitRoot;
	private ServiceCommentChild commitChild;

	public ServiceCommentResponse getComment() {
		return comment;
	}

	public void setComment(ServiceCommentResponse comment) {
		this.comment = comment;
	}

	public ServiceCommentChild getCommentChild() {
		return commentChild;
	}

	public void setCommentChild(ServiceCommentChild commentChild) {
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

	/** 被回复的一级评论的 id */
	public String getRepleyParentsId() {
		return repleyParentsId;
	}

	public void setRepleyParentsId(String repleyParentsId) {
		this.repleyParentsId = repleyParentsId;
	}

	/** "0" 一级回复，"1" 二级回复 */
	public void setIsRootReply(String isRootReply) {
		this.isRootReply = isRootReply;
	}

	public ServiceCommentResponse getCommitRoot() {
		return commitRoot;
	}

	public void setCommitRoot(ServiceCommentResponse commitRoot) {
		this.commitRoot = commitRoot;
	}

	public ServiceCommentChild getCommitChild() {
		return commitChild;
	}

	public void setCommitChild(ServiceCommentChild commitChild) {
		this.commitChild = commitChild;
	}
}
