/*
 * Keeps app-wide session state in a singleton created on first use, exposing a ready flag and a
 * token.
 */
package com.zalneno.hce.session;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AppSession {

    public static AppSession instance;
    private boolean initialized = false;
    private volatile String lastKey = null;
    private volatile String lastValue = null;
    /**
     * Marked volatile so a value written on one thread is seen by reads on other threads.
     */
    private volatile boolean ready = false;
    private String title = null;
    private Bitmap image = null;
    private Drawable icon = null;
    private String token;

    private AppSession() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }


    public boolean getReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
