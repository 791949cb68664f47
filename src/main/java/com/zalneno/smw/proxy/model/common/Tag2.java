/*
 * Holds one name marked required; its setter stores it and its getter returns it unchanged.
 */
package com.zalneno.smw.proxy.model.common;

import android.support.annotation.NonNull;

public class Tag2 {
    @NonNull
    private String name;

    @NonNull public String getName() {
        return name;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }
}
