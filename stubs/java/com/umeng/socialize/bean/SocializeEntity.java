/*
 * Stand-in for com.umeng.socialize.bean.SocializeEntity of the Umeng Social SDK 4.x, which no
 * registry serves. It names the service (descriptor) a share or sign-in result belongs to.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		return "SocializeEntity[" + descriptor + "]";
	}
}
