/*
 * Builds a serializable snapshot of one item's status and counters from a JSON reply. The static
 * parseList reads the nested commentModle object and copies ten keys into the fields through their
 * setters, and callers then read them through the getters. Every value, counts included, is kept
 * as a string, so callers must parse numbers themselves.
 */
package com.zalneno.smw.proxy.model.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentFlagResponse implements Serializable{

    private String id;
    private String createTime;
    private String updateTime;

    private String modleName;
    private String modleType;
    private String status;
    /**
     * The counters hold the raw JSON text; an absent key gives an empty string rather than zero,
     * so any numeric parse needs a fallback.
     */
    private String totalComment;
    private String totalPraise;
    private String totalReply;
    private String totalShare;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getModleName() {
        return modleName;
    }

    public void setModleName(String modleName) {
        this.modleName = modleName;
    }

    public String getModleType() {
        return modleType;
    }

    public void setModleType(String modleType) {
        this.modleType = modleType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(String totalComment) {
        this.totalComment = totalComment;
    }

    public String getTotalPraise() {
        return totalPraise;
    }

    public void setTotalPraise(String totalPraise) {
        this.totalPraise = totalPraise;
    }

    public String getTotalReply() {
        return totalReply;
    }

    public void setTotalReply(String totalReply) {
        this.totalReply = totalReply;
    }

    public String getTotalShare() {
        return totalShare;
    }

    public void setTotalShare(String totalShare) {
        this.totalShare = totalShare;
    }

    /**
     * Returns null when json is null or has no usable commentModle object; otherwise it returns a
     * new instance filled from that nested object. It reads a single object, not an array.
     */
    public static GetCommentFlagResponse parseList(JSONObject json) {
        if (json == null) return null;
        JSONObject dataJson = null;
        try {
            // getJSONObject throws JSONException when the key is missing or is not an object. The
            // exception is caught and printed, which leaves dataJson null, and the check below
            // then returns null.
            dataJson = json.getJSONObject("commentModle");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataJson == null) return null;
        GetCommentFlagResponse info = new GetCommentFlagResponse();
        // optString gives an empty string for any absent key, so a partial object still parses,
        // with blank fields.
        info.setId(dataJson.optString("id"));
        info.setCreateTime(dataJson.optString("createTime"));
        info.setUpdateTime(dataJson.optString("updateTime"));
        info.setModleName(dataJson.optString("modleName"));
        info.setModleType(dataJson.optString("modleType"));
        info.setStatus(dataJson.optString("status"));
        info.setTotalComment(dataJson.optString("totalComment"));
        info.setTotalPraise(dataJson.optString("totalPraise"));
        info.setTotalReply(dataJson.optString("totalReply"));
        info.setTotalShare(dataJson.optString("totalShare"));
        return info;

    }
}
