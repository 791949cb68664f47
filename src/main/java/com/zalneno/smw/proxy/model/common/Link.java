/*
 * Data holder for a link entry: a title marked required plus an optional label and icon. Setters
 * store each string as given and getters return it unchanged.
 */
package com.zalneno.smw.proxy.model.common;

import android.support.annotation.NonNull;

public class Link {
    @NonNull
    private String title;

    private String label;

    private String icon;

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
