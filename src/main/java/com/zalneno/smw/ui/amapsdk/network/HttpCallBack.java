package com.zalneno.smw.ui.amapsdk.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of a map-service request, delivered on the main thread. The reply JSON is parsed into the
 * type argument the subclass gives, e.g. new HttpCallBack<QuerySchoolResp>() { ... }.
 */
public abstract class HttpCallBack<T> {

    public abstract void onSuccess(T result);

    /**
     * msg is the HTTP status, the I/O error or the parse error, as text.
     */
    public abstract void onFailed(String msg);

    /**
     * The type argument of the anonymous subclass; Object when none is given.
     */
    Type getResultType() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
