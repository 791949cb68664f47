/*
 * Holds one comment as a plain bean, with one private String field and a getter and setter pair
 * per attribute. Nothing here parses, checks or converts a value, so counts, flags and times stay
 * text until a caller reads them. Because the class implements Serializable and every field is a
 * String, a whole object can travel in an Intent or Bundle. Adding a field of a type that is not
 * Serializable would make writing the object fail.
 */
package com.zalneno.smw.proxy.model.response;

import java.io.Serializable;

/**
 * One comment of the comment list, every value kept as the server's string (filled by
 * GetCommentListResponse.parseList; CommentDetailActivity also reads it back from JSON).
 */
public class GetCommentListInfoResponse implements Serializable {

    private String id;
    private String modleId;
    private String type;
    private String content;
    private String address;
    private String url;
    private String fromUid;
    private String fromAccount;
    private String fromNickname;
    /**
     * All three counts are strings, so a caller that shows or changes one must parse it and format
     * the new value back to text.
     */
    private String praiseCount;
    private String replyCount;
    private String shareCount;
    /**
     * The flags isPraise, isRepor and isXiaoZhu are stored as text. No allowed values are defined
     * here, so compare them exactly as the server sends them.
     */
    private String isPraise;
    private String isRepor;
    private String isXiaoZhu;
    private String status;
    /**
     * Both timestamps keep the server's text unchanged, and no date format is assumed.
     */
    private String createTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModleId() {
        return modleId;
    }

    public void setModleId(String modleId) {
        this.modleId = modleId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getPraiseCount() {
        return praiseCount;
    }

    /**
     * Takes the count as text, so code that bumps it after a praise must turn the new number into
     * a string itself.
     */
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

    /**
     * Changes only this object; any list that shows the comment must be refreshed by its caller.
     */
    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public String getIsRepor() {
        return isRepor;
    }

    public void setIsRepor(String isRepor) {
        this.isRepor = isRepor;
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
