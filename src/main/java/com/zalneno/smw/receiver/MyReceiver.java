package com.zalneno.smw.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.JPushMessageModel;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.NotificationModel;
import com.zalneno.smw.model.PushDetailModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.NotificationHelper;
import com.zalneno.smw.utils.PrefsUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受个推消息
 */
public class MyReceiver extends BroadcastReceiver {
    private Gson gson = new Gson();

    /**
     * Action 10001 carries a message payload; 10002 carries the client id, which is read but not
     * used.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        int cmd = bundle.getInt("action");
        switch (cmd) {
            // 收到消息数据
            case 10001:
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The payload bytes are decoded with the platform default charset.
                    String data = new String(payload);

                    handleMessage(context, data);
                }
                break;
            // 第三方回复ID，暂时不用
            case 10002:
                String cid = bundle.getString("clientid");
                break;
            default:
                break;
        }
    }

    /**
     * The push itself supplies only an id and a title; everything stored or shown comes from the
     * detail fetched by that id.
     */
    private void handleMessage(final Context context, String msgContent) {
        JPushMessageModel message = gson.fromJson(msgContent, JPushMessageModel.class);
        if (message == null) {
            return;
        }
        String msgType = message.msgType;
        AccountsDbAdapter.getInstance(context);
        String id = message.id;
        final String pushTitle = message.title;
        // An empty id means no detail request, so nothing is stored, shown or broadcast.
        if (!TextUtils.isEmpty(id)) {
            UserProxy.getInstance(context).getMessageDetail(id, new UserProxy.StringCallback() {
                @Override
                public void onSuccess(String s) {
                    PushDetailModel detailModel = gson.fromJson(s, PushDetailModel.class);
                    Log.d("ABCD", "detailModel=" + detailModel);
                    JSONObject contentObligate = null;
                    JSONObject rootObj = null;
                    try {
                        rootObj = new JSONObject(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // obligate is JSON text nested inside the detail response and is parsed
                    // separately. If it is missing, optString yields "", which fails to parse, so
                    // contentObligate stays null.
                    String obligate = rootObj != null ? rootObj.optString("obligate") : "";
                    try {
                        JSONObject objectobl = new JSONObject(obligate);
                        contentObligate = objectobl;
                    } catch (JSONException e) {
                        Log.e("ABCD", "  " + e.toString());
                        e.printStackTrace();
                    }
                    if (detailModel != null) {
                        AccountsDbAdapter adapter = AccountsDbAdapter.getInstance(context);
                        if (adapter != null) {
                            String msgType = detailModel.msgType;
                            MessageModel message = new MessageModel();
                            message.setCreateTime(detailModel.createTime);
                            message.setIcon(detailModel.icon);
                            message.setIsRead(0);
                            message.setIsReplyed(0);
                            message.setMsgType(msgType);
                            message.setIsTaskbar(detailModel.isTaskbar);
                            String msgContent = detailModel.msg;
                            String title = detailModel.title;
                            String desc = "";
                            message.setPushId(detailModel.id);
                            NotificationModel notifyModel = new NotificationModel();
                            String push_msg = "";
                            UserModel user = adapter.getActiveProfile();
                            // Without an active profile, types 2, 3, 4 and 7 are dropped entirely.
                            // Other types continue and are stored without a user id.
                            if (user != null) {
                                message.setUserId(user.getmUserid());
                            } else {
                                if (msgType.equalsIgnoreCase("2") || msgType.equalsIgnoreCase("3") || msgType.equalsIgnoreCase("4")
                                        || msgType.equalsIgnoreCase("7")) {
                                    return;
                                }
                            }
                            // Types 3 and 4 take title and body from obligate's "event" and
                            // "comment", type 5 takes them from "title" and "summary", and type 2
                            // uses the sender name as title. An unlisted type leaves the
                            // notification type unset.
                            if (msgType.equalsIgnoreCase("3")) {
                                if (contentObligate != null) {
                                    title = contentObligate.optString("event");
                                    msgContent = contentObligate.optString("comment");
                                }
                                notifyModel.setType(NotificationModel.MsgType.QUESTION);
                            } else if (msgType.equalsIgnoreCase("4")) {

                                if (contentObligate != null) {
                                    title = contentObligate.optString("event");
                                    msgContent = contentObligate.optString("comment");
                                }

                                notifyModel.setType(NotificationModel.MsgType.NEWS);
                            } else if (msgType.equalsIgnoreCase("1")) {
                                notifyModel.setType(NotificationModel.MsgType.SYSTEM);
                            } else if (msgType.equalsIgnoreCase("2")) {
                                notifyModel.setType(NotificationModel.MsgType.SERVICE);
                                message.setPeer(detailModel.senderId);
                                title = detailModel.msgSender;
                            } else if (msgType.equalsIgnoreCase("5")) {
                                //在obligate中取出title，sunmmary概要
                                if (contentObligate != null) {
                                    title = contentObligate.optString("title");
                                    msgContent = contentObligate.optString("summary");
                                }
                                notifyModel.setType(NotificationModel.MsgType.INFORMATION);
                            } else if (msgType.equalsIgnoreCase("8")) {
                                notifyModel.setType(NotificationModel.MsgType.WARNING);

                            } else if (msgType.equalsIgnoreCase("6_1") || msgType.equalsIgnoreCase("6_2")) {
                                notifyModel.setType(NotificationModel.MsgType.REWARDTASK);
                            } else if (msgType.equalsIgnoreCase("6_3")) {
                                notifyModel.setType(NotificationModel.MsgType.GETTASK);
                            }
                            // The notification text is the title from the original push, not the
                            // title from the detail.
                            notifyModel.setMsgContent(pushTitle);
                            message.setMsg(msgContent);
                            message.setTitle(title);
                            message.setMsgSender(detailModel.msgSender);
                            if (contentObligate != null) {
                                message.setObligate(contentObligate.toString());
                                // popup is set only when obligate parsed. If the "popup" key is
                                // absent, optString gives "" rather than "0".
                                String popup = "0";
                                try {
                                    JSONObject object = new JSONObject(contentObligate.toString());
                                    popup = object.optString("popup");
                                } catch (JSONException e) {
                                }
                                message.setPopup(popup);
                            }
                            message.setSenderId(detailModel.senderId);
                            message.setUrl(detailModel.url);
                            // Reward-task types 6_1, 6_2 and 6_3 are notified but not saved to the
                            // local message store. desc ends up as the city title in both
                            // branches.
                            if (msgType.equalsIgnoreCase("6_1") || msgType.equalsIgnoreCase("6_2") || msgType.equalsIgnoreCase("6_3")) {//赏金任务
                                if (push_msg.isEmpty()) {
                                    desc = AppConfig.cityTitle;
                                }
                            } else {
                                desc = AppConfig.cityTitle;
                                List<MessageModel> messages = new ArrayList<MessageModel>();
                                messages.add(message);
                                adapter.saveMessages(messages);
                            }

                            notifyModel.setEvent(message);
                            showNotification(context, notifyModel, desc, detailModel);
                        }
                    }
                }

                @Override
                public void onFailed(String errorMsg) {

                }
            });
        }
    }

    /**
     * True only when the top activity belongs to this app's own package. It is used to hold back
     * the system notification while the app is in front.
     */
    private boolean isMainProcess(Context context) {
        String packageName = DeviceUtils.getTopActivityPackage(context);
        if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * A system notification is shown only when "is_accept_message" is on (default true), the app
     * is not on top, and isTaskbar is "1". The unread-count broadcast goes out in every case so
     * counters refresh even when nothing is shown.
     */
    private void showNotification(Context context, NotificationModel model, String desc, PushDetailModel detailModel) {
        boolean canNotify = PrefsUtil.getBoolean(context, "is_accept_message", true);
        if (canNotify && !isMainProcess(context) && detailModel.isTaskbar.equalsIgnoreCase("1")) {
            String content = NotificationHelper.getInstance().getContentByType(
                    context.getApplicationContext(), detailModel.id, model);
            NotificationHelper.getInstance().sendNotification(context.getApplicationContext(), desc, content, model);
        }
        Intent intent = new Intent("update_unread_count");
        context.sendBroadcast(intent);
        // This applies only when the context passed in is an Activity, which is closed after the
        // broadcast.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
