package com.zalneno.smw.serveragent;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.Constants;
import com.zalneno.smw.utils.CryptoUtils;
import com.zalneno.smw.utils.LogUtils;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common base for server agents: it signs and wraps request bodies, sends them asynchronously, and
 * delivers a status plus parsed JSON on the main thread. Subclasses must set helper, or every
 * request fails with 702.
 */
public abstract class BaseAgent {
    public interface ObjectCallback {
        public void onObjectReceived(int status, JSONObject obj);
    }

    public interface TicketExpiredListener {
        public void onTicketExpired();
    }

    protected static enum HttpMethod {
        GET,
        POST,
        DELETE
    }

    protected static enum DataType {
        dtInt,
        dtLong,
        dtDouble,
        dtBoolean,
        dtString,
        dtObject
    }

    protected abstract class RequestHelper {
        protected abstract JSONObject parseResponse(String res, int flags);

        protected JSONObject parseJson(String response) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * The signature covers this exact body string, so the sent body must be the same string.
         * The ticket's key and app id replace the configured defaults only when both are present.
         */
        protected HashMap<String, String> buildParams(String body, ContentValues ticket) {
            HashMap<String, String> params = new HashMap<String, String>();
            String key = AppConfig.signKey;
            String appId = AppConfig.ardCode;
            if (ticket != null && ticket.getAsString("HTTP_APP_KEY") != null
                    && ticket.getAsString("HTTP_APP_ID") != null) {
                key = ticket.getAsString("HTTP_APP_KEY");
                appId = ticket.getAsString("HTTP_APP_ID");
            }

            // If signing throws, "sign" is left out and the request is still sent.
            try {
                params.put("sign",
                        CryptoUtils.encrypt(appId, body, key));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // version is "2.0" unless the ticket supplies one. accessTicket is added only when the
            // ticket carries one.
            String version = "2.0";
            params.put("appid", appId);
            if (ticket != null) {
                if (ticket.getAsString("current_access_ticket") != null) {
                    params.put("accessTicket",
                            ticket.getAsString("current_access_ticket"));
                }

                if (ticket.getAsString("version") != null) {
                    version = ticket.getAsString("version");
                }
            }
            params.put("version", version);

            return params;
        }
    }

    /**
     * Notification iterates this list while holding its lock, so any changes to the list should
     * take the same lock.
     */
    public static ArrayList<TicketExpiredListener> ticketExpiredListeners = new ArrayList<TicketExpiredListener>();

    protected RequestHelper helper;

    /**
     * Bound to the main looper so callbacks run on the UI thread, whichever thread the HTTP client
     * answers on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseAgent() {
    }

    /**
     * Maps an HTTP failure status to the app's result code; 600 is passed through unchanged.
     */
    protected int parseErrorCode(int status, String response) {
        // 404 becomes 701, 503 becomes 700, 403 becomes 2276 (ticket expired), and 600 is kept as
        // is. Any other status uses the body's errCode, but only if the body also has errMsg;
        // otherwise the result is 702. For example, 500 with {"errCode":1234,"errMsg":"x"} gives
        // 1234, while the same status with an empty body gives 702.
        int errCode = status;

        if (HttpURLConnection.HTTP_NOT_FOUND == status) {
            errCode = 701;
        } else if (HttpURLConnection.HTTP_UNAVAILABLE == status) {
            errCode = 700;
        } else if (HttpURLConnection.HTTP_FORBIDDEN == status) {
            // ticket expired
            errCode = 2276;
        } else if (600 != status) {
            if (response != null && !"".equals(response)) {
                try {
                    JSONObject json = new JSONObject(response);

                    errCode = json.getInt("errCode");
                    json.getString("errMsg");
                    return errCode;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            errCode = 702;
        }

        return errCode;
    }

    protected void postJson(String url, HashMap<String, Object> parameters, ObjectCallback callback, int flags, ContentValues ticket) {
        request(url, parameters, HttpMethod.POST, callback, flags, ticket, false);
    }

    protected void postRaw(String url, String parameters, ObjectCallback callback, int flags, ContentValues ticket) {
        requestRaw(url, parameters, HttpMethod.POST, callback, flags, ticket, false);
    }

    /**
     * The parameters are still signed, but the POST is sent with no body.
     */
    protected void postNoBody(String url, HashMap<String, Object> parameters, ObjectCallback callback, int flags, ContentValues ticket) {
        request(url, parameters, HttpMethod.POST, callback, flags, ticket, true);
    }

    /**
     * The parameters only feed the signature; the GET request carries nothing but the URL.
     */
    protected void get(String url, HashMap<String, Object> parameters, ObjectCallback callback, int flags) {
        request(url, parameters, HttpMethod.GET, callback, flags, null, false);
    }

    private void request(String url, HashMap<String, Object> parameters, final HttpMethod method, final ObjectCallback callback, final int flags, ContentValues ticket, boolean noBody) {
        final AsyncHttpClient client = AsyncHttpClient.getInstance();

        // Setup failures are reported through the callback as 702, posted to the main thread like
        // normal results.
        if (client == null || helper == null) {
            LogUtils.error("BaseAgent", "Agent error.");
            deliverResult(callback, 702, null);
            return;
        }

        // An empty URL is rejected with 702 before anything is built.
        if (url.isEmpty()) {
            LogUtils.error("BaseAgent", "Agent error: request parameter is invalid.");
            deliverResult(callback, 702, null);
            return;
        }

        Gson gson = new Gson();
        String bodyData = "{}";
        // Null parameters are sent and signed as "{}".
        if (parameters != null) {
            bodyData = gson.toJson(parameters);
        }
        HashMap<String, String> params = helper.buildParams(bodyData, ticket);
        // Wire layout is HEAD_PREFIX + header params as JSON + BODY_SEPARATOR + body + CLOSING.
        String jsonMessage = new StringBuffer().append(Constants.HEAD_PREFIX)
                .append(gson.toJson(params)).append(Constants.BODY_SEPARATOR)
                .append(bodyData).append(Constants.CLOSING).toString();

        // the header part carries the access ticket, so only the body is logged
        Log.d("BaseAgent", "Request URL: " + url + ",jsonmessage:" + bodyData);

        if (bodyData.length() < 300) {
            Log.d("BaseAgent", bodyData);
        }

        AsyncHttpClient.ResponseCallback rc = new AsyncHttpClient.ResponseCallback() {
            @Override
            public void onResponse(int status, String response) {
                if (response != null) {
                    Log.d("BaseAgent", "Response: " + response);
                }

                JSONObject json = null;

                // Only 200 and 201 count as success. A success with an empty body delivers the
                // status with null json. Any other status is replaced by the app code from
                // parseErrorCode.
                if (HttpURLConnection.HTTP_OK == status || HttpURLConnection.HTTP_CREATED == status) {
                    if (response != null && !"".equals(response)) {
                        json = helper.parseResponse(response, flags);
                    }
                } else {
                    status = parseErrorCode(status, response);
                }

                deliverResult(callback, status, json);
            }
        };
        if (HttpMethod.DELETE == method) {
            client.deleteAsync(url, jsonMessage, rc);
        } else if (HttpMethod.POST == method) {
            if (noBody) {
                client.postWithoutBodyAsync(url, rc);
            } else {
                client.postAsync(url, jsonMessage, rc);
            }
        } else if (HttpMethod.GET == method) {
            client.getAsync(url, rc);
        } else {
            LogUtils.error("BaseAgent", "Unsupported HTTP method: " + method);
        }
    }

    /**
     * Same flow as request, but the caller's string is signed and sent verbatim; it must be
     * non-null JSON text.
     */
    private void requestRaw(String url, String parameters, final HttpMethod method, final ObjectCallback callback, final int flags, ContentValues ticket, boolean noBody) {
        final AsyncHttpClient client = AsyncHttpClient.getInstance();

        if (client == null || helper == null) {
            LogUtils.error("BaseAgent", "Agent error.");
            deliverResult(callback, 702, null);
            return;
        }

        if (url.isEmpty()) {
            LogUtils.error("BaseAgent", "Agent error: request parameter is invalid.");
            deliverResult(callback, 702, null);
            return;
        }

        Gson gson = new Gson();
        String bodyData = parameters;
        HashMap<String, String> params = helper.buildParams(bodyData, ticket);
        String jsonMessage = new StringBuffer().append(Constants.HEAD_PREFIX)
                .append(gson.toJson(params)).append(Constants.BODY_SEPARATOR)
                .append(bodyData).append(Constants.CLOSING).toString();

        // the header part carries the access ticket, so only the body is logged
        Log.d("BaseAgent", "Request URL: " + url + ",jsonmessage:" + bodyData);

        if (bodyData.length() < 300) {
            Log.d("BaseAgent", bodyData);
        }

        AsyncHttpClient.ResponseCallback rc = new AsyncHttpClient.ResponseCallback() {
            @Override
            public void onResponse(int status, String response) {
                if (response != null) {
                    Log.d("BaseAgent", "Response: " + response);
                }

                JSONObject json = null;

                if (HttpURLConnection.HTTP_OK == status || HttpURLConnection.HTTP_CREATED == status) {
                    if (response != null && !"".equals(response)) {
                        json = helper.parseResponse(response, flags);
                    }
                } else {
                    status = parseErrorCode(status, response);
                }

                deliverResult(callback, status, json);
            }
        };
        if (HttpMethod.DELETE == method) {
            client.deleteAsync(url, jsonMessage, rc);
        } else if (HttpMethod.POST == method) {
            if (noBody) {
                client.postWithoutBodyAsync(url, rc);
            } else {
                client.postAsync(url, jsonMessage, rc);
            }
        } else if (HttpMethod.GET == method) {
            client.getAsync(url, rc);
        } else {
            LogUtils.error("BaseAgent", "Unsupported HTTP method: " + method);
        }
    }

    private void deliverResult(final ObjectCallback callback, final int status, final JSONObject obj) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onObjectReceived(status, obj);
                }
            });
        }
        // Ticket-expiry listeners fire even when there is no callback. They run on the calling
        // thread and are not posted to the main thread.
        notifyTicketExpired(status);
    }

    private void notifyTicketExpired(int status) {
        // Only 2276 triggers expiry listeners, and parseErrorCode produces that code from HTTP
        // 403.
        if (2276 == status) {
            synchronized (ticketExpiredListeners) {
                for (TicketExpiredListener listener : ticketExpiredListeners) {
                    if (listener != null) {
                        listener.onTicketExpired();
                    }
                }
            }
        }
    }
}
