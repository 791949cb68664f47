/*
 * Wraps LoginAgent requests for site data, site text and the shopping list behind one shared
 * instance. Each method sends a small HashMap keyed "siteid" (plus showName for the shop list).
 * The reply handler checks for HTTP code 200 and an exact rtnCode of "000000", then hands the body
 * on in a form that depends on the method: a JSON string, cleaned text, or a ShoppingResponse
 * parsed with Gson. queryWeather reuses getSiteData with a city code as the site id and adapts the
 * result to ResultListener.
 */
package com.zalneno.smw.proxy;

import android.content.Context;
import android.util.Log;

import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.LoginAgent;
import com.zalneno.smw.utils.LogUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 公共服务代理类
 */
public class PublicServiceProxy extends BaseProxy {

    private static PublicServiceProxy instance = null;
    /**
     * Created once in the constructor; every request in this class goes through it.
     */
    private LoginAgent agent;
    /**
     * A single Gson instance is reused for every shopping-list parse.
     */
    private final Gson gson = new Gson();

    private PublicServiceProxy(Context context) {
        super(context);
        if (agent == null) {
            agent = new LoginAgent();
        }
    }

    /**
     * Only the first caller's application context is kept. Later calls get the same instance
     * whatever context they pass.
     */
    public static synchronized PublicServiceProxy getInstance(Context context) {
        if (instance == null) {
            instance = new PublicServiceProxy(context);
        }
        return instance;
    }

    /**
     * 获取站点数据，成功时回调 body 的 JSON 字符串
     */
    public void getSiteData(final String siteId, final ObjectCallback callback) {
        if (agent == null) {
            Log.d("PublicServiceProxy", "ProfileAgent is null");
            if (callback != null) {
                // A missing agent is reported as "702" alone, with no message.
                callback.onError(Integer.toString(702));
            }
            return;
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("siteid", siteId);
        // Site data is fetched through verifyUserLoginInfo, with the id sent under the "siteid"
        // key.
        agent.verifyUserLoginInfo(param, new BaseAgent.ObjectCallback() {

            @Override
            public void onObjectReceived(int errorCode, JSONObject obj) {
                if (errorCode == 200 && obj != null) {
                    JSONObject head = obj.optJSONObject("head");
                    String rtnCode = head.optString("rtnCode");
                    String rtnMsg = head.optString("rtnMsg");
                    // Compared with exact case, unlike PointProxy, which ignores case.
                    if (rtnCode.equals("000000")) {
                        // The body is serialised after rtnCode is checked.
                        String str = obj.optJSONObject("body").toString();
                        if (callback != null) {
                            callback.onSuccess(str);
                            LogUtils.log("PublicServiceProxy", str);
                        }
                    } else {
                        if (callback != null) {
                            // A rejected request passes rtnMsg, not rtnCode, through the errorCode
                            // parameter.
                            callback.onError(rtnMsg);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(Integer.toString(errorCode));
                        LogUtils.log("PublicServiceProxy", errorCode + "");
                    }
                }
            }
        });
    }

    /**
     * 获取站点文本信息，去除返回内容中的转义符和包裹 JSON 的多余引号
     * 
     * @param siteId
     * @param callback
     */
    public void getSiteText(final String siteId, final StringCallback callback) {
        // With no agent, the method returns without calling the callback.
        if (agent == null) {
            Log.d("PublicServiceProxy", "ProfileAgent is null");
            return;
        }
        if (callback == null) {
            return;
        }

        HashMap<String, Object> param = new HashMap<String, Object>(1);
        param.put("siteid", siteId);
        agent.requestLoginCw0001(param, new BaseAgent.ObjectCallback() {

            @Override
            public void onObjectReceived(int errorCode, JSONObject obj) {
                if (errorCode == 200 && obj != null) {
                    JSONObject head = obj.optJSONObject("head");
                    String rtnCode = head.optString("rtnCode");
                    if (rtnCode.equals("000000")) {
                        // optString returns the body as text, or "" when it is missing; an empty
                        // result ends in onError.
                        String info = obj.optString("body");
                        StringBuilder sb = new StringBuilder(info);
                        // The starting length shows later whether any character was removed.
                        int length = sb.length();
                        int index = 0;

                        // Removes every backslash; the index stays put because each deletion
                        // shifts the next character into it. For example, "{\"a\":1}" becomes
                        // "{"a":1}".
                        while ((index = sb.indexOf("\\", index)) != -1) {
                            sb.deleteCharAt(index);
                        }
                        index = 0;
                        // Searching from index + 1 skips position 0. The first '{' that has a
                        // quote just before it loses that quote, and then the loop stops;
                        // "{"a":1}" becomes {"a":1}".
                        while ((index = sb.indexOf("{", index + 1)) != -1) {
                            int next = index - 1;
                            if (next != -1 && sb.charAt(next) == '\"') {
                                sb.deleteCharAt(next);
                                break;
                            }

                        }
                        index = 0;
                        // Removes the quote just after the first '}' that has one, so {"a":1}"
                        // becomes {"a":1}.
                        while ((index = sb.indexOf("}", index + 1)) != -1) {
                            int next = index + 1;
                            if (next < sb.length() && sb.charAt(next) == '\"') {
                                sb.deleteCharAt(next);
                                break;
                            }
                        }

                        // Only the first '[' is checked; when there is none, indexOf gives -1, so
                        // the index is -2 and the step is skipped.
                        index = sb.indexOf("[") - 1;
                        if (index >= 0 && sb.charAt(index) == '\"') {
                            sb.deleteCharAt(index);
                        }

                        // Only the first ']' is checked; when there is none, the index is 0 and
                        // the index > 0 test skips it.
                        index = sb.indexOf("]") + 1;
                        if (index > 0 && index < sb.length() && sb.charAt(index) == '\"') {
                            sb.deleteCharAt(index);
                        }

                        // The string is rebuilt only when something was deleted.
                        if (length != sb.length()) {
                            info = sb.toString();
                        }
                        // An empty body is reported through onError.
                        if (!info.isEmpty()) {
                            callback.onSuccess(info);
                        } else {
                            callback.onError(rtnCode);
                        }
                    } else {
                        callback.onError(rtnCode);
                    }
                } else {

                    callback.onError(Integer.toString(errorCode));
                }
            }
        });
    }

    /**
     * 获取商城列表
     * 
     * @param siteId
     * @param showName
     * @param callback
     */
    public void getShoppingList(final String siteId, final String showName,
            final BaseProxy.ObjectCallback<ShoppingResponse> callback) {
        // Without a callback nothing is sent.
        if (callback == null) {
            return;
        }
        HashMap<String, Object> param = new HashMap<String, Object>(4);
        // A null or empty siteId leaves the key out, so only showName is sent; showName is put
        // even when it is null.
        if (null != siteId && !siteId.isEmpty())
            param.put("siteid", siteId);
        param.put("showName", showName);

        agent.requestLoginConfig(param, new BaseAgent.ObjectCallback() {

            @Override
            public void onObjectReceived(int errorCode, JSONObject obj) {
                if (errorCode == 200 && obj != null) {
                    JSONObject head = obj.optJSONObject("head");
                    String rtnCode = head.optString("rtnCode");
                    String rtnMsg = head.optString("rtnMsg");
                    if (rtnCode.equals("000000")) {
                        String str = obj.optJSONObject("body").toString();
                        // Gson maps the body's JSON fields onto ShoppingResponse.
                        ShoppingResponse list = gson.fromJson(str, ShoppingResponse.class);
                        callback.onSuccess(list);
                        LogUtils.log("PublicServiceProxy", str);
                    } else {
                        callback.onFailed(rtnCode, rtnMsg);
                    }
                } else {
                    // An HTTP failure gives an empty message here, where PointProxy gives null.
                    callback.onFailed(Integer.toString(errorCode), "");
                    LogUtils.log("PublicServiceProxy", errorCode + "");
                }
            }
        });

    }

    /**
     * 查询城市天气，与 getSiteData 同一接口，成功时回调 body 的 JSON 字符串
     */
    public void queryWeather(String cityCode, final ResultListener listener) {
        // The city code is sent under "siteid", so a missing agent surfaces as onFailed("702") and
        // success as the body's JSON string.
        getSiteData(cityCode, new ObjectCallback() {

            @Override
            public void onSuccess(Object result) {
                // The listener is called without a null check, so queryWeather needs a non-null
                // listener.
                listener.onSuccess(result);
            }

            @Override
            public void onError(String errorCode) {
                listener.onFailed(errorCode);
            }
        });
    }

    /**
     * 数据型事代理回调结果接口
     */
    public interface ObjectCallback {
        /**
         * getSiteData passes the body's JSON string as result.
         */
        public void onSuccess(Object result);

        public void onError(String errorCode);
    }

    /**
     * 天气查询回调结果接口
     */
    public interface ResultListener {
        public void onSuccess(Object result);

        public void onFailed(String errorMsg);
    }

    /**
     * 字符串事代理型回调结果接口
     * 
     */
    public interface StringCallback {
        public void onSuccess(String jsonStr);

        /**
         * getSiteText passes the rtnCode, the HTTP code, or "000000" when a successful body is
         * empty.
         */
        public void onError(String errorCode);
    }

}
