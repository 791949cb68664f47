/*
 * Holds the app's fixed configuration and the vocabulary of its server protocol: app and channel
 * codes, a key string, the default issuer code and version, the base URL, key names, and enums.
 * The enum constants' names are sent verbatim, through name(), as request and response field
 * names, so renaming a constant changes the field it stands for on the wire. PROTOCOL_COMMAND and
 * AddressEnum pair each constant with a path string that is read through getValue.
 */
package com.zalneno.hce.utils;

public class Contants {
	public static String appCode = "hce";
	/**
	 * 渠道
	 */
	public static String channelType = "1";
	/**
	 * 加密所需公钥
	 */
	public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFfTbnnVBLKg+tS61aRXvIqn8Z2rSL4KEXrhBEnRngwn2fTzzV8QI5FKmfBD0JQ+IqrG0bo8+dvrE4D2F7FDaOIfAT3/s81hcC4+OGq1i6IFEB1W63nieEL6Pg7IDPCTMp5uXybFWCRunNjilxnEvWqcDSl5Fd1mLVXi3tbwYfuwIDAQAB";

	/**
	 * Sent as cardpCode by ApiRequests.requestProgress.
	 */
	public static String defaultCardpCode = "101";
	/**
	 * 版本号
	 */
	public static String defaultVersion = "0015";

	/**
	 * Evaluated once when the class loads; getBaseUrl returns a literal, so every call yields the
	 * same string.
	 */
	public static final String baseUrl = getBaseUrl();

	public final static String getBaseUrl() {

		return "http://api.cardservice.example/hcecard/remote";
	}

	public static String businessUniqueKey = "bussiness_unque";
	public static String businessShopNameKey = "bussiness_shopname";
	public static String businessUserNameKey = "bussiness_username";
	public static String businessPasswordKey = "bussiness_passwor";

	public static String userUniqueKey = "user_unque";

	public enum PREFERENCES_KEY {
		usn, psw, auto_city
	}

	public enum AddressEnum {
		APPLY_CARD("/cardapply/temp.html"),
		GET_BALANCE("/balance/balancelist.html"),
		BRANCH("/branch/branchlist.html"),
		BUSINESS_LIST("/business/businesslist.html"),
		ABOUT("/about/about.html"),
		GET_RECORD("/record/recordlist.html"),
		SELF_INFO("/selfinfo/cselfinfo.html"),
		LOSS("/loss/loss.html");

		private String value;

		private AddressEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 包体加密类型
	 */
	public enum CryptoTyepEnum {
		none, rsa, aes
	}

	/**
	 * 包体内与服务器通行类型
	 */
	public enum ContentTypeEnum {
		text, json, binary
	}

	/**
	 * 响应体字段
	 */
	public enum PROTOCOL_RESP_BODY {
		/**
		 * AES加密密钥
		 */
		aes,
		/**
		 * 产生的token
		 */
		sessionid,
		ticket,
		/**
		 * 余额
		 */
		balance

	}

	/**
	 * 接口命令
	 */
	public enum PROTOCOL_COMMAND {
		/**
		 * 签名
		 */
		DFHSIGN("/dfhsign"),
		/**
		 * AES加密--初始化
		 */
		GET_AES("/init"),
		/**
		 * 注册应用
		 */
		REGISTER("/user/register"),
		/**
		 * 登录应用
		 */
		LOGIN("/user/login"),
		/**
		 * 快捷登录应用
		 */
		FASTLOGIN("/user/fastlogin"),
		/**
		 * 获取发卡商参数
		 */
		GET_PROGRESS("/card/getProcess"),

		/**
		 * 手机卡充值
		 */
		PHONE_CARD_LOAD("/txn/charge"),

		/**
		 * 消费接口
		 */
		CONSUME("/txn/consume"),
		/**
		 * 获取用户信息
		 */
		GET_USERINFO("/user/getInfo"),
		/**
		 * 充值卡初始化
		 */
		CARD_EPLOAD_INIT("/temp/eploadinit"),
		/**
		 * 充值卡充值
		 */
		CARD_EPLOAD("/temp/epload"),
		/**
		 * 申请开发者信息接口
		 */
		CARD_DEVELOP("/card/develop"),
		/**
		 * 获取开发者列表
		 */
		GET_CARD_DEVELOP("/card/developcardlist"),
		/**
		 * 申请卡接口
		 */
		APPLY_CARD("/card/apply/card"),
		/**
		 * 获取卡列表
		 */
		GET_CARDLIST("/card/cardlist"),
		/**
		 * 获取卡信息
		 */
		GET_CARD("/card/getcard"),
		/**
		 * 获取卡充值记录
		 */
		GET_RECORD("/card/getrecord"),
		/**
		 * 充值
		 */
		EP_LOAD("/card/epload"),
		/**
		 * 删除卡信息
		 */
		DEL_CARD("/card/delcard"),
		/**
		 * 取残留金额接口（消费）
		 */
		EP_CONSUM("/card/consume"),
		/**
		 * 支付宝签名
		 */
		PAY_ALI_SIGN("/sign");

		private String value;
		private PROTOCOL_COMMAND(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * getCode and toString both return the constant name rather than the path, so
		 * concatenating a command gives e.g. "CARD_EPLOAD".
		 */
		public String getCode() {
			return this.name();
		}

		/**
		 * Looks a command up by constant name, e.g. "CARD_EPLOAD" gives "/temp/epload"; an unknown
		 * code, including a path, is returned unchanged.
		 */
		public static String getValue(String code) {
			for (PROTOCOL_COMMAND command : PROTOCOL_COMMAND.values()) {
				if (command.getCode().equals(code)) {
					return command.getValue();
				}
			}
			return code;
		}

		@Override
		public String toString() {
			return this.name();
		}
	}

	public enum PROTOCOL_CONTEN_KEY {

		head, body

	}

	/**
	 * LoadNormalCardActivity reads rtnCode and rtnMsg from reply heads, where rtnCode "000000"
	 * means success.
	 */
	public enum PROTOCOL_RESP_HEAD {

		rtnCode, rtnMsg, rtnData,
	}

	public enum PROTOCOL_REQ_HEAD {

		/**
		 * 应用ID
		 */
		appid,
		/**
		 * 应用版本号
		 */
		version,
		/**
		 * token
		 */
		sessionid,
		/**
		 * 操作系统
		 */
		os,

		/**
		 * 应用版本号
		 */
		appver,
		/**
		 * 应用编号
		 */
		uuid
	}

	/**
	 * The names are used as body keys, e.g. cardFaceNo for the card face number.
	 */
	public enum PROTOCOL_REQ_BODY_DATA {

		/**
		 * （APP 运营商的配置）
		 */
		imei,
		/**
		 * （APP 运营商的配置）
		 */
		imsi,
		/**
		 * 用户注册时候选择的商户类型<br/>
		 * 1 - 个人<br/>
		 * 2 - 商户<br/>
		 */
		type,
		/**
		 * 手机号
		 */
		mobile,
		/**
		 * 新密码
		 */
		rePassword,
		/**
		 * 验证码
		 */
		captcha,
		/**
		 * 登录名
		 */
		loginName,
		/**
		 * 密码
		 */
		password,
		/**
		 * 证件号码
		 */
		userCid,
		/**
		 * 应用ID
		 */
		cardpCode,
		/**
		 * 卡的面卡号
		 */
		cardFaceNo,
		/**
		 * 充值金额（分）
		 */
		txnAmt,
		/**
		 * 商户号
		 */
		mctCode,
		/**
		 * 卡消费人员唯一key
		 */
		userUnqueId,
		/**
		 * 商户
		 */
		bussinessUserNo,
		/**
		 * 开发者编号
		 */
		cardDevelopersNo,
		/**
		 * 卡用户姓名
		 */
		cardUserName,
		/**
		 * 卡用户身份证号
		 */
		cardUserId,
		/**
		 * 卡用户性别
		 */
		cardUserSex,
		/**
		 * 卡用户手机
		 */
		cardUserPhone,
		/**
		 * 卡金额结果
		 */
		cardBalance,
		/**
		 * 卡号
		 */
		cardNo,
		/**
		 * 消费金额
		 */
		consumeMoney,
		/**
		 * 备注
		 */
		orderInfo,
		/**
		 * This snake-case group holds the signing request's order fields, copied one by one by
		 * ApiRequests.requestSign.
		 */
		mer_no, in_source, order_no, subject_name, order_amt, order_ccy, order_time, order_content, notify_url, return_url, user_id
	}

}
