/*
 * Bundles the name, phone number and ID number entered for real-name verification, fixed at
 * construction and read back through getters only.
 */
package com.zalneno.smw.model.realname;

/**
 * 贵阳个人实名认证时填写的信息：姓名、手机号、身份证号。
 */
public class GuiYangUser {

	private String name;
	private String tel;
	private String idcode;

	public GuiYangUser(String name, String tel, String idcode) {
		this.name = name;
		this.tel = tel;
		this.idcode = idcode;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getIdcode() {
		return idcode;
	}
}
