package com.zalneno.smw.ui.amapsdk.bean;

/**
 * Asks for the categories of the service map; the body carries nothing.
 */
public class QueryServiceMapTypesReq extends BaseReq {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
    }
}
