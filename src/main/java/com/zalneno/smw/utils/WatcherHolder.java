package com.zalneno.smw.utils;

import com.squareup.a.b;

public class WatcherHolder {
    static b watcher;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static b getWatcher(){
        if(watcher==null){
           return watcher = new b();
        }else {
          return watcher;
        }
    }
}
