/*
 * Holds the service item list for the T1001 template and reports view style 1001 to
 * ServiceViewRecycler.
 */
package com.zalneno.smw.service.module.template.T1001.model;

import com.zalneno.smw.service.module.ServiceViewRecycler;

import java.util.List;

public class ServiceItemData extends ServiceViewRecycler.ServiceStyled {

    public List<ServiceItem> items;

    @Override
    public int getServiceViewStyle() {
        return 1001;
    }
}
