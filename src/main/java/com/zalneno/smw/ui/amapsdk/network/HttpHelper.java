package com.zalneno.smw.ui.amapsdk.network;

/**
 * Entry point of the map screens' requests: it hands each post to the processor it was obtained
 * with.
 */
public class HttpHelper {

    private final OkHttpProcessor processor;

    private HttpHelper(OkHttpProcessor processor) {
        this.processor = processor;
    }

    public static HttpHelper obtain(OkHttpProcessor processor) {
        return new HttpHelper(processor);
    }

    /**
     * Sends params as JSON to url; the callback gets the parsed reply.
     */
    public <T> void post(String url, Object params, HttpCallBack<T> callback) {
        processor.post(url, params, callback);
    }
}
