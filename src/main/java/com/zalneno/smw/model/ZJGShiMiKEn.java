/*
 * Holds citizen card details (card number, name, ID number and mobile), built from JSON text with
 * Gson by objectFromData and handed between Android components as a Parcelable. writeToParcel and
 * the protected constructor must write and read the four strings in the same order.
 */
package com.zalneno.smw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * 张家港市民卡信息（按卡号查询所得），在绑卡的几个页面之间以 Parcelable 传递。
 */
public class ZJGShiMiKEn implements Parcelable {

	private String cardnum;
	private String name;
	private String idcardcode;
	private String mobile;

	/**
	 * A new Gson instance is made on each call, and the JSON keys must match the field names for
	 * values to be filled.
	 */
	public static ZJGShiMiKEn objectFromData(String str) {
		return new Gson().fromJson(str, ZJGShiMiKEn.class);
	}

	public ZJGShiMiKEn() {
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them; changing one order without
	 * the other would swap values between fields.
	 */
	protected ZJGShiMiKEn(Parcel in) {
		cardnum = in.readString();
		name = in.readString();
		idcardcode = in.readString();
		mobile = in.readString();
	}

	public String getCardnum() {
		return cardnum;
	}

	public String getName() {
		return name;
	}

	public String getIdcardcode() {
		return idcardcode;
	}

	public String getMobile() {
		return mobile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardnum);
		dest.writeString(name);
		dest.writeString(idcardcode);
		dest.writeString(mobile);
	}

	/**
	 * Android calls this to rebuild instances, each through the protected Parcel constructor.
	 */
	public static final Creator<ZJGShiMiKEn> CREATOR = new Creator<ZJGShiMiKEn>() {
		@Override
		public ZJGShiMiKEn createFromParcel(Parcel source) {
			return new ZJGShiMiKEn(source);
		}

		@Override
		public ZJGShiMiKEn[] newArray(int size) {
			return new ZJGShiMiKEn[size];
		}
	};
}
