package com.zalneno.smw.ui.amapsdk.network;

import com.zalneno.smw.config.ServerUrls;

/**
 * Addresses the map screens post to. Both services sit on the school-map base, next to SMAP008
 * (GuiYangProxy.getMoreMapShow).
 */
public class GlobalParam {

    /** 查询附近学校 */
    public static final String QUERY_SCHOOL_LIST = ServerUrls.MIDDLEEXAM_URL + "SMAP001";

    /** 查询服务地图分类 */
    public static final String QUERY_SERVICE_MAP_TYPES = ServerUrls.MIDDLEEXAM_URL + "SMAP002";
}
