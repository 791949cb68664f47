/*
 * Reply bean that Gson fills from the service-map categories JSON: body.code gives the outcome and
 * body.mapTypelist the categories as MapTypeBean items.
 */
package com.zalneno.smw.ui.amapsdk.bean;

import java.util.List;

/**
 * Reply to QueryServiceMapTypesReq. body.code 200 means mapTypelist holds the categories.
 */
public class QueryServiceMapTypesResp {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * 0 when the reply has no code key.
         */
        private int code;
        /**
         * Gson binds this only to a key spelled exactly mapTypelist, with the same case, and
         * leaves it null when that key is missing.
         */
        private List<MapTypeBean> mapTypelist;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public List<MapTypeBean> getMapTypelist() {
            return mapTypelist;
        }

        public void setMapTypelist(List<MapTypeBean> mapTypelist) {
            this.mapTypelist = mapTypelist;
        }
    }
}
