package com.zalneno.smw.ui.amapsdk.bean;

import com.zalneno.smw.config.AppConfig;

/**
 * Envelope of a map-service request, sent as {"head":{...},"body":{...}} like the platform's other
 * requests. Subclasses add their own body.
 */
public class BaseReq {

    private HeadBean head;

    public HeadBean getHead() {
        return head;
    }

    public void setHead(HeadBean head) {
        this.head = head;
    }

    /**
     * Carries the app id and interface version the platform expects in every head.
     */
    public static class HeadBean {
        private String appid = AppConfig.ardCode;
        private String version = "2.0";

        public String getAppid() {
            return appid;
        }

        public String getVersion() {
            return version;
        }
    }
}
