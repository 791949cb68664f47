package com.zalneno.smw.model;

/**
 * 短信验证码请求的业务类型（如 "03"/"04" 注册，"08" 登录）。
 */
public class MsgCode {

	public String BUSINESS_TYPE;
}
