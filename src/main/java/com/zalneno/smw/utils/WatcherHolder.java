/*
 * Lazily creates a single Otto Bus and returns that same bus on every later call.
 */
package com.zalneno.smw.utils;

import com.squareup.otto.Bus;

public class WatcherHolder {
    static Bus watcher;

    public static Bus getWatcher(){
        if(watcher==null){
           return watcher = new Bus();
        }else {
          return watcher;
        }
    }
}
