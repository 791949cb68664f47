/*
 * Data holder for a summary entry with title, url and key marked required and an optional remark.
 * Values pass through setters and getters unchanged, and no check ties url or key to any format.
 */
package com.zalneno.smw.proxy.model.common;

import android.support.annotation.NonNull;

public class Summary {
    @NonNull
    private String title;
    @NonNull
    private String url;
    @NonNull
    private String key;
    /**
     * This is the only optional field and stays null unless setRemark is called.
     */
    private String remark;

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @NonNull public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    @NonNull public String getKey() {
        return key;
    }

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
