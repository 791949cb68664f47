/*
 * Runs one update-check POST on a background thread and hands the reply to a callback on the UI
 * thread as head and body JSON strings. doInBackground returns raw response text, a
 * MyHttpException, the string "error" or null, and onPostExecute branches on that type. Network
 * errors always reach the callback as a synthetic head. A server reply whose rtnCode is not
 * 000000, or text that is not JSON, stops the task when stopOnFailure is set and is passed on
 * otherwise. The progress dialog is dismissed before the callback runs.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.utils.DialogUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequest。
 */
public class HttpRequestTask extends AsyncTask<Object, Object, Object> {

    private ResultCallback callback;
    private boolean showDialog = true;
    private Dialog progressDialog;
    // 是否在出错的时候弹窗
    private boolean showErrorMessage = true;
    private Gson gson;

    public interface ResultCallback {
        void onResult(String head, String body);
    }

    private Context context;
    private boolean stopOnFailure = true;
    private int mode = 0;

    /**
     * @param context 上下文
     * @param callback 请求结果回调
     * @param stopOnFailure 是否停止网络失败
     * @param showDialog 是否显示对话框
     */
    public HttpRequestTask(Context context,ResultCallback callback, boolean stopOnFailure, boolean showDialog, int mode) {
        this.showDialog=showDialog;
        this.callback = callback;
        this.context = context;
        this.stopOnFailure = stopOnFailure;
        this.mode = mode;
        this.gson=new Gson();
        if (showDialog) {
            if (progressDialog == null) {
                progressDialog = DialogUtil.showProgressDialog(context, "正在检查更新");
            }
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }


    @Override
    protected void onPreExecute() {
        if (showDialog && progressDialog != null) {
            // Dismissing first lets show() start from a hidden dialog whether or not it was
            // already visible.
            progressDialog.dismiss();
            progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // With no network no request is made, and the caller gets rtnCode 10006 through the
        // exception branch of onPostExecute.
        if (!((AppContext) context.getApplicationContext()).getNetworkAvailable()) {
            return new MyHttpException(MyHttpException.IO_EXCEPTION);
        }
        if (params != null && params.length >= 1 && params[0] != null) {
            try {
                // Params are read in order as URL, order info, app id and sign; fewer than four,
                // or a null among them, throws and ends as "error".
                return HttpUtil.postRequest(params[0].toString(), params[1].toString(), params[2].toString(), params[3].toString());
            } catch (MyHttpException e) {
                return e;
            }catch (Exception e) {
            }
            return "error";
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object msg) {
        String jsonHead = "";
        String jsonBody = "";
        if (msg == null) {
            // No URL was given, so this returns before any dialog handling or callback.
            return;
        } else if (msg instanceof MyHttpException) {
            MyHttpException myHttpException = (MyHttpException) msg;
            Map<String, String> headMap = new HashMap<String, String>();
            // Builds a head such as {"rtnMsg":"...","rtnCode":"10005"} with an empty body, the
            // same shape a server reply is split into.
            headMap.put("rtnMsg", myHttpException.getMsg());
            headMap.put("rtnCode", myHttpException.getCode());
            jsonHead = gson.toJson(headMap);
            jsonBody="{}";
        } else {
            // 成功
            try {
                // The reply must be an object with head and body, and head is parsed again for
                // rtnMsg and rtnCode; the string "error" from doInBackground fails here.
                JSONObject json = new JSONObject(msg.toString());
                jsonHead = json.getString("head");
                jsonBody = json.getString("body");
                String rtnMsg = new JSONObject(jsonHead).getString("rtnMsg");
                if (!"000000".equals(new JSONObject(jsonHead).getString("rtnCode"))) {
                    // With stopOnFailure off, a failing code still falls through to the callback.
                    if (stopOnFailure) {
                        if (showErrorMessage) {
                            DialogUtil.showToast(context, rtnMsg);
                        }
                        dismissDialog();
                        return;
                    }
                }

            } catch (JSONException e) {
                dismissDialog();
                e.printStackTrace();
                if (stopOnFailure) {
                    return;
                }
            }
        }
        dismissDialog();
        callback.onResult(jsonHead, jsonBody);
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
