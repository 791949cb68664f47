/*
 * Sends one POST per call: Gson turns the params object into a JSON body, OkHttp runs the call on
 * its own threads, and the reply text is parsed into the type that HttpCallBack.getResultType
 * reports. Every outcome posts exactly one callback to the main looper: a network error, an
 * unreadable body, a non-2xx status and a parse error each lead to onFailed, and success leads to
 * onSuccess. Callers can therefore touch views in either method. All calls of an instance share
 * one client and one Gson.
 */
package com.zalneno.smw.ui.amapsdk.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalneno.smw.ui.amapsdk.util.ULog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request object as JSON with OkHttp and parses the reply with Gson into the callback's
 * type. Timeouts match the app's other client (10 s connect, 30 s read).
 */
public class OkHttpProcessor {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper rather than the calling thread, so results reach the UI thread
     * wherever post was called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkHttpProcessor() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public <T> void post(String url, Object params, final HttpCallBack<T> callback) {
        String json = gson.toJson(params);
        ULog.debug("post " + url + " " + json);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read here on OkHttp's thread. A missing body gives null, and
                    // Gson turns a null or empty text into a null result, so onSuccess can receive
                    // null.
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    deliverFailure(callback, e.toString());
                    return;
                }
                ULog.debug("response " + response.code() + " " + body);
                // A non-2xx reply fails with only its status digits, such as "500", and its body
                // is never parsed.
                if (!response.isSuccessful()) {
                    deliverFailure(callback, Integer.toString(response.code()));
                    return;
                }
                final T result;
                try {
                    // Malformed or mismatched JSON makes Gson throw a RuntimeException such as
                    // JsonSyntaxException; its text goes to onFailed.
                    result = gson.fromJson(body, callback.getResultType());
                } catch (RuntimeException e) {
                    deliverFailure(callback, e.toString());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    private void deliverFailure(final HttpCallBack<?> callback, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(msg);
            }
        });
    }
}
