/*
 * Shared constants: JSON envelope pieces, a null placeholder and the image kinds.
 */
package com.zalneno.smw.config;

public interface Constants {

    public static final String PLACEHOLDER = null;
    /**
     * Concatenated as HEAD_PREFIX, head, BODY_SEPARATOR, body, CLOSING, these pieces form one JSON
     * object.
     */
    public static final Object HEAD_PREFIX = "{\"head\":";
    public static final Object BODY_SEPARATOR = ",\"body\":";
    public static final Object CLOSING = "}";

    public enum ImageType {
        SMALL, LARGE, DETAIL, BACKGROUND, MODEL
    };
}
