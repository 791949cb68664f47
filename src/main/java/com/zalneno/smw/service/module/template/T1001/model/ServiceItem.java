package com.zalneno.smw.service.module.template.T1001.model;

/**
 * T1001 模板中的一项卡片服务。ServiceGroupPicker 由卡片消息接口的 cardId、title、details、remark、
 * icon_url、fw_url、auth 字段填充，T1001Adapter 按这些字段展示。
 */
public class ServiceItem {

    /** 卡片 id，"-1" 表示“新增授权”项 */
    public String id;
    public String title;
    /** 详情文字，显示在 money_tv */
    public String money;
    /** 备注文字，显示在 name_tv */
    public String name;
    public String imageUrl;
    /** 点击打开的页面地址 */
    public String url;
    /** "false" 时隐藏“不再显示”标记 */
    public String removable;
}
