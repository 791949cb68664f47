/*
 * Picks the service endpoints and a module code for the current server environment by indexing
 * fixed arrays with the ordinal of ServerConfig.environment.
 */
package com.zalneno.smw.config;

public class ServerUrls {

	/**
	 * Each array holds one entry per environment in enum order; the first slot is an empty string,
	 * so the first environment gets empty values.
	 */
	private static final String [] CARDS_URLS ={"","http://www.portal.example/cards_test/service/","http://www.portal.example/cards_test/service/"};
    private static final String [] COMMENT_URLS ={"","http://uat.portal.example:8030/gy_comment/service/","http://www.portal.example/gy_comment/service/"};
    private static final String [] PLMK_CODES ={"","YOUR_UAT_COMMENT_MODULE_ID","YOUR_COMMENT_MODULE_ID"};
	private static final String [] SERVICE_MAP_URLS ={"","http://www.portal.example/ht/servicesMap/#/search","http://www.portal.example/ht/servicesMap/#/search"};
	private static final String [] MIDDLEEXAM_URLS = {"","http://203.0.113.10:8030/middleexam/service/","http://www.portal.example/middleexam/service/"};

    /**
     * Resolved once when the class loads; changing ServerConfig.environment afterwards does not
     * change these values.
     */
    public static final String CARDS_URL = CARDS_URLS[ServerConfig.environment.ordinal()];
    public static final String COMMENT_URL = COMMENT_URLS[ServerConfig.environment.ordinal()];
    public static final String PLMK_CODE = PLMK_CODES[ServerConfig.environment.ordinal()];
	public static final String SERVICE_MAP_URL = SERVICE_MAP_URLS[ServerConfig.environment.ordinal()];
	public static final String MIDDLEEXAM_URL = MIDDLEEXAM_URLS[ServerConfig.environment.ordinal()];
}
