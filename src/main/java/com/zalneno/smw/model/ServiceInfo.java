/*
 * Service description with public string fields; here accessAuthority is a string, unlike the int
 * in MoreServiceItem, so it must be parsed before any numeric comparison.
 */
package com.zalneno.smw.model;

/**
 * 服务搜索结果或积分任务中的服务描述。
 */
public class ServiceInfo {

	public String serviceId;
	public String serviceName;
	public String title;
	public String subtitle;
	public String serviceDescription;
	public String serviceImage;
	public String imageUrl;
	public String serviceUrl;
	public String ugcUrl;
	public String accessAuthority;
	public String serviceTel;
	public String serviceProvider;
	public String superState;
	public String serviceSuperUrl;
	public String serviceSuperNav;
	public String serviceSuperShareDes;
}
