package com.zalneno.smw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reduces connectivity to 0 (none), 1 (Wi-Fi) or 2 (mobile) and notifies listeners only when that
 * value changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private Context context;
    private ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();
    private boolean registered;
    private int networkType = 0;

    public NetworkStateReceiver(Context c) {
        // With a null context the instance stays inert: register returns false, and getNetworkType
        // cannot be used.
        if (c == null) {
            Log.w("NetworkStateReceiver", "Could not get connectivity service without context");
            return;
        }
        context = c.getApplicationContext();
        networkType = getNetworkType();
    }

    public interface NetworkChangeListener {
        public void onNetworkChanged(int type);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        int type = getNetworkType();
        // A repeated broadcast with the same reduced type is ignored. For example, moving from one
        // Wi-Fi network to another gives 1 both times, so no listener is called.
        if (type != networkType) {
            Log.d("NetworkStateReceiver", "onReceive: " + type);
            networkType = type;

            // Listeners are copied under the lock and called outside it. A listener may therefore
            // add or remove listeners during its callback without a
            // ConcurrentModificationException.
            NetworkChangeListener[] array = null;
            synchronized (listeners) {
                if (listeners.size() > 0) {
                    array = new NetworkChangeListener[listeners.size()];
                    listeners.toArray(array);
                }
            }

            if (array != null) {
                for (NetworkChangeListener l : array) {
                    l.onNetworkChanged(networkType);
                }
            }
        }
    }

    public void addListener(NetworkChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(NetworkChangeListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    public boolean register() {
        Log.d("NetworkStateReceiver", "registerReceiver");
        if (context == null) {
            Log.w("NetworkStateReceiver", "Could not get register receiver without context");
            return false;
        }
        // The registered flag makes register and unregister idempotent. Android throws if a
        // receiver that is not registered is unregistered.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
            registered = true;
        }
        return true;
    }

    public void unregister() {
        Log.d("NetworkStateReceiver", "unRegisterReceiver");
        if (context == null) {
            Log.w("NetworkStateReceiver", "Could not get unregister receiver without context");
            return;
        }
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * @return 0 - None, 1 - Wifi, 2 - Mobile
     */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();

        if (netinfo == null) {
            return 0;
        }

        int res = 0;
        // Any other network type maps to 0, the same value as having no network.
        switch (netinfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                res = 1;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                res = 2;
                break;
        }

        return res;
    }
}
