/*
 * Turns one page of a paged comment listing from JSON into a serializable object. parseList first
 * copies the page counters from the top level. It then walks the list array, building one
 * GetCommentListInfoResponse per entry and reformatting its two time fields through DateUtils. The
 * counters stay strings, and items keep the array's order.
 */
package com.zalneno.smw.proxy.model.response;

import com.zalneno.smw.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommentListResponse implements Serializable{

    /**
     * The paging fields hold raw strings; a missing key gives an empty string.
     */
    private String currentPage;
    private String currentCount;
    private String totalCount;
    private String totalPage;

    private List<GetCommentListInfoResponse> list;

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

    public List<GetCommentListInfoResponse> getList() {
        return list;
    }

    public void setList(List<GetCommentListInfoResponse> list) {
        this.list = list;
    }

    /**
     * Returns null for a null json, and also when list is absent or not an array, even though the
     * paging fields were already read.
     */
    public static GetCommentListResponse parseList(JSONObject json) {
        if (json == null) return null;

        GetCommentListResponse info = new GetCommentListResponse();
        info.setCurrentPage(json.optString("currentPage"));
        info.setCurrentCount(json.optString("currentCount"));
        info.setTotalCount(json.optString("totalCount"));
        info.setTotalPage(json.optString("totalPage"));

        JSONArray arr = json.optJSONArray("list");
        if (arr == null) return null;
        // The list is created only here, so getList returns null on an instance built by hand
        // until setList is called.
        info.setList(new ArrayList<GetCommentListInfoResponse>());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can hold fewer items than
            // the array. For example, an array of 5 containing one number yields 4 items.
            if (object == null) continue;
            GetCommentListInfoResponse obj = new GetCommentListInfoResponse();

            obj.setAddress(object.optString("address"));
            obj.setPraiseCount(object.optString("praiseCount"));
            obj.setFromAccount(object.optString("fromAccount"));
            obj.setIsXiaoZhu(object.optString("isXiaoZhu"));
            // Both time fields go through DateUtils.formatTimestamp with the pattern yyyy-MM-dd
            // HH:mm; every other key is copied as a plain string.
            obj.setUpdateTime(DateUtils.formatTimestamp(object.optString("updateTime"), "yyyy-MM-dd HH:mm"));
            obj.setType(object.optString("type"));
            obj.setContent(object.optString("content"));
            obj.setUrl(object.optString("url"));
            obj.setShareCount(object.optString("shareCount"));
            obj.setModleId(object.optString("modleId"));
            obj.setReplyCount(object.optString("replyCount"));
            obj.setFromNickname(object.optString("fromNickname"));
            obj.setCreateTime(DateUtils.formatTimestamp(object.optString("createTime"), "yyyy-MM-dd HH:mm"));
            obj.setFromUid(object.optString("fromUid"));
            obj.setId(object.optString("id"));
            obj.setStatus(object.optString("status"));
            obj.setIsPraise(object.optString("isPraise"));
            obj.setIsRepor(object.optString("isRepor"));
            info.getList().add(obj);
        }
        return info;
    }
}
