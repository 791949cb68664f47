/*
 * Fields are public and unchecked: an unknown accessAuthority value is kept as given, and a
 * missing one defaults to 0.
 */
package com.zalneno.smw.model;

/**
 * “更多服务”目录下的一个服务。accessAuthority：1 无需登录，2 登录后可用，3、4 登录并通过实名认证后可用。
 */
public class MoreServiceItem {

	public String serviceId;
	public String serviceName;
	public String serviceImage;
	public String serviceUrl;
	public int accessAuthority;
	public String serviceTel;
	public String serviceProvider;
	public String superState;
	public String serviceSuperUrl;
	public String serviceSuperNav;
	public String serviceSuperShareDes;
}
