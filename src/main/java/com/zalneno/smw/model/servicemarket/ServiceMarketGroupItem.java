/*
 * Public-field data shape for one service market entry; its contents list holds items of this same
 * type, so entries can nest into a tree of any depth.
 */
package com.zalneno.smw.model.servicemarket;

import java.util.List;

public class ServiceMarketGroupItem {
    public int accessAuthority;
    public String contentDesc;
    public String contentId;
    public String contentImage;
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
     * Null until assigned, so walking the tree needs a null check at each level.
     */
    public List<ServiceMarketGroupItem> contents;
    public int slidetype ;
    public String slidetypeCode;
    public int depthCo;

}
