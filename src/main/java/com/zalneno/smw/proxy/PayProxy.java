/*
 * Sends payment requests through a ProfileAgent held by a single shared instance. Each method
 * builds a parameter map, puts the access ticket into a one-entry header under
 * "current_access_ticket", sends it, and unpacks the reply the same way: HTTP 200 with a body and
 * head.rtnCode "000000" hands part of the body to onSuccess; another rtnCode goes to onFailed with
 * that code and rtnMsg; any other reply goes to onFailed with the status as a string and null
 * text. The local code "702" is reported when no agent exists.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ProfileAgent;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class PayProxy extends BaseProxy {
    private static PayProxy instance;

    /**
     * The agent field has no initializer, so the check finds it null and a ProfileAgent is created
     * once per instance.
     */
    private PayProxy(Context context) {
        super(context);
        if (agent == null)
            agent = new ProfileAgent();
    }

    /**
     * Synchronized so only one instance is built. The application context of the first call is kept.
     */
    public static synchronized PayProxy getInstance(Context context) {
        if (instance == null) {
            instance = new PayProxy(context);

        }
        return instance;
    }

    private ProfileAgent agent;
    /**
     * One parser reused for every reply handled by this instance.
     */
    private final Gson gson = new Gson();

    /**
     * Returns early with only a log line when the callback is null, so no request is sent. On
     * success the whole body is passed on as text, since optString turns a nested JSON object into
     * its JSON string.
     */
    public void getPaymentTypeList(String mer_no, String in_source, String accessTicket,
                                   final StringCallback callback) {
        if (callback == null) {
            Log.d("PayProxy", "getPaymentTypeList::cb is null!");
            return;
        }


        if (agent == null) {
            Log.d("PayProxy", "ProfileAgent is null");
            callback.onFailed(Integer.toString(702), "ProfileAgent is null");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mer_no", mer_no);
        // The ticket is not a parameter here; it travels only in the header.
        params.put("in_source", in_source);

        // Capacity 1 matches the single header entry.
        ContentValues headers = new ContentValues(1);
        headers.put("current_access_ticket", accessTicket);
        agent.requestZf0001(params, headers, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject jsonBody) {
                if (statusCode == 200 && jsonBody != null) {
                    String rtnCode = jsonBody.optJSONObject("head").optString("rtnCode");
                    String rtnMsg = jsonBody.optJSONObject("head").optString("rtnMsg");

                    if (rtnCode.equalsIgnoreCase("000000")) {
                        String return_str = jsonBody.optString("body");
                        callback.onSuccess(return_str);
                    } else {
                        callback.onFailed(rtnCode, rtnMsg);
                    }
                } else if (callback != null) {
                    callback.onFailed(Integer.toString(statusCode), null);
                }
            }
        });
    }

    /**
     * Fourteen fields are always put, null values included, since HashMap accepts them; success
     * passes on only the body's param string. A null callback stops the call before any request.
     */
    public void getPaymentRequest(String mer_no, String in_source, String order_no, String subject_name,
                                  String order_amt, String order_ccy, String order_time, String order_content,
                                  String notify_url, String return_url, String sign_type, String signature,
                                  String bank_no, String user_id, String spbill_create_ip, String accessTicket,
                                  final StringCallback callback) {

        if (callback == null) {
            Log.d("PayProxy", "getPaymentRequest::cb is null!");
            return;
        }


        if (agent == null) {
            Log.d("PayProxy", "ProfileAgent is null");
            if (callback != null) {
                callback.onFailed(Integer.toString(702), "ProfileAgent is null");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>(16);
        params.put("mer_no", mer_no);
        params.put("in_source", in_source);
        params.put("order_no", order_no);
        params.put("subject_name", subject_name);
        params.put("order_amt", order_amt);
        params.put("order_ccy", order_ccy);
        params.put("order_time", order_time);
        params.put("order_content", order_content);
        params.put("notify_url", notify_url);
        params.put("return_url", return_url);
        params.put("sign_type", sign_type);
        params.put("signature", signature);
        params.put("bank_no", bank_no);
        params.put("user_id", user_id);

        // Left out when null, so the key is absent from the request rather than present with a
        // null value.
        if (spbill_create_ip != null) {
            params.put("spbill_create_ip", spbill_create_ip);
        }

        ContentValues headers = new ContentValues(1);
        headers.put("current_access_ticket", accessTicket);
        agent.requestZf0002(params, headers, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject jsonBody) {
                if (statusCode == 200 && jsonBody != null) {
                    String rtnCode = jsonBody.optJSONObject("head").optString("rtnCode");
                    String rtnMsg = jsonBody.optJSONObject("head").optString("rtnMsg");

                    if (rtnCode.equalsIgnoreCase("000000")) {
                        JSONObject body = jsonBody.optJSONObject("body");
                        String param = body.optString("param");
                        callback.onSuccess(param);
                    } else {
                        callback.onFailed(rtnCode, rtnMsg);
                    }
                } else {
                    callback.onFailed(Integer.toString(statusCode), null);
                }
            }
        });
    }

    /**
     * Unlike the two methods above, a null callback does not stop the request; the reply is simply
     * dropped when it arrives. The request goes through the agent's getProfile call, and success
     * passes on body.return_str.
     */
    public void queryPayReturn(String result_str, String accessTicket,
                               final StringCallback callback) {
        if (agent == null) {
            Log.d("PayProxy", "ProfileAgent is null");
            if (callback != null) {
                callback.onFailed(Integer.toString(702), "ProfileAgent is null");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("result_str", result_str);

        ContentValues headers = new ContentValues(1);
        headers.put("current_access_ticket", accessTicket);
        agent.getProfile(params, headers, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject jsonBody) {
                if (callback == null) {
                    return;
                }
                if (statusCode == 200 && jsonBody != null) {
                    String rtnCode = jsonBody.optJSONObject("head").optString("rtnCode");
                    String rtnMsg = jsonBody.optJSONObject("head").optString("rtnMsg");

                    if (rtnCode.equalsIgnoreCase("000000")) {
                        // return_str is taken from inside body, whereas getPaymentTypeList passes
                        // on the whole body.
                        String return_str = jsonBody.optJSONObject("body").optString("return_str");
                        callback.onSuccess(return_str);
                    } else {
                        callback.onFailed(rtnCode, rtnMsg);
                    }
                } else {
                    callback.onFailed(Integer.toString(statusCode), null);
                }
            }
        });

    }

    /**
     * Sends without first checking the callback or agent; serviceids is sent under the key
     * "serviceds", and the success body is parsed into PayDetailListResponse.
     */
    public void getPayDetailList(String serviceids, String cityId, String accessTicket, final ObjectCallback<PayDetailListResponse> cb) {

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("serviceds", serviceids);
        params.put("cityId", cityId);
        ContentValues headers = new ContentValues(1);
        headers.put("current_access_ticket", accessTicket);
        agent.requestCardSocial(params, headers, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject jsonBody) {
                if (statusCode == 200 && jsonBody != null) {
                    JSONObject head = jsonBody.optJSONObject("head");
                    String rtnCode = head.optString("rtnCode");
                    String rtnMsg = head.optString("rtnMsg");
                    // Uses case-sensitive equals, whereas the other methods use equalsIgnoreCase,
                    // so only the exact "000000" counts as success.
                    if (rtnCode.equals("000000")) {
                        // Gson maps the body's JSON text onto PayDetailListResponse fields; a
                        // malformed body throws from Gson inside this handler, before cb is
                        // called.
                        PayDetailListResponse result = gson.fromJson(jsonBody.optString("body"), PayDetailListResponse.class);
                        cb.onSuccess(result);
                    } else {
                        cb.onFailed(rtnCode, rtnMsg);
                    }
                } else {
                    cb.onFailed(Integer.toString(statusCode), null);
                }
            }
        });
    }
}
