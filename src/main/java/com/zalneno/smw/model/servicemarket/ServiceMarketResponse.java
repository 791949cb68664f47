/*
 * Reply shape whose body is a list of group entries; each entry carries the same fields as
 * ServiceMarketGroupItem, but its children are typed as QueryServiceGroupResponse.GroupResponse.
 */
package com.zalneno.smw.model.servicemarket;

import com.zalneno.smw.model.QueryServiceGroupResponse;

import java.util.List;

public class ServiceMarketResponse {

    public List<GroupResponse> body;

    /**
     * Static, so entries can be created without an enclosing ServiceMarketResponse instance.
     */
    public static class GroupResponse {
        public int accessAuthority;//是否需要认证
        public String contentDesc;
        public String contentId; //服务id
        public String contentImage;//服务图标
        public String ratio;
        public String contentName;
        public String contentOrder;
        public int contentShowNum;
        public String contentType;
        public String contentUrl;
        public String h5;
        public String isGroup;
        public int navigation;
        public String serviceProvider;
        public String serviceSuperDes;
        public String serviceSuperImage;
        public String serviceSuperNav;
        public String serviceSuperShareDes;
        public String serviceSuperUrl;
        public String serviceTel;
        public String superState;
        /**
         * Children use a different class from this one, so the nesting does not recurse into
         * GroupResponse itself.
         */
        public List<QueryServiceGroupResponse.GroupResponse> contents;
        public int slidetype ;
        public String slidetypeCode;
        public int depthCo;
    }
}
