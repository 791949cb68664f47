package com.zalneno.smw.proxy.model.response;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Whether the school map shows the "more maps" entry: status "1" shows it.
 */
public class GetMoreMapShowResponse implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Reads status from the reply body. Returns null for a null argument.
     */
    public static GetMoreMapShowResponse parseList(JSONObject json) {
        if (json == null) return null;

        GetMoreMapShowResponse info = new GetMoreMapShowResponse();
        info.setStatus(json.optString("status"));
        return info;
    }
}
