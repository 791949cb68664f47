/*
 * Stand-in for cn.welvarex.liveness.utils.http.ResponseParser of the vendor face-liveness SDK,
 * which no registry serves: reads the liveness service's JSON answer ({"status": ...}); null when
 * it is not JSON.
 */
package cn.welvarex.liveness.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

import cn.welvarex.liveness.bean.UploadResponse;

public class ResponseParser {
	public static UploadResponse parse(String json) {
		try {
			return new UploadResponse(new JSONObject(json).optString("status", null));
		} catch (JSONException e) {
			return null;
		}
	}
}
