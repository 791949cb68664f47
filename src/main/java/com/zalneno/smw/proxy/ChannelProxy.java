/*
 * Wraps a single MessageAgent in a process-wide singleton and offers channel and site calls. Each
 * call builds a parameter map, hands it to one agent method with an ObjectCallback, and translates
 * the reply into a StringCallback. Every reply is unpacked the same way. HTTP status 200 with a
 * non-null body is judged by head.rtnCode: "000000" yields the body field as a string, and any
 * other code yields that code with head.rtnMsg. Any other status yields the status as text with an
 * empty message. No method returns a value; results reach the caller only through the callback.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;

import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.MessageAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class ChannelProxy extends BaseProxy {
    /**
     * Holds the one instance built on the first getInstance call; nothing here ever clears it.
     */
    private static ChannelProxy instance;
    /**
     * Agent that sends every request of this class; set once in the constructor.
     */
    private MessageAgent channelAgent;

    /**
     * Synchronized so concurrent first calls build only one proxy; later calls return that proxy
     * whatever context they pass.
     */
    public static synchronized ChannelProxy getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelProxy(context);
        }
        return instance;
    }

    private ChannelProxy(Context context) {
        super(context);
        // Keeps the application context rather than the one passed, which may be an Activity, so
        // the long-lived singleton does not hold a short-lived context.
        this.context = context.getApplicationContext();
        if (channelAgent == null)
            channelAgent = new MessageAgent();
    }

    /**
     * Sends all five arguments through submitNewsItem with no extra headers (null third argument);
     * keys go out as written, including the lower-case "channelname".
     */
    public void bindDeviceSite(String userId, String deviceCode, String areaId, String siteNo, String channelName, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        values.put("userId", userId);
        values.put("deviceCode", deviceCode);
        values.put("areaId", areaId);
        values.put("siteNo", siteNo);
        values.put("channelname", channelName);

        channelAgent.submitNewsItem(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                // The callback null test is part of this condition. A 200 reply with a null
                // callback therefore falls to the else branch, whose own null test drops the
                // result silently.
                if(callback != null && status == 200 && body != null) {
                    // Both fields are read from the head object. optString gives "" when a field
                    // is absent, so a reply without rtnCode fails the "000000" test and reaches
                    // onFailed with code "".
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        // optString returns the body member as text: a nested JSON object comes
                        // back serialized, and a missing body gives an empty string.
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    // Covers non-200 status and a null body alike. For example, status 404 gives
                    // onFailed("404", ""), and a 200 with a null body gives onFailed("200", "").
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }

            }
        }, null);
    }

    /**
     * Sends siteNo and channelname through updateNewsItem with no extra headers; the reply is
     * handled exactly as in bindDeviceSite.
     */
    public void getSiteChannel(String siteNo, String channelName, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        values.put("siteNo", siteNo);
        values.put("channelname", channelName);

        channelAgent.updateNewsItem(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }

            }
        }, null);
    }

    /**
     * userId is left out of the map when null, so an anonymous subscribe sends only deviceCode,
     * areaId and channels, through deleteNewsItem.
     */
    public void subscribeChannels(String userId, String deviceCode, String areaId, String channels, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        if(userId!=null)
            values.put("userId", userId);
        values.put("deviceCode", deviceCode);
        values.put("areaId", areaId);
        values.put("channels", channels);

        channelAgent.deleteNewsItem(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }

            }
        }, null);
    }

    /**
     * The ticket goes into the current_access_ticket header with no null or empty test. The
     * request is sent through setCollectionFlag with the lower-case keys areaid and serviceids.
     */
    public void queryServicesByArea(String ticket, String areaId, String serviceIds, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        values.put("areaid", areaId);
        values.put("serviceids", serviceIds);

        ContentValues headers = new ContentValues(1);
        headers.put("current_access_ticket", ticket);

        channelAgent.setCollectionFlag(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }

            }
        }, headers);
    }

    /**
     * userId is sent only when non-null and non-empty. The header set is created empty and passed
     * as is rather than as null; the request goes through queryMessageList.
     */
    public void queryUserChannels(String userId, String deviceCode, String areaId, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        if(userId!=null && !userId.isEmpty())
            values.put("userId", userId);
        values.put("deviceCode", deviceCode);
        values.put("areaId", areaId);

        ContentValues headers = new ContentValues(1);

        channelAgent.queryMessageList(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }

            }
        }, headers);
    }

    /**
     * Sends the city code under the upper-case CITY_CODE key through queryMessageDetail, with no
     * extra headers.
     */
    public void getCityChannels(String cityCode, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        values.put("CITY_CODE", cityCode);

        channelAgent.queryMessageDetail(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }

            }
        }, null);
    }


    /**
     * Unlike subscribeChannels, this puts userId even when it is null; the request goes through
     * markMessageRead.
     */
    public void unsubscribeChannels(String userId, String deviceCode, String areaId, String channels, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        values.put("userId", userId);
        values.put("deviceCode", deviceCode);
        values.put("areaId", areaId);
        values.put("channels", channels);

        channelAgent.markMessageRead(values, new BaseAgent.ObjectCallback(){
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }

            }
        }, null);
    }

    /**
     * Paging values are sent as strings through deleteMessage. CHANNEL_ID is omitted when
     * channelId equals "55555". For example, loadChannelPage("1", "20", c, "55555", cb) sends only
     * PAGE_NO, PAGE_SIZE and CITY_CODE. channelId must not be null, since equals is called on it.
     */
    public void loadChannelPage(String pageIndex, String pageSize, String cityCode, String channelId, final StringCallback callback){
        HashMap<String, Object> values = new HashMap<>(4);
        values.put("PAGE_NO", pageIndex);
        values.put("PAGE_SIZE", pageSize);
        values.put("CITY_CODE", cityCode);
        if(!channelId.equals("55555"))
            values.put("CHANNEL_ID", channelId);

        channelAgent.deleteMessage(values, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int status, JSONObject body) {
                if(status == 200 && body != null) {
                    String retCode = body.optJSONObject("head").optString("rtnCode");
                    String retMsg = body.optJSONObject("head").optString("rtnMsg");
                    if (retCode.equals("000000")) {
                        String retBody = body.optString("body");
                        callback.onSuccess(retBody);
                    }else{
                        callback.onFailed(retCode, retMsg);
                    }
                }else{
                    if(callback != null)
                        callback.onFailed(Integer.toString(status), "");
                }
            }
        }, null);

    }

}
