/*
 * Holds one account's profile as serializable string fields with matching getters and setters,
 * plus hasRealNameVerify, which derives a yes/no answer from the level code alone. Setters store
 * values as given without checks, so any field may be null. AccessTicketProxy and CommonParams
 * read the active profile's mobile number and user id, and AccessTicketProxy clears mIsActive when
 * the server rejects the ticket.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

public class UserModel implements Serializable {

	/**
	 * Kept fixed so that objects serialized by one build of this class still deserialize after
	 * compatible field changes; changing it makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = 5411847046985129188L;
	
	private static final String TAG = "UserModel";
	
	private String provider;
	
		
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * Answers from mLevel by an exact, case-sensitive match against six accepted codes; null,
	 * empty or any other code gives false. For example "0203" gives true, while "0202" or " 02"
	 * gives false because no trimming or prefix match is done.
	 */
	public boolean hasRealNameVerify(){
			if (mLevel == null||mLevel.isEmpty()){
				return false;
			}else if (mLevel.equals("0201")){
				return true;
			}else if (mLevel.equals("02")){
				return true;
			}else if (mLevel.equals("0203")){
				return true;
			}else if (mLevel.equals("0204")){
				return true;
			}else if (mLevel.equals("0205")){
				return true;
			}else if (mLevel.equals("03")){
				return true;
			}else {
				return false;
			}
		}
	private String mUserid;
	private String mLogin;
	private String mNickname;
	private String mLevel;
	private String mHeaderPhotoUrl;
	private String mSiteId;
	private String mMobileNum;
	private String mIdCardCode;
	private String mSex;
	private String mBirthday;
	private String mEmail;
	private String mMobilesBound;
	private String mEmailisbound;
	private String mIsfirstlogin;
	private boolean mIsActive;//是否是当前登录的账户
	private String mUserName;
	/**
	 * Not transient, so it is written out along with every other field when the object is
	 * serialized.
	 */
	private String mPassword;
	/**
	 * Defaults to 0 until setmUserSource is called.
	 */
	private int mUserSource;
	private String mName;
	/**
	 * Unprefixed unlike the others; setAddress assigns it without this., which works because the
	 * parameter name differs in case.
	 */
	private String Address;
	private String mRole;	
	
	public String getmUserid() {
		return mUserid;
	}
	public void setmUserid(String mUserid) {
		this.mUserid = mUserid;
	}
	public String getmLogin() {
		return mLogin;
	}
	public void setmLogin(String mLogin) {
		this.mLogin = mLogin;
	}
	public String getmNickname() {
		return mNickname;
	}
	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}
	public String getmLevel() {
		return mLevel;
	}
	public void setmLevel(String mLevel) {
		this.mLevel = mLevel;
	}
	public String getmHeaderPhotoUrl() {
		return mHeaderPhotoUrl;
	}
	public void setmHeaderPhotoUrl(String mHeaderPhotoUrl) {
		this.mHeaderPhotoUrl = mHeaderPhotoUrl;
	}
	public String getmSiteId() {
		return mSiteId;
	}
	public void setmSiteId(String mSiteId) {
		this.mSiteId = mSiteId;
	}
	public String getmMobileNum() {
		return mMobileNum;
	}
	public void setmMobileNum(String mMobileNum) {
		this.mMobileNum = mMobileNum;
	}
	public String getmIdCardCode() {
		return mIdCardCode;
	}
	public void setmIdCardCode(String mIdCardCode) {
		this.mIdCardCode = mIdCardCode;
	}
	public String getmSex() {
		return mSex;
	}
	public void setmSex(String mSex) {
		this.mSex = mSex;
	}
	public String getmBirthday() {
		return mBirthday;
	}
	public void setmBirthday(String mBirthday) {
		this.mBirthday = mBirthday;
	}
	public String getmEmail() {
		return mEmail;
	}
	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}
	public String getmMobilesBound() {
		return mMobilesBound;
	}
	public void setmMobilesBound(String mMobilesBound) {
		this.mMobilesBound = mMobilesBound;
	}
	public String getmEmailisbound() {
		return mEmailisbound;
	}
	public void setmEmailisbound(String mEmailisbound) {
		this.mEmailisbound = mEmailisbound;
	}
	public String getmIsfirstlogin() {
		return mIsfirstlogin;
	}
	public void setmIsfirstlogin(String mIsfirstlogin) {
		this.mIsfirstlogin = mIsfirstlogin;
	}
	public boolean ismIsActive() {
		return mIsActive;
	}
	public void setmIsActive(boolean mIsActive) {
		this.mIsActive = mIsActive;
	}
	public String getmUserName() {
		return mUserName;
	}
	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public String getmPassword() {
		return mPassword;
	}
	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}
	public int getmUserSource() {
		return mUserSource;
	}
	public void setmUserSource(int mUserSource) {
		this.mUserSource = mUserSource;
	}
	
	
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}	
	
	
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getmRole() {
		return mRole;
	}
	public void setmRole(String mRole) {
		this.mRole = mRole;
	}
	
	
	
		
}
