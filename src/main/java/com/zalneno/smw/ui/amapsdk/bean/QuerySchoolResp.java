/*
 * Reply bean that Gson fills from the nearby-school JSON: body.code gives the outcome and
 * body.list the schools.
 */
package com.zalneno.smw.ui.amapsdk.bean;

import java.util.List;

/**
 * Reply to QuerySchoolReq. body.code 200 means schools were found, 201 that there are none.
 */
public class QuerySchoolResp {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * Stays 0 when the reply has no code key, because Gson leaves a missing int at its
         * default.
         */
        private int code;
        /**
         * Null, not an empty list, when the reply carries no list key.
         */
        private List<SchoolBean> list;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public List<SchoolBean> getList() {
            return list;
        }

        public void setList(List<SchoolBean> list) {
            this.list = list;
        }
    }
}
