package com.zalneno.smw.config;

/**
 * Build settings of one city edition. This build is GUIYANG. Every ServerConfig table row and the
 * per-city arrays below are indexed by city.ordinal(), so the constants of CITYLIST must keep the
 * order of the rows.
 */
public class AppConfig {

	/**
	 * One constant per row of the ServerConfig tables (30 rows). The rows fix these positions by
	 * their hosts and path prefixes: 0 DEFAULT (shared platform), 3 ZHANGJIAGANG (zjg_, the 4-row
	 * cw01xx tables), 13 GUIYANG (gy_), 14 GUIZHOU (gz_), 17 BEIJINGNET (bj_), 21 WEIHAI (wh_),
	 * 23 QINHUANGDAO (qhd_), 24 LONGYAN (ly_), 27 RUSHAN (rs_ beside Weihai's wh_), 28 WUPING (wp_
	 * beside Longyan's host). XUZHOU, YUNFU, NANTONG, MAANSHAN and FUZHOU run on the shared platform
	 * rows, which do not tell them apart; they take the first of those rows. CITY_nn holds a row
	 * that no code names.
	 */
	public enum CITYLIST {
		DEFAULT, XUZHOU, YUNFU, ZHANGJIAGANG, NANTONG, MAANSHAN, FUZHOU, CITY_07, CITY_08, CITY_09,
		CITY_10, CITY_11, CITY_12, GUIYANG, GUIZHOU, CITY_15, CITY_16, BEIJINGNET, CITY_18, CITY_19,
		CITY_20, WEIHAI, CITY_22, QINHUANGDAO, LONGYAN, CITY_25, CITY_26, RUSHAN, WUPING, CITY_29
	}

	public static final CITYLIST city = CITYLIST.GUIYANG;
	/**
	 * The same city under the other names the code reads it by.
	 */
	public static final CITYLIST currentCity = city;
	public static final CITYLIST CURRENT_CITY = city;

	/**
	 * When set, the city list keeps only cities whose code starts with "41".
	 */
	public static final boolean enabled = false;
	/**
	 * Questions carry a title (shown and sent).
	 */
	public static final boolean cityFlag = true;
	/**
	 * Posting a question asks for real-name verification first.
	 */
	public static final boolean showFlag = true;

	// 接入参数（请求头 appid 与签名密钥，及第三方平台的应用参数），发布时替换为实际值
	public static final String ardCode = "YOUR_APP_ID";
	public static final String signKey = "YOUR_SIGN_KEY";
	public static final String appHash = "YOUR_SMS_SENDER_ID";
	public static final String noticeCode = "YOUR_STATISTIC_APP_KEY";
	public static final String tencentAppId = "YOUR_QQ_APP_ID";
	public static final String appKey = "YOUR_QQ_APP_KEY";
	public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
	public static final String secondaryHash = "YOUR_WECHAT_APP_SECRET";
	public static final String QQ_APP_ID = tencentAppId;
	public static final String QQ_APP_KEY = appKey;
	public static final String WX_APP_ID = wechatAppId;
	public static final String WX_APP_SECRET = secondaryHash;

	// 城市信息
	public static final String cityAdminCode = "520100";
	public static final String cityName = "贵阳";
	public static final String cityKeySuffix = "gy";
	public static final String serviceName = "贵阳市民服务";
	public static final String shortServiceName = "贵阳市民";
	public static final String cityTitle = serviceName;
	public static final String notificationTitle = "系统消息";
	public static final String cityPhone = "12345";
	public static final String defaultServiceTel = "12345";
	public static final String themeColor = "#2d8cf0";
	/**
	 * Authority of db/AccountsProvider.
	 */
	public static final String accountDatabase = "com.zalneno.guiyang.accounts";

	// 分享
	public static final String shareUrl = "http://region-a.platform.example/download/";
	/**
	 * Must contain the link: ShareMenuPopup splits it at "http" into text and URL.
	 */
	public static final String shareText = "我正在使用" + serviceName + "，快来下载吧：" + shareUrl;
	public static final String DEFAULT_SHARE_TEXT = shareText;

	// 资源名称（由 ResourceHelper 按名称查找）
	public static final String splashBgKey = "splash_bg";
	public static final String launcherIcon = "ic_launcher";
	public static final String NOTIFICATION_ICON = "notification_icon";
	public static final String refreshIconKey = "refresh_icon";
	/**
	 * Used with the size suffixes "_110", "_165" and "_190".
	 */
	public static final String loadingIconKey = "loading_icon";
	public static final String LOADING_DRAWABLE = "loading_drawable";
	public static final String defaultLoadImageKey = "load_image_default";
	public static final String defaultServiceIconKey = "default_service_icon";
	public static final String defaultAdIconKey = "default_ad_icon";
	public static final String addImageBgKey = "add_image_bg";
	public static final String shiminIconKey = "shimin_icon";
	public static final String qrCodeKey = "qr_code";
	public static final String[] guidePage = { "guide_page_1", "guide_page_2", "guide_page_3" };
	// raw 资源
	public static final String registerAgreementKey = "register_agreement";
	public static final String realnameAgreementKey = "realname_agreement";

	/**
	 * Per-city values indexed by CITYLIST ordinal. This build carries only its own city's names.
	 */
	public static final String[] serviceNames = new String[CITYLIST.values().length];
	public static final String[] shortServiceNames = new String[CITYLIST.values().length];
	public static final String[] cityAdminCodes = new String[CITYLIST.values().length];

	static {
		for (CITYLIST c : CITYLIST.values()) {
			serviceNames[c.ordinal()] = "";
			shortServiceNames[c.ordinal()] = "";
			cityAdminCodes[c.ordinal()] = "";
		}
		serviceNames[city.ordinal()] = serviceName;
		shortServiceNames[city.ordinal()] = shortServiceName;
		cityAdminCodes[city.ordinal()] = cityAdminCode;
	}

	/**
	 * Height to width ratio of the banner and carousel images.
	 */
	private static final float bannerRatio = 0.4f;

	public static float getScreenRatio() {
		return bannerRatio;
	}
}
