/*
 * Keeps the user's access ticket usable before other work runs. The ticket and the time it was
 * last confirmed live in preferences under "current_access_ticket" and "ticket_get_time";
 * ensureLoggedIn reads them, sends the user to LoginActivity when no ticket exists, returns the
 * ticket directly if it was confirmed under a minute ago, and otherwise calls refreshTicket to
 * have the server confirm it. A confirmed ticket restamps the time, while the "900902" reply
 * clears both preference entries, marks the active profile inactive and leads to the login screen.
 * verifyAccessTicket sends the same request but only parses the reply body into a
 * VertifyAccessTicketRes.
 */
package com.zalneno.smw.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.VertifyAccessTicketRes;
import com.zalneno.smw.serveragent.AccessTicketAgent;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.UserAgent;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class AccessTicketProxy extends BaseProxy {
    private static AccessTicketProxy instance;

    /**
     * The agent fields have no initializer, so both checks find them null and each agent is
     * created here, once per singleton.
     */
    private AccessTicketProxy(Context context) {
        super(context);
        this.context = context;
        isTicketLoaded();
        if (profileAgent == null)
            profileAgent = new AccessTicketAgent();
        if (authAgent == null)
            authAgent = new UserAgent();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The application context
     * of that first call is the one kept.
     */
    public static synchronized AccessTicketProxy getInstance(Context context) {
        if (instance == null) {
            instance = new AccessTicketProxy(context.getApplicationContext());
        }
        return instance;
    }

    private AccessTicketAgent profileAgent;
    private UserAgent authAgent;


    /**
     * Static, so the values loaded from preferences are shared by every caller; ensureLoggedIn
     * itself reads the ticket from preferences, not from this field.
     */
    private static String accessTicket;
    private static Long ticketGetTime;
    private Gson gson = new Gson();
    /**
     * Once true, isTicketLoaded stops rereading preferences; while false, each call reads them
     * again.
     */
    private boolean ticketChecked;

    /**
     * Returns true when preferences held a non-empty ticket on some call; nothing in this class
     * sets the flag back to false, so clearing the ticket later does not change the answer.
     */
    public boolean isTicketLoaded() {
        if (!ticketChecked) {
            ticketGetTime = PrefsUtil.getLong(context, "ticket_get_time");
            accessTicket = PrefsUtil.getString(context, "current_access_ticket");
            if (TextUtils.isEmpty(accessTicket))
                ticketChecked = false;
            else
                ticketChecked = true;
        }
        return ticketChecked;
    }

    /**
     * Fresh means under 60,000 ms since the stored stamp, which is reread on every call; a stored
     * 0 counts as never confirmed. Example: stamp 1,000,000 and now 1,050,000 gives a gap of
     * 50,000, so true; at now 1,070,000 the gap is 70,000, so false.
     */
    public boolean isTicketFresh() {
        isTicketLoaded();
        Long now = Calendar.getInstance().getTimeInMillis();
        ticketGetTime = PrefsUtil.getLong(context, "ticket_get_time");
        if (ticketGetTime == 0L) {
            return false;
        }
        if (now - ticketGetTime < 60 * 1000l) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only onSuccess2 must be implemented; onStart and onFailed2 do nothing unless overridden.
     */
    public abstract static class TicketListener {
        public void onStart() {
        }

        public abstract void onSuccess2(String ticket);

        public void onFailed2(int errorCode) {
        }
    }

    /**
     * 先确保已经登录以及有热的ticket可用，然后再做其他操作
     *
     * @param listener 回调接口
     */
    public static void ensureLoggedIn(final Context context, final TicketListener listener) {

        // The context is cast to Activity whenever login is needed, so callers must pass an
        // Activity, not an application context.
        String accessTicket = PrefsUtil.getString(context, "current_access_ticket");
        final AccessTicketProxy ticketProxy = getInstance(context);
        boolean ticketFresh = ticketProxy.isTicketFresh(); // 1分钟内不重复获取

        // 判断是否登录成功不依赖于ticket，
        // 依赖的是当前的全局的AccessTicket是否为空

        if (accessTicket.isEmpty()) {
            Log.w("DFH", "未登录");
            gotoLogin((Activity) context, listener);
        } else {
            // A stale ticket is sent to the server; the callback below turns refreshTicket's three
            // failure paths into the listener's single int-based failure callback.
            if (!ticketFresh) {
                ticketProxy.refreshTicket(accessTicket, new TicketCallback() {
                    @Override
                    public void onSuccess(String ticket) {
                        if (listener != null)
                            listener.onSuccess2(ticket);
                    }

                    @Override
                    public void onFailed(String errorCode) {
                        // For "900902" the user is sent to login, and the listener's failure
                        // callback is not called. Any other platform error reaches it with the
                        // reply's HTTP status, 200.
                        if (errorCode.equalsIgnoreCase("900902")) { // 未登录
                            gotoLogin((Activity) context, listener);
                        } else if (listener != null) {
                            listener.onFailed2(200);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (listener != null)
                            listener.onFailed2(errorCode);
                    }
                });
            } else {
                if (listener != null)
                    listener.onSuccess2(accessTicket);
            }
        }
    }


    /**
     * Marks the active account's status false, removes the stored ticket but leaves
     * ticket_get_time, and passes the listener to LoginActivity through a static field, which must
     * be set before startActivity.
     */
    private static void gotoLogin(Activity context, TicketListener callback) {

        UserModel activeProfile = AccountsDbAdapter.getInstance(context).getActiveProfile();
        if (activeProfile != null){
            String  userId = activeProfile.getmUserid();
            AccountsDbAdapter.getInstance(context).updateUserStatus(userId, false);
        }

        PrefsUtil.remove(context, "current_access_ticket");

        Intent intent = new Intent(context, LoginActivity.class);
        LoginActivity.callback = callback;

        context.startActivity(intent);

    }

    /**
     * The String overload carries a platform code or message from the reply head; the int overload
     * carries an HTTP status or the local code 702 for a missing agent.
     */
    public interface TicketCallback {
        void onSuccess(String ticket);

        void onFailed(String errorCode);

        void onFailed(int errorCode);
    }

    /**
     * On head.rtnCode "000000" the time is restamped and the ticket read back from preferences,
     * not the argument, is returned; "900902" clears the stored ticket and stamp and marks the
     * active profile inactive; any other code sends rtnMsg, not the code, to onFailed(String); a
     * non-200 status or missing body goes to onFailed(int).
     */
    public void refreshTicket(String ticket, final TicketCallback callback) {
        if (profileAgent == null) {
            Log.d("AccessTicketProxy", "ProfileAgent is null");
            if (callback != null) {
                callback.onFailed(702);
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accessTicket", ticket);

        profileAgent.verifyAccessTicket(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject jsonBody) {
                if (statusCode == 200 && jsonBody != null) {
                    String rtnCode = jsonBody.optJSONObject("head").optString("rtnCode");
                    String rtnMsg = jsonBody.optJSONObject("head").optString("rtnMsg");

                    if (rtnCode.equalsIgnoreCase("000000")) {
                        try {
                            // This stamp is what makes isTicketFresh return true for the next
                            // minute; a failure here is only logged, and the ticket is still
                            // reported as valid.
                            PrefsUtil.put(context, "ticket_get_time", Calendar.getInstance().getTimeInMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            String newticket = PrefsUtil.getString(context, "current_access_ticket");
                            callback.onSuccess(newticket);
                        }
                    } else if (rtnCode.equalsIgnoreCase("900902")) {
                        PrefsUtil.remove(context, "current_access_ticket");
                        PrefsUtil.remove(context, "ticket_get_time");

                        UserModel activeProfile = AccountsDbAdapter.getInstance(context).getActiveProfile();
                        activeProfile.setmIsActive(false);
                        // Writes the cleared flag back to the account store.
                        AccountsDbAdapter.getInstance(context).insertOrUpdateProfile(context, activeProfile);

                        if (callback != null) {
                            callback.onFailed("900902");
                        }
                    } else {
                        // ensureLoggedIn treats this as an ordinary failure and reports 200 to its
                        // listener unless the message itself equals "900902".
                        if (callback != null)
                            callback.onFailed(rtnMsg);
                    }
                } else {
                    if (callback != null)
                        callback.onFailed(statusCode);
                }
            }
        });
    }

    public interface VertifyCallback {
        void onSuccess3(VertifyAccessTicketRes vertifyAccessTicketRes);

        void onFailed3(int errorCode);

        void onFailed4(String errorMsg);


    }

    // 通过 ticket 获取用户信息
    public void verifyAccessTicket(String ticket, final VertifyCallback callback) {
        if (profileAgent == null) {
            Log.d("AccessTicketProxy", "ProfileAgent is null");
            if (callback != null) {
                callback.onFailed3(702);
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accessTicket", ticket);

        profileAgent.verifyAccessTicket(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject jsonBody) {
                if (statusCode == 200 && jsonBody != null) {
                    String rtnCode = jsonBody.optJSONObject("head").optString("rtnCode");
                    String rtnMsg = jsonBody.optJSONObject("head").optString("rtnMsg");

                    if (rtnCode.equalsIgnoreCase("000000")) {
                        try {
                            String body = jsonBody.optString("body");
                            // A parse exception is caught and reported through onFailed4 with the
                            // reply's message rather than the exception.
                            VertifyAccessTicketRes verifyAccessTicketRes = gson.fromJson(body, VertifyAccessTicketRes.class);
                            if (callback != null) {
                                callback.onSuccess3(verifyAccessTicketRes);
                            }
                        } catch (Exception e) {
                            if (callback != null)
                                callback.onFailed4(rtnMsg);
                        }
                    } else {
                        callback.onFailed4(rtnMsg);
                    }
                }else {
                    if (callback != null) {
                        callback.onFailed3(statusCode);
                    }
                }

            }
        });
    }

}
