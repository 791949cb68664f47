/*
 * Holds one reply under a comment as a plain bean, with one private String field and a getter and
 * setter pair each. It differs from the comment bean in carrying commentId and replyId, and a
 * second set of user fields. It has no isRepor field, so reply objects carry no report flag.
 * Nothing here converts or checks a value, and because every field is a String, a whole reply can
 * be passed in an Intent or Bundle as a Serializable.
 */
package com.zalneno.smw.proxy.model.response;

import java.io.Serializable;

/**
 * One reply under a comment, every value kept as the server's string (filled by
 * GetReplyListResponse.parseList).
 */
public class GetReplyListInfoResponse implements Serializable {

    /**
     * Four ids sit side by side (id, commentId, modleId and replyId). They are independent
     * strings, and nothing here checks how they relate.
     */
    private String id;
    private String commentId;
    private String modleId;
    private String replyId;
    private String content;
    private String url;
    /**
     * These from-prefixed fields and the to-prefixed fields below match name for name: uid,
     * account and nickname.
     */
    private String fromUid;
    private String fromAccount;
    private String fromNickname;
    /**
     * The to-prefixed set adds toUrl, which pairs with url above; setting one never changes the
     * other.
     */
    private String toUid;
    private String toAccount;
    private String toNickname;
    private String toUrl;
    /**
     * The three counts are strings, so a caller that adds to one must parse it and write the
     * result back as text.
     */
    private String praiseCount;
    private String replyCount;
    private String shareCount;
    /**
     * Flags are text with no allowed values defined here, so compare them exactly as the server
     * sends them.
     */
    private String isPraise;
    private String isXiaoZhu;
    private String status;
    /**
     * Both timestamps are the server's text unchanged, and no date format is assumed.
     */
    private String createTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getModleId() {
        return modleId;
    }

    public void setModleId(String modleId) {
        this.modleId = modleId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getToAccount() {
        return toAccount;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public String getToUrl() {
        return toUrl;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public String getIsXiaoZhu() {
        return isXiaoZhu;
    }

    public void setIsXiaoZhu(String isXiaoZhu) {
        this.isXiaoZhu = isXiaoZhu;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
