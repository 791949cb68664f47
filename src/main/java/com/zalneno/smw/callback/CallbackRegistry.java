/*
 * Process-wide store that keeps ServiceGroupAction objects under generated string keys, so a key
 * can be passed elsewhere and later exchanged for its action.
 */
package com.zalneno.smw.callback;

import java.util.HashMap;

public class CallbackRegistry {

    private static CallbackRegistry instance;
    private final HashMap<String, ServiceGroupAction> pending =
            new HashMap<String, ServiceGroupAction>();

    public synchronized static CallbackRegistry getInstance() {
        if (instance == null)
            instance = new CallbackRegistry();
        return instance;
    }

    /**
     * Removes the entry as it returns it, so each key yields its action at most once; a null or
     * unknown key gives null.
     */
    public synchronized ServiceGroupAction take(String key) {
        if (key == null)
            return null;
        return pending.remove(key);
    }

    public synchronized String register(ServiceGroupAction action) {
        String key = Long.toHexString(
                System.currentTimeMillis()
                        + (long) (Math.random() * 10000));
        pending.put(key, action);
        return key;
    }

}
