/*
 * Holds one praise record as a plain bean, with one private String field and a getter and setter
 * pair each. Nothing here converts or checks values, so ids, the count and the times all stay
 * text. Being Serializable with only String fields, the whole record can be passed in an Intent or
 * Bundle.
 */
package com.zalneno.smw.proxy.model.response;

import java.io.Serializable;

/**
 * One praise record of a comment, every value kept as the server's string (filled by
 * GetPraiseListResponse.parseList).
 */
public class GetPraiseListInfoResponse implements Serializable {

    /**
     * Three separate ids are carried: id, commentId and modleId. Nothing here checks that they
     * differ or are non-empty.
     */
    private String id;
    private String commentId;
    private String modleId;
    private String userId;
    private String userAccount;
    private String userNickname;
    private String url;
    /**
     * Kept as text like every field here, so arithmetic on it needs parsing first, and a missing
     * value stays null.
     */
    private String count;
    /**
     * Both timestamps hold the server's text unchanged, and no date format is assumed.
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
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
