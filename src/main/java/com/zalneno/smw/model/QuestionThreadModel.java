/*
 * Bean for one question row: private fields with getter and setter pairs, several int fields used
 * as flags, and a few fields that can only be set.
 */
package com.zalneno.smw.model;

/**
 * 问答列表中的一个问题，附带最新一条回答（answerContent、replierName、mAnswerUserId、commentUserType）。
 * status 为问题状态（8 已采纳），isTop 为 1 表示置顶。
 */
public class QuestionThreadModel {

	private String eventId;
	private String title;
	private String content;
	/**
	 * Kept as a string, so no date format is checked.
	 */
	private String createTime;
	private String imageUrl;
	private String address;
	private String userId;
	private String userName;
	/**
	 * userPhoto has a setter but no getter, so it cannot be read back through this class.
	 */
	private String userPhoto;
	/**
	 * The comment count is a string, not a number, so parse it before doing arithmetic.
	 */
	private String commentNum;
	/**
	 * status, isTop, isNetReply and isAccept are ints that stay 0 until set.
	 */
	private int status;
	private int isTop;
	/**
	 * Setter only; no getter reads isNetReply back.
	 */
	private int isNetReply;
	private int isAccept;
	/**
	 * Defaults to false; its getter is named getHaveComment instead of using an "is" prefix.
	 */
	private boolean haveComment;
	private String answerContent;
	private String replierName;
	/**
	 * The getter and setter keep the lowercase m right after get and set, as in getmAnswerUserId.
	 */
	private String mAnswerUserId;
	/**
	 * Setter only; no getter reads commentUserType back.
	 */
	private int commentUserType;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The only accessor for userPhoto.
	 */
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	/**
	 * The only accessor for isNetReply.
	 */
	public void setIsNetReply(int isNetReply) {
		this.isNetReply = isNetReply;
	}

	public int getIsAccept() {
		return isAccept;
	}

	public void setIsAccept(int isAccept) {
		this.isAccept = isAccept;
	}

	public boolean getHaveComment() {
		return haveComment;
	}

	public void setHaveComment(boolean haveComment) {
		this.haveComment = haveComment;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getReplierName() {
		return replierName;
	}

	public void setReplierName(String replierName) {
		this.replierName = replierName;
	}

	public String getmAnswerUserId() {
		return mAnswerUserId;
	}

	public void setmAnswerUserId(String mAnswerUserId) {
		this.mAnswerUserId = mAnswerUserId;
	}

	/**
	 * The only accessor for commentUserType.
	 */
	public void setCommentUserType(int commentUserType) {
		this.commentUserType = commentUserType;
	}
}
