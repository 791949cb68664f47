/*
 * Wraps a single MainAgent in a process-wide singleton and turns service, position, area, channel
 * and UGC queries into agent requests whose replies go to the nested ServiceCallback. Each query
 * first checks for the agent, then builds a parameter map and sometimes a header set holding an
 * access ticket, and calls one agent request method. A reply counts as success when status is 200,
 * the body is non-null and head.rtnCode is "000000". Some methods then pass the whole response
 * JSON to onSuccess and others only its body field. Failures arrive as numeric codes: 702 for a
 * missing agent, 999999 or the parsed rtnCode for a rejection, and 0 or 999999 for a bad status or
 * null body.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.MainAgent;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ServiceProxy extends BaseProxy {
    /**
     * Built on the first getInstance call and never cleared here.
     */
    private static ServiceProxy instance;
    /**
     * Agent behind every request of this class; created in the constructor.
     */
    private MainAgent serviceAgent;

    /**
     * Synchronized so two threads cannot each build an instance. The application context from the
     * first call is kept; later calls get the same object whatever context they pass.
     */
    public static synchronized ServiceProxy getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceProxy(context);
        }
        return instance;
    }

    /**
     * Stores no context itself; syncChannels reads the context field inherited from BaseProxy.
     */
    private ServiceProxy(Context context) {
        super(context);
        if (serviceAgent == null)
            serviceAgent = new MainAgent();
    }


    /**
     * Sends cityId, positionId and resolution through requestCw0201 with no headers; on success
     * the callback gets the entire response, head included, as a JSON string.
     */
    public void loadPositionData(String cityId, String positionId, String resolution, final ServiceCallback callback){
        // Reports error 702 and sends nothing when the agent is absent; the same guard opens each
        // request method of this class.
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("cityId", cityId);
        values.put("positionId", positionId);
        values.put("resolution", resolution);

        serviceAgent.requestCw0201(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                // Status must be exactly 200, so any other status, including other 2xx codes, is
                // treated as failure.
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    // optString gives "" for a missing rtnCode, which fails the "000000" test and
                    // so reports 999999.
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        // Any rtnCode other than "000000" collapses to 999999, so the server's own
                        // code is not passed on.
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    // A status other than 200 or a null body reports 0; for example, a 500 reply
                    // and a 200 with no body both give onError(0).
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * cityId is sent only when non-empty and must not be null; system is always "android". The
     * request goes through requestCw0505.
     */
    public void syncChannels(String cityId, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        if(!cityId.isEmpty())
            values.put("cityId", cityId);
        values.put("system", "android");

        serviceAgent.requestCw0505(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            // The sync time is saved under last_channel_datetime_new only on
                            // success and only when a callback is given. The save happens before
                            // onSuccess, so a listener reading that key already sees the new time.
                            String last_syn_channel = DateUtils.getCurrentDateTime();
                            PrefsUtil.put(context, "last_channel_datetime_new", last_syn_channel);
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * When areaId is empty no map is built and null goes to requestCw0134, so deviceId is dropped
     * too; areaId must not be null. On success only the body field reaches the callback.
     */
    public void loadDeviceAreaInfo(String deviceId, String areaId, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = null;
        if(!areaId.isEmpty()) {
            values = new HashMap<>();
            values.put("DEVICE_ID", deviceId);
            values.put("AREA_ID", areaId);
        }

        serviceAgent.requestCw0134(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.optString("body"));
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * Follows the same null-map rule as loadDeviceAreaInfo: with an empty areaId, none of
     * deviceId, areaId or likeTypeIds is sent. The whole response reaches onSuccess.
     */
    public void loadLikedServices(String deviceId, String areaId, String likeTypeIds, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = null;
        if(!areaId.isEmpty()) {
            values = new HashMap<>();
            values.put("DEVICE_ID", deviceId);
            values.put("AREA_ID", areaId);
            values.put("LIKE_TYPE_IDS", likeTypeIds);
        }

        serviceAgent.requestCw0135(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * An empty areaId sends a null map through requestCw0136; on success only the body field is
     * passed, as text.
     */
    public void loadAreaInfo(String areaId, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = null;
        if(!areaId.isEmpty()) {
            values = new HashMap<>();
            values.put("AREA_ID", areaId);
        }

        serviceAgent.requestCw0136(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.optString("body"));
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * positionCode, areaId, deviceid (lower-case key) and system "android" go through
     * requestCw0101Values; on success the whole response is passed on.
     */
    public void loadPositionServices(String ticket, String positionCode, String areaId, String deviceId, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("positionCode", positionCode);
        values.put("areaId", areaId);
        values.put("deviceid", deviceId);
        values.put("system", "android");

        ContentValues headers = null;
        // The ticket header is attached only for a non-null, non-empty ticket; otherwise null is
        // passed. For example, ticket "" sends no current_access_ticket header.
        if(ticket!=null && !ticket.isEmpty()) {
            headers = new ContentValues(1);
            headers.put("current_access_ticket", ticket);
        }

        serviceAgent.requestCw0101Values(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        }, headers);
    }

    /**
     * Sends only groupId through requestCw0102; on success the whole response is passed on.
     */
    public void loadServiceGroup(String groupId, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("groupId", groupId);

        serviceAgent.requestCw0102(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * Sends positionCode and cityCode through requestCw0201Alt. On success the whole response is
     * passed on; any other rtnCode gives 999999.
     */
    public void loadPositionByCity(String positionCode, String cityCode, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("positionCode", positionCode);
        values.put("cityCode", cityCode);

        serviceAgent.requestCw0201Alt(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * Sends areaCode and pageSize through requestCw0403; on success only the body field is passed.
     * A rejected request reports its rtnCode as a number instead of 999999.
     */
    public void loadAreaPage(String areaCode, String pageSize, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }
        HashMap<String, Object> values = new HashMap<>(2);
        values.put("areaCode", areaCode);
        values.put("pageSize", pageSize);

        serviceAgent.requestCw0403(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.optString("body"));
                        }
                    } else {
                        // parseInt turns the code string into an int, so leading zeros are lost;
                        // for example, rtnCode "000102" reaches onError as 102.
                        if(callback != null)
                            callback.onError(Integer.parseInt(retCode));
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * keywords go under searchInfo, the areadCode argument under areaCode, and channelShow is
     * always "2". The ticket header follows the same non-empty rule as loadPositionServices, and a
     * rejection reports the parsed rtnCode.
     */
    public void searchServices(String ticket, String keywords, String areadCode, String imageFlag, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }
        HashMap<String, Object> values = new HashMap<>(4);
        values.put("searchInfo", keywords);
        values.put("areaCode", areadCode);
        values.put("imageFlag", imageFlag);
        values.put("channelShow", "2");

        ContentValues headers = null;
        if(ticket!=null && !ticket.isEmpty()) {
            headers = new ContentValues(1);
            headers.put("current_access_ticket", ticket);
        }

        serviceAgent.requestCw0404(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.optString("body"));
                        }
                    } else {
                        if(callback != null)
                            callback.onError(Integer.parseInt(retCode));
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        }, headers);
    }

    /**
     * Paging arguments are sent as strings under pageIndex and pageSize via requestCw0012; on
     * success the whole response is passed on.
     */
    public void getUgcRankList(String pageIndex, String pageSize, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("pageIndex", pageIndex);
        values.put("pageSize", pageSize);

        serviceAgent.requestCw0012(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * Works like getUgcRankList plus isHot, sent through requestCw0011.
     */
    public void getUgcList(String pageIndex, String pageSize, String isHot, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("pageIndex", pageIndex);
        values.put("pageSize", pageSize);
        values.put("isHot", isHot);

        serviceAgent.requestCw0011(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        });
    }

    /**
     * Sends citycode, and the getTodayStart value under currentTime, through requestCw0701, adding
     * the ticket header when the ticket is non-empty. Unlike the other methods, the missing-agent
     * guard here logs nothing.
     */
    public void loadCityServices(String ticket, String citycode, final ServiceCallback callback){
        if(serviceAgent == null){
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("citycode", citycode);
        // currentTime is taken when the request is built, not when the reply arrives.
        values.put("currentTime", DeviceUtils.getTodayStart());

        ContentValues headers = null;
        if(ticket!=null && !ticket.isEmpty()) {
            headers = new ContentValues(1);
            headers.put("current_access_ticket", ticket);
        }

        serviceAgent.requestCw0701(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.optString("body"));
                        }
                    } else {
                        // Rejections report the parsed rtnCode, as in loadAreaPage.
                        if(callback != null)
                            callback.onError(Integer.parseInt(retCode));
                    }
                } else {
                    // Here a non-200 status or null body reports 999999, not 0 as elsewhere in
                    // this class.
                    if(callback != null)
                        callback.onError(999999);
                }
            }

        }, headers);
    }

    /**
     * Takes serviceId first and the ticket second, the reverse of the other ticket methods. It
     * sends serviceId through requestCw0137 with the ticket header under the same non-empty rule,
     * and passes the whole response on success.
     */
    public void loadServiceDetail(String serviceId, String ticket, final ServiceCallback callback){
        if(serviceAgent == null){
            Log.d("ServiceProxy", "ServiceAgent is null");
            if(callback != null)
                callback.onError(702);
            return;
        }

        HashMap<String, Object> values = new HashMap<>();
        values.put("serviceId", serviceId);

        ContentValues headers = null;
        if(ticket!=null && !ticket.isEmpty()) {
            headers = new ContentValues(1);
            headers.put("current_access_ticket", ticket);
        }

        serviceAgent.requestCw0137(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if (status == 200 && body != null) {
                    JSONObject head = body.optJSONObject("head");
                    String retCode = head.optString("rtnCode");
                    if (retCode.equalsIgnoreCase("000000")) {
                        if(callback != null) {
                            callback.onSuccess(body.toString());
                        }
                    } else {
                        if(callback != null)
                            callback.onError(999999);
                    }
                } else {
                    if(callback != null)
                        callback.onError(0);
                }
            }

        }, headers);
    }


    /**
     * Receives the result of every request. onSuccess gets either the full response JSON or only
     * its body field, depending on the method. onError gets 702, 0, 999999 or a parsed rtnCode.
     */
    public interface ServiceCallback {
        void onSuccess(String responseStr);
        void onError(int errorCode);
    }

    /**
     * Adds no methods, so any ResultListener can be passed wherever a ServiceCallback is expected.
     */
    public interface ResultListener extends ServiceCallback {
    }
}
