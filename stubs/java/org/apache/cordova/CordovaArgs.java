/*
 * Stand-in for org.apache.cordova.CordovaArgs of the modified Apache Cordova 3.7 Android framework,
 * which no registry serves: the JSON array of arguments the page passed to exec.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaArgs {
	private final JSONArray baseArgs;

	public CordovaArgs(JSONArray args) {
		this.baseArgs = args;
	}

	public String getString(int index) throws JSONException {
		return baseArgs.getString(index);
	}

	public JSONObject optJSONObject(int index) {
		return baseArgs.optJSONObject(index);
	}
}
