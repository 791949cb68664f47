package com.zalneno.smw.ui.amapsdk.bean;

/**
 * One category of the service map; its name is the keyword ServiceMapActivity searches for.
 */
public class MapTypeBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
