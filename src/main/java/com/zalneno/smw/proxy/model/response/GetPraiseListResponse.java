/*
 * Turns one page of a paged praise listing from JSON into a serializable object. parseList reads
 * the four page counters as strings. It then builds one GetPraiseListInfoResponse per object in
 * the list array, in array order. Its two time fields are passed through DateUtils for display.
 */
package com.zalneno.smw.proxy.model.response;

import com.zalneno.smw.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPraiseListResponse implements Serializable{

    private String currentPage;
    private String currentCount;
    private String totalCount;
    private String totalPage;

    private List<GetPraiseListInfoResponse> list;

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

    public List<GetPraiseListInfoResponse> getList() {
        return list;
    }

    public void setList(List<GetPraiseListInfoResponse> list) {
        this.list = list;
    }

    /**
     * Returns null for a null json, or when list is missing or not an array; the counters read
     * before that check are discarded.
     */
    public static GetPraiseListResponse parseList(JSONObject json) {
        if (json == null) return null;

        GetPraiseListResponse info = new GetPraiseListResponse();
        info.setCurrentPage(json.optString("currentPage"));
        info.setCurrentCount(json.optString("currentCount"));
        info.setTotalCount(json.optString("totalCount"));
        info.setTotalPage(json.optString("totalPage"));

        JSONArray arr = json.optJSONArray("list");
        if (arr == null) return null;
        info.setList(new ArrayList<GetPraiseListInfoResponse>());
        for (int i = 0; i < arr.length(); i++) {
            // Non-object entries are skipped rather than failing the parse, so the item count can
            // be below the array length.
            JSONObject object = arr.optJSONObject(i);
            if (object == null) continue;
            GetPraiseListInfoResponse obj = new GetPraiseListInfoResponse();

            obj.setId(object.optString("id"));
            // Create and update times are reformatted with the pattern yyyy-MM-dd HH:mm; the
            // remaining keys are stored as raw strings.
            obj.setCreateTime(DateUtils.formatTimestamp(object.optString("createTime"), "yyyy-MM-dd HH:mm"));
            obj.setUpdateTime(DateUtils.formatTimestamp(object.optString("updateTime"), "yyyy-MM-dd HH:mm"));
            obj.setCommentId(object.optString("commentId"));
            obj.setModleId(object.optString("modleId"));
            obj.setUserId(object.optString("userId"));
            obj.setUserAccount(object.optString("userAccount"));
            obj.setUserNickname(object.optString("userNickname"));
            obj.setUrl(object.optString("url"));
            // count stays a string, and an absent key gives an empty string, not zero.
            obj.setCount(object.optString("count"));

            info.getList().add(obj);
        }
        return info;
    }
}
