package com.zalneno.smw.proxy.model.common;

import android.support.annotation.NonNull;

/**
 * Holds a pair of start and end integers. Both are 0 until set, and nothing here orders them, so
 * start may be larger than end.
 */
public class Range {
    @NonNull
    private  int start;
    @NonNull
    private  int end;

    @NonNull
    public int getStart() {
        return start;
    }

    public void setStart(@NonNull int start) {
        this.start = start;
    }

    @NonNull
    public int getEnd() {
        return end;
    }

    public void setEnd(@NonNull int end) {
        this.end = end;
    }
}
