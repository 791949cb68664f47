/*
 * Turns one page of a paged reply listing from JSON into a serializable object. parseList copies
 * the four page counters as strings. It then builds one GetReplyListInfoResponse per object in the
 * list array, keeping array order. For each reply it keeps both the sending side (from fields) and
 * the replied-to side (to fields), and formats its two time fields through DateUtils.
 */
package com.zalneno.smw.proxy.model.response;

import com.zalneno.smw.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetReplyListResponse implements Serializable{

    private String currentPage;
    private String currentCount;
    private String totalCount;
    private String totalPage;

    private List<GetReplyListInfoResponse> list;

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public List<GetReplyListInfoResponse> getList() {
        return list;
    }

    public void setList(List<GetReplyListInfoResponse> list) {
        this.list = list;
    }

    /**
     * Returns null for a null json, or when list is missing or not an array, even after the
     * counters have been read.
     */
    public static GetReplyListResponse parseList(JSONObject json) {
        if (json == null) return null;

        GetReplyListResponse info = new GetReplyListResponse();
        info.setCurrentPage(json.optString("currentPage"));
        info.setCurrentCount(json.optString("currentCount"));
        info.setTotalCount(json.optString("totalCount"));
        info.setTotalPage(json.optString("totalPage"));

        JSONArray arr = json.optJSONArray("list");
        if (arr == null) return null;
        info.setList(new ArrayList<GetReplyListInfoResponse>());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);
            // Array entries that are not objects are skipped, so a 3-entry array holding one
            // string yields 2 replies.
            if (object == null) continue;
            GetReplyListInfoResponse obj = new GetReplyListInfoResponse();

            // Each key is copied with optString, so any absent key leaves an empty string rather
            // than null in the item.
            obj.setPraiseCount(object.optString("praiseCount"));
            obj.setFromAccount(object.optString("fromAccount"));
            obj.setIsXiaoZhu(object.optString("isXiaoZhu"));
            // Both timestamps use DateUtils.formatTimestamp with the pattern yyyy-MM-dd HH:mm.
            obj.setUpdateTime(DateUtils.formatTimestamp(object.optString("updateTime"), "yyyy-MM-dd HH:mm"));
            obj.setContent(object.optString("content"));
            obj.setShareCount(object.optString("shareCount"));
            obj.setModleId(object.optString("modleId"));
            obj.setReplyCount(object.optString("replyCount"));
            obj.setCreateTime(DateUtils.formatTimestamp(object.optString("createTime"), "yyyy-MM-dd HH:mm"));
            obj.setFromUid(object.optString("fromUid"));
            obj.setCommentId(object.optString("commentId"));
            obj.setId(object.optString("id"));
            obj.setStatus(object.optString("status"));
            obj.setUrl(object.optString("url"));
            // replyId and the to fields describe the target of this reply, while the from fields,
            // set separately, describe its sender.
            obj.setReplyId(object.optString("replyId"));
            obj.setToAccount(object.optString("toAccount"));
            obj.setToUrl(object.optString("toUrl"));
            obj.setToUid(object.optString("toUid"));
            obj.setToNickname(object.optString("toNickname"));
            obj.setIsPraise(object.optString("isPraise"));
            obj.setFromNickname(object.optString("fromNickname"));

            info.getList().add(obj);
        }
        return info;
    }
}
