/*
 * Holds one string value marked required, stored and returned unchanged, with no validation.
 */
package com.zalneno.smw.proxy.model.common;

import android.support.annotation.NonNull;

public class Label {
    @NonNull
    private String value;

    @NonNull
    public String getValue() {
        return value;
    }

    public void setValue(@NonNull String value) {
        this.value = value;
    }
}
