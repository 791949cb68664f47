/*
 * Bundles a group response with the handler that opens it, so that dispatch can run later, for
 * example after the action is taken back out of CallbackRegistry.
 */
package com.zalneno.smw.callback;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;

public class ServiceGroupAction {

    private String key;
    private QueryServiceGroupResponse.GroupResponse groupResponse;
    private ServiceClickHandler callback;

    public ServiceGroupAction(String key, QueryServiceGroupResponse.GroupResponse groupResponse, ServiceClickHandler callback) {
        this.key = key;
        this.groupResponse = groupResponse;
        this.callback = callback;
    }

    /**
     * Does nothing when no handler was given.
     */
    public void dispatch() {
        if (callback != null)
            callback.open(groupResponse);
    }
}
