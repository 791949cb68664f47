package com.zalneno.smw.proxy.model.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result part of a comment-service reply body: code "200" means success, message tells why
 * not.
 */
public class ResultResponse implements Serializable {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Parses the body text. Text that is not a JSON object gives empty code and message, which
     * callers treat as a failure.
     */
    public static ResultResponse parseList(String json) {
        ResultResponse info = new ResultResponse();
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.setCode(object == null ? "" : object.optString("code"));
        info.setMessage(object == null ? "" : object.optString("message"));
        return info;
    }
}
