/*
 * Base for the proxies: stores the application context of the given one and declares two callback
 * shapes that report failures as a string status plus error text.
 */
package com.zalneno.smw.proxy;

import android.content.Context;

public abstract class BaseProxy {

    protected BaseProxy(Context context) {
        if (context != null)
            this.context = context.getApplicationContext();
    }

    public interface ObjectCallback<T> {
        public void onSuccess(T result);
        public void onFailed(String statusCode, String errorInfo);
    }

    public interface StringCallback {
        public void onSuccess(String result);
        public void onFailed(String statusCode, String errorInfo);
    }

    protected Context context;
}
