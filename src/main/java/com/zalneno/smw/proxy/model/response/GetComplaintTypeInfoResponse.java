package com.zalneno.smw.proxy.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One complaint type: id is sent back as the report's shieldId, type is the menu text.
 */
public class GetComplaintTypeInfoResponse implements Serializable {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the "list" array of the reply body. Returns null for a null argument or when list is
     * missing; entries that are not objects are skipped.
     */
    public static List<GetComplaintTypeInfoResponse> parseList(JSONObject json) {
        if (json == null) return null;

        JSONArray arr = json.optJSONArray("list");
        if (arr == null) return null;
        List<GetComplaintTypeInfoResponse> list = new ArrayList<GetComplaintTypeInfoResponse>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);
            if (object == null) continue;
            GetComplaintTypeInfoResponse obj = new GetComplaintTypeInfoResponse();
            obj.setId(object.optString("id"));
            obj.setType(object.optString("type"));
            list.add(obj);
        }
        return list;
    }
}
