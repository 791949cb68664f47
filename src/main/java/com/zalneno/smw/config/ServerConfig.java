/*
 * Maps each city and deployment environment to the endpoint of each back-end service the app
 * calls, and resolves those endpoints into single strings once, when the class is initialised.
 * Most tables have thirty rows of three cells. The row is the ordinal of AppConfig.city and the
 * column is the ordinal of environment, so each cached field is table[city][environment]. Java
 * runs static initialisers in textual order, so each cached field reads a table declared above it,
 * uses the starting environment PRODUCTION, and then never changes. Most getters return those
 * cached strings; two append an image path to the cached base, and three join a per-environment
 * host with a fixed path on every call.
 */
package com.zalneno.smw.config;

/**
 * Every member is static and no instance state is kept. The first read of a static field or call
 * of a static method runs all the initialisers below exactly once, under the JVM's
 * class-initialisation lock. If any lookup there throws, for example on an index past the end of a
 * table, the class fails with ExceptionInInitializerError, and every later use of it gets
 * NoClassDefFoundError.
 */
public class ServerConfig {
	/**
	 * Fifteen rows, half as many as the city tables further down, each holding the same three
	 * cells. The first two cells name one district host and the third names a different portal
	 * host. Being final makes only the array reference constant, so a caller can still overwrite a
	 * cell and every later reader would see that change. A row index must be below 15 and a column
	 * index below 3, or the access throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[][] districtPlatformUrls = new String[][] {
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" },
			{ "http://district.example/district_platform/service/DP001", "http://district.example/district_platform/service/DP001", "http://www.portal.example/district_platform/service/DP001" } };
	/**
	 * Chooses the column, by ordinal, for every lookup in this class. It is public and not final,
	 * but the cached fields below are computed during class initialisation from this initial
	 * value. Any outside write to it first forces that initialisation, so those fields keep the
	 * PRODUCTION column whatever is written afterwards. Changing the column they use therefore
	 * means changing this initializer. A later write affects only the three getters that read
	 * environment on each call.
	 */
	public static PROTYPE environment = PROTYPE.PRODUCTION;
	/**
	 * A public, mutable flag that starts true. As a plain static boolean, a write made on one
	 * thread is not guaranteed to be seen by another thread without outside synchronisation.
	 */
	public static boolean enabled = true;
	/**
	 * Indexed by the environment ordinal alone, not by city. Ordinal 0 gives a slash-delimited
	 * service segment, and ordinals 1 and 2 each give a single hyphen. That hyphen is the same
	 * character that the push, points, event and information-business bases further down end with.
	 */
	private static String[] servicePathSuffixes = new String[] { "/service/",
			"-", "-", "/service/" };
	/**
	 * Must stay below both environment and servicePathSuffixes in the text, because static fields
	 * are initialised top to bottom. If this line ran before environment, that field would still
	 * be null and the ordinal call would throw NullPointerException; if it ran before the array,
	 * indexing a null array would throw instead. Worked example: PRODUCTION has ordinal 2, so
	 * servicePath becomes servicePathSuffixes[2], a hyphen. Protected access lets subclasses and
	 * classes in this package read it, and its value never changes after initialisation.
	 */
	protected static final String servicePath = servicePathSuffixes[environment
			.ordinal()];

	/**
	 * The constants' declaration order is the column order of every table in this class, because
	 * lookups index by ordinal() rather than by name.
	 */
	public enum PROTYPE {
		/**
		 * The ordinals are TEST 0, INTEGRATION 1 and PRODUCTION 2. Reordering these constants
		 * silently swaps the column each lookup reads. If environment held a constant with ordinal
		 * 3 or more, the lookups would run past the three-cell rows and class initialisation would
		 * throw. In the city tables the TEST cells name private-network addresses, while the other
		 * two columns name public host names.
		 */
		TEST, INTEGRATION, PRODUCTION
	}

	// Columns follow PROTYPE: TEST, INTEGRATION, PRODUCTION
	public static final String[][] cw0121Urls = new String[][] {
			{ "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121" },
			{ "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121" },
			{ "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121" },
			{ "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121", "http://uat.tenant-a.example/userservice/service/CW0121" } };
	/**
	 * Like the three service-code tables beside it, it has four rows whose three cells are
	 * identical, so the environment column makes no difference and only the row index matters. A
	 * row index must be between 0 and 3. Being final makes only the outer reference constant, not
	 * the cells.
	 */
	public static final String[][] cw0331Urls = new String[][] {
			{ "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331" },
			{ "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331" },
			{ "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331" },
			{ "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331", "http://uat.tenant-a.example/userservice/service/CW0331" } };
	/**
	 * Every cell holds the same string, so table[r][c] returns it for any r from 0 to 3 and any c
	 * from 0 to 2. Indices outside those ranges throw ArrayIndexOutOfBoundsException. It differs
	 * from its siblings only in the final path segment.
	 */
	public static final String[][] cw0120Urls = new String[][] {
			{ "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120" },
			{ "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120" },
			{ "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120" },
			{ "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120", "http://uat.tenant-a.example/userservice/service/CW0120" } };
	/**
	 * All of its cells, including the production column, hold the same host and user-service path
	 * that the integration cell of index 3 in userServiceUrls holds. That production cell of
	 * userServiceUrls names the shared api host instead, so the two tables differ for production.
	 */
	public static final String[][] cw0122Urls = new String[][] {
			{ "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122" },
			{ "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122" },
			{ "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122" },
			{ "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122", "http://uat.tenant-a.example/userservice/service/CW0122" } };

	// 区域平台
	public static String[][] dp002Urls = new String[][] {
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" } };

	// 区域平台
	public static String[][] dp002AltUrls = new String[][] {
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://uat.district.example/gy_people_credit/service/DP002", "http://uat.district.example/gy_people_credit/service/DP002", "http://www.district.example/gy_people_credit/service/PEO0003" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" },
			{ "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002", "http://www.district.example/district_platform/service/DP002" } };

	// Rows are selected by AppConfig.city, columns by PROTYPE (TEST, INTEGRATION, PRODUCTION)
	private static String[][] weatherUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/zjg_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/weatherservice/service/", "http://api.tenant-b.example/weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://region-a.jc.platform.example/center_weatherservice/service/", "http://region-a.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.tenant-c.example/weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/weatherservice/service/", "http://api.tenant-d.example/weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_weatherservice/service/", "http://www.tenant-g.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://test.region-e.platform.example/weatherservice/service/", "http://region-e.platform.example/weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_weatherservice/service/", "http://www.tenant-j.example/ly_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/weatherservice/service/", "http://www.tenant-k.example/weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_weatherservice/service/", "http://www.tenant-m.example/wp_weatherservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_weatherservice/service/", "http://api.platform.example/center_weatherservice/service/" } };
	/**
	 * Single-sign-on bases, one row per city ordinal. Unlike most tables, the shared production
	 * cell names the bare platform host with no api prefix, and no cell puts center_ before the
	 * service name. Index 20 sends integration to a tenant host but keeps production on the shared
	 * host. Index 24 uses a separate test path name in its integration cell. Index 29 pairs the
	 * shared integration host with the tenant production host of index 28.
	 */
	private static String[][] ssoUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/sso/service/", "http://api.tenant-b.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://region-a.platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://api.tenant-c.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/sso/service/", "http://api.tenant-d.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://test.region-e.platform.example/sso/service/", "http://region-e.platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://tenant-j.example/testsso/service/", "http://tenant-j.example/sso/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/sso/service/", "http://www.tenant-k.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://platform.example/sso/service/" },
			{ "http://172.16.1.70/", "http://tenant-j.example/sso/service/", "http://tenant-j.example/sso/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/sso/service/", "http://tenant-j.example/sso/service/" } };
	/**
	 * Integration cells at indices 0, 18 and 26 spell the service center_mobileoperationservice,
	 * while the other rows use center_moperationservice, so those three cities reach a differently
	 * named path in integration. The production cell at index 14 carries an explicit port number.
	 * Many production cells replace the shared host with a city-specific host and put a short city
	 * prefix on the service name, such as gy_ at 13, bj_ at 17 and yc_ at 26.
	 */
	private static String[][] mobileOperationUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mobileoperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/zjg_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/moperationservice/service/", "http://api.tenant-b.example/moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://region-a.platform.example/gy_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://region-b.platform.example:3200/gz_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://api.tenant-c.example/moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/moperationservice/service/", "http://api.tenant-d.example/moperationservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-e.example/bj_moperationservice/service/", "http://www.tenant-e.example/bj_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mobileoperationservice/service/", "http://api.platform.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_moperationservice/service/", "http://region-c.platform.example/moperationservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_moperationservice/service/", "http://www.tenant-g.example/center_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://www.tenant-h.example/wh_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://test.region-e.platform.example/moperationservice/service/", "http://region-e.platform.example/moperationservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-i.example/qhd_moperationservice/service/", "http://www.tenant-i.example/qhd_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_moperationservice/service/", "http://www.tenant-j.example/ly_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/moperationservice/service/", "http://www.tenant-k.example/moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mobileoperationservice/service/", "http://region-d.platform.example/yc_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://www.tenant-l.example/rs_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_moperationservice/service/", "http://www.tenant-m.example/wp_moperationservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_moperationservice/service/", "http://www.tenant-m.example/wp_moperationservice/service/" } };
	/**
	 * File-service bases. The TEST cells vary by row: indices 0 to 22, 26 and 27 add a
	 * home/android path with no trailing slash, and the other rows hold the bare private host with
	 * a slash. Integration and production cells keep the file path on whichever host the row uses.
	 */
	private static String[][] fileUrls = new String[][] {
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://uat.tenant-a.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.tenant-b.example/file/", "http://api.tenant-b.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://region-a.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.tenant-c.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.tenant-d.example/file/", "http://api.tenant-d.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.demo.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-f.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/file/", "http://region-e.platform.example/file/" },
			{ "http://172.16.1.70/", "http://www.tenant-i.example/file/", "http://www.tenant-i.example/file/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/file/", "http://www.tenant-j.example/file/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/file/", "http://www.tenant-k.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/file/", "http://api.platform.example/file/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/file/", "http://www.tenant-j.example/file/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/file", "http://api.platform.example/file" } };

	/**
	 * Root hosts that getBaseImageUrl and getAvatarUrl extend with image paths. The TEST cells at
	 * indices 21, 22 and 27 end in home/android without a slash, and every other cell ends in a
	 * slash. Index 3's integration cell names the same tenant host that the four service-code
	 * tables above use.
	 */
	private static String[][] baseUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/", "http://api.tenant-b.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.tenant-c.example/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/", "http://api.tenant-d.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/", "http://region-e.platform.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/", "http://www.tenant-j.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/", "http://www.tenant-k.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/", "http://api.platform.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/", "http://www.tenant-j.example/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/", "http://api.platform.example/" } };

	/**
	 * Verification-service bases. Where a city has its own host, the service name usually drops
	 * the center_ prefix or takes a city prefix, for example lo_ for integration and ly_ for
	 * production at index 24. Index 29 keeps the shared integration host but sends production to
	 * the wp_ host of index 28. The TEST cells at 21, 22 and 27 carry the home/android path.
	 */
	private static String[][] verifyServerUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/verifyserver/service/", "http://api.tenant-b.example/verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://region-a.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.tenant-c.example/verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/verifyserver/service/", "http://api.tenant-d.example/verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/verifyserver/service/", "http://region-e.platform.example/verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_verifyserver/service/", "http://www.tenant-j.example/ly_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/verifyserver/service/", "http://www.tenant-k.example/verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_verifyserver/service/", "http://api.platform.example/center_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_verifyserver/service/", "http://www.tenant-m.example/wp_verifyserver/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_verifyserver/service/", "http://www.tenant-m.example/wp_verifyserver/service/" } };
	/**
	 * Follows the same row pattern as verifyServerUrls with the service name changed. The same
	 * indices use tenant hosts, index 24 has the same lo_ and ly_ split, and the TEST cells at 21,
	 * 22 and 27 carry home/android. For most rows, the prefixes these cells put before the service
	 * name line up with servicePrefixes; for example, index 24 gives ly_ for production in both
	 * tables.
	 */
	private static String[][] userServiceUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/userservice/service/", "http://api.tenant-b.example/userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://region-a.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.tenant-c.example/userservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/userservice/service/", "http://api.tenant-d.example/userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/userservice/service/", "http://region-e.platform.example/userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_userservice/service/", "http://www.tenant-j.example/ly_userservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/userservice/service/", "http://www.tenant-k.example/userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_userservice/service/", "http://api.platform.example/center_userservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_userservice/service/", "http://www.tenant-m.example/wp_userservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_userservice/service/", "http://www.tenant-m.example/wp_userservice/service/" } };

	/**
	 * Push-server bases end in a hyphen rather than a slash, the same character servicePath holds
	 * for the integration and production columns. At index 24 this table uses one unprefixed name
	 * for both integration and production, unlike the lo_ and ly_ split that verifyServerUrls and
	 * userServiceUrls use at that row. At index 29 it stays on the shared hosts, where those two
	 * tables switch production to the wp_ host.
	 */
	private static String[][] pushServerUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/pushserver-", "http://api.tenant-b.example/pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://region-a.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.tenant-c.example/pushserver-" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/pushserver-", "http://api.tenant-d.example/pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/pushserver-", "http://region-e.platform.example/pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/pushserver-", "http://www.tenant-j.example/pushserver-" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/pushserver-", "http://www.tenant-k.example/pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/pushserver-", "http://www.tenant-m.example/pushserver-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_pushserver-", "http://api.platform.example/center_pushserver-" } };
	/**
	 * Third-service bases. For integration at index 3 this table uses the zjg_ prefix, as the
	 * weather, mobile-operation, complain, service-model and event tables also do there. The user,
	 * verify and csp tables use the plain service name in that cell. The TEST cells at 21, 22 and
	 * 27 carry home/android, and index 24 splits into lo_ and ly_.
	 */
	private static String[][] thirdServiceUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/zjg_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/thirdservice/service/", "http://api.tenant-b.example/thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://region-a.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.tenant-c.example/thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/thirdservice/service/", "http://api.tenant-d.example/thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/thirdservice/service/", "http://region-e.platform.example/thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_thirdservice/service/", "http://www.tenant-j.example/ly_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/thirdservice/service/", "http://www.tenant-k.example/thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_thirdservice/service/", "http://www.tenant-m.example/wp_thirdservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_thirdservice/service/", "http://api.platform.example/center_thirdservice/service/" } };
	/**
	 * Points-service bases, hyphen-terminated like pushServerUrls. Production diverges most here:
	 * indices 13, 14, 17, 21, 26 and 27 each use a city host with a short city prefix, namely gy_,
	 * gz_, bj_, wh_, yc_ and rs_. The host at index 14 adds an explicit port. Index 20 uses two
	 * different tenant hosts for integration and production.
	 */
	private static String[][] pointsUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/points-", "http://api.tenant-b.example/points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://region-a.platform.example/gy_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://region-b.platform.example:3200/gz_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.tenant-c.example/points-" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/points-", "http://api.tenant-d.example/points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://www.tenant-e.example/bj_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_points-", "http://www.tenant-g.example/center_points-" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_points-", "http://www.tenant-h.example/wh_points-" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/points-", "http://region-e.platform.example/points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_points-", "http://www.tenant-j.example/ly_points-" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/points-", "http://www.tenant-k.example/points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://region-d.platform.example/yc_points-" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_points-", "http://www.tenant-l.example/rs_points-" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_points-", "http://www.tenant-m.example/wp_points-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_points-", "http://api.platform.example/center_points-" } };
	/**
	 * Complaint-service bases. The production cells follow pointsUrls at indices 13, 14, 17, 21,
	 * 26 and 27. This table also adds a region-c production host at 19, and uses the qhd_ prefix
	 * in both non-TEST cells at 23. The integration cell at index 13 uses a region subdomain of
	 * the integration host instead of its api subdomain.
	 */
	private static String[][] complainUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/zjg_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/complain/service/", "http://api.tenant-b.example/complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://region-a.jc.platform.example/center_complain/service/", "http://region-a.platform.example/gy_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://region-b.platform.example:3200/gz_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.tenant-c.example/complain/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/complain/service/", "http://api.tenant-d.example/complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://www.tenant-e.example/bj_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_complain/service/", "http://region-c.platform.example/complain/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_complain/service/", "http://www.tenant-g.example/center_complain/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_complain/service/", "http://www.tenant-h.example/wh_complain/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/complain/service/", "http://region-e.platform.example/complain/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-i.example/qhd_complain/service/", "http://www.tenant-i.example/qhd_complain/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_complain/service/", "http://www.tenant-j.example/ly_complain/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/complain/service/", "http://www.tenant-k.example/complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://region-d.platform.example/yc_complain/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_complain/service/", "http://www.tenant-l.example/rs_complain/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_complain/service/", "http://www.tenant-m.example/wp_complain/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_complain/service/", "http://api.platform.example/center_complain/service/" } };
	/**
	 * Service-model bases, read by two getters. The TEST column here differs from the other
	 * service tables: indices 21 to 25 and 27 to 29 use the home/android path. More cities
	 * therefore resolve to that path in TEST here than in, for example, cspServiceUrls, where only
	 * 21, 22 and 27 do.
	 */
	private static String[][] mServiceModelUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/zjg_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/mservicemodel/service/", "http://api.tenant-b.example/mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://region-a.jc.platform.example/center_mservicemodel/service/", "http://region-a.platform.example/gy_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://region-b.platform.example:3200/gz_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.tenant-c.example/mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/mservicemodel/service/", "http://api.tenant-d.example/mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://www.tenant-e.example/bj_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_mservicemodel/service/", "http://region-c.platform.example/mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_mservicemodel/service/", "http://www.tenant-g.example/center_mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_mservicemodel/service/", "http://www.tenant-h.example/wh_mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/mservicemodel/service/", "http://region-e.platform.example/mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-i.example/qhd_mservicemodel/service/", "http://www.tenant-i.example/qhd_mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-j.example/lo_mservicemodel/service/", "http://www.tenant-j.example/ly_mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-k.example/mservicemodel/service/", "http://www.tenant-k.example/mservicemodel/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_mservicemodel/service/", "http://region-d.platform.example/yc_mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_mservicemodel/service/", "http://www.tenant-l.example/rs_mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-m.example/wp_mservicemodel/service/", "http://www.tenant-m.example/wp_mservicemodel/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_mservicemodel/service/", "http://api.platform.example/center_mservicemodel/service/" } };
	/**
	 * The production cells match complainUrls row by row, including the explicit port at 14,
	 * region-c at 19 and the city prefixes from 13 to 28. The integration cell at index 3 uses the
	 * plain service name, while complainUrls uses zjg_ there. The TEST cells at 21, 22 and 27
	 * carry home/android.
	 */
	private static String[][] cspServiceUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/cspservice/service/", "http://api.tenant-b.example/cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://region-a.jc.platform.example/center_cspservice/service/", "http://region-a.platform.example/gy_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://region-b.platform.example:3200/gz_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.tenant-c.example/cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/cspservice/service/", "http://api.tenant-d.example/cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://www.tenant-e.example/bj_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_cspservice/service/", "http://region-c.platform.example/cspservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_cspservice/service/", "http://www.tenant-g.example/center_cspservice/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_cspservice/service/", "http://www.tenant-h.example/wh_cspservice/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/cspservice/service/", "http://region-e.platform.example/cspservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-i.example/qhd_cspservice/service/", "http://www.tenant-i.example/qhd_cspservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_cspservice/service/", "http://www.tenant-j.example/ly_cspservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/cspservice/service/", "http://www.tenant-k.example/cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://region-d.platform.example/yc_cspservice/service/" },
			{ "http://172.16.1.70/home/android", "http://api.jc.platform.example/center_cspservice/service/", "http://www.tenant-l.example/rs_cspservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_cspservice/service/", "http://www.tenant-m.example/wp_cspservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_cspservice/service/", "http://api.platform.example/center_cspservice/service/" } };
	/**
	 * Event-service bases, hyphen-terminated. Integration at index 21 points at the wh_ city host,
	 * the same host as that row's production cell. Index 27 pairs that wh_ integration host with
	 * an rs_ production host. Index 24 keeps one host but switches the prefix from lo_ to ly_.
	 */
	private static String[][] eventUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/zjg_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/event-", "http://api.tenant-b.example/event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://region-a.jc.platform.example/center_event-", "http://region-a.platform.example/gy_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://region-b.platform.example:3200/gz_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.tenant-c.example/event-" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/event-", "http://api.tenant-d.example/event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://www.tenant-e.example/bj_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_event-", "http://region-c.platform.example/event-" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_event-", "http://www.tenant-g.example/center_event-" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-h.example/wh_event-", "http://www.tenant-h.example/wh_event-" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/event-", "http://region-e.platform.example/event-" },
			{ "http://172.16.1.70/", "http://www.tenant-i.example/qhd_event-", "http://www.tenant-i.example/qhd_event-" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_event-", "http://www.tenant-j.example/ly_event-" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/event-", "http://www.tenant-k.example/event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://region-d.platform.example/yc_event-" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-h.example/wh_event-", "http://www.tenant-l.example/rs_event-" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_event-", "http://www.tenant-m.example/wp_event-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_event-", "http://api.platform.example/center_event-" } };
	/**
	 * Information-business bases, hyphen-terminated. Indices 13 and 26 use a DCMS-suffixed name in
	 * both integration and production, and index 14 uses it only in production. Indices 21, 23 and
	 * 27 stay on shared hosts. The TEST column holds the bare private host for all thirty rows.
	 */
	private static String[][] informationBusinessUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/informationbusiness-", "http://api.tenant-b.example/informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://region-a.platform.example/gy_informationbusinessDCMS-", "http://region-a.platform.example/gy_informationbusinessDCMS-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://region-b.platform.example:3200/gz_informationbusinessDCMS-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.tenant-c.example/informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/informationbusiness-", "http://api.tenant-d.example/informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_informationbusiness-", "http://www.tenant-g.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://test.region-e.platform.example/informationbusiness-", "http://region-e.platform.example/informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/lo_informationbusiness-", "http://www.tenant-j.example/ly_informationbusiness-" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/informationbusiness-", "http://www.tenant-k.example/informationbusiness-" },
			{ "http://172.16.1.70/", "http://region-d.platform.example/yc_informationbusinessDCMS-", "http://region-d.platform.example/yc_informationbusinessDCMS-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/wp_informationbusiness-", "http://www.tenant-m.example/wp_informationbusiness-" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_informationbusiness-", "http://api.platform.example/center_informationbusiness-" } };
	/**
	 * All thirty rows are identical, so the city ordinal has no effect and the result depends on
	 * environment alone. TEST points at a private-network address on a non-default port, and each
	 * of the other two columns names its own upload host. Unlike the service bases, these cells
	 * end with an upload path and no trailing slash.
	 */
	private static String[][] analyticsUploadUrls = new String[][] {
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" },
			{ "http://10.0.5.27:1337/analy/upload", "http://uas.jc.platform.example/analy/upload", "http://uas.platform.example/analy/upload" } };
	/**
	 * Payment bases, mostly on a separate pay host rather than the api host. Index 3 integration
	 * and index 22 integration switch to tenant or region hosts, and index 13 production switches
	 * to a tenant host. Index 22 is the row where integration leaves the shared pay host but
	 * production returns to it.
	 */
	private static String[][] payPlatformUrls = new String[][] {
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://uat.tenant-a.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://api.tenant-c.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/home/android", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/home/android", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" },
			{ "http://172.16.1.70/", "http://pay.jc.platform.example/payPlatform/service/", "http://pay.platform.example/payPlatform/service/" } };
	/**
	 * App-management bases whose path ends at the service name, with no service segment after it.
	 * Index 3 has no tenant override here. Index 13 sends integration to the tenant host of index
	 * 11 and production to a region host. Index 29 uses index 11's tenant host in both non-TEST
	 * columns.
	 */
	private static String[][] appMgmtUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/appmgmt/", "http://api.tenant-b.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/appmgmt/", "http://region-a.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://region-b.platform.example:3200/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.tenant-c.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/appmgmt/", "http://api.tenant-d.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/appmgmt/", "http://region-c.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/appmgmt/", "http://www.tenant-g.example/appmgmt/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-h.example/appmgmt/", "http://www.tenant-h.example/appmgmt/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/appmgmt/", "http://region-e.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://www.tenant-i.example/appmgmt/", "http://www.tenant-i.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/appmgmt/", "http://www.tenant-j.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/appmgmt/", "http://www.tenant-k.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://region-d.platform.example/appmgmt/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-h.example/appmgmt/", "http://www.tenant-l.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/appmgmt/", "http://api.platform.example/appmgmt/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/appmgmt/", "http://api.tenant-b.example/appmgmt/" } };

	/**
	 * Authorisation bases. Unlike the other service tables, every cell keeps center_authservice
	 * even on city hosts, including index 11, where servicePrefixes holds empty strings. Index 3
	 * has no integration override. Index 29 uses index 11's host in both non-TEST columns.
	 */
	private static String[][] authServiceUrls = new String[][] {
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/center_authservice/service/", "http://api.tenant-b.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://region-a.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.tenant-c.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-d.example/center_authservice/service/", "http://api.tenant-d.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.demo.platform.example/center_authservice/service/", "http://region-c.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-f.example/center_authservice/service/", "http://www.tenant-g.example/center_authservice/service/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-h.example/center_authservice/service/", "http://www.tenant-h.example/center_authservice/service/" },
			{ "http://172.16.1.70/home/android", "http://test.region-e.platform.example/center_authservice/service/", "http://region-e.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-i.example/center_authservice/service/", "http://www.tenant-i.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/center_authservice/service/", "http://www.tenant-j.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://www.tenant-k.example/center_authservice/service/", "http://www.tenant-k.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://region-d.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/home/android", "http://www.tenant-h.example/center_authservice/service/", "http://www.tenant-l.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.jc.platform.example/center_authservice/service/", "http://api.platform.example/center_authservice/service/" },
			{ "http://172.16.1.70/", "http://api.tenant-b.example/center_authservice/service/", "http://api.tenant-b.example/center_authservice/service/" } };

	/**
	 * Returns the verification base cached from verifyServerUrls. The field is read on each call
	 * but never changes after class initialisation, so later writes to environment do not change
	 * the result.
	 */
	public static String getVerifyServerUrl() {
		return verifyServerUrl;
	}

	/**
	 * Returns the cached payment base. With the starting PRODUCTION column, most rows resolve to
	 * the dedicated pay host rather than the api host used by most other services.
	 */
	public static String getPayPlatformUrl() {
		// Returns a reference to the cached String; Java strings are immutable, so callers cannot
		// alter the shared value.
		return payPlatformUrl;
	}

	/**
	 * The returned points base ends in a hyphen rather than a slash, so any text appended to it
	 * joins directly after that hyphen.
	 */
	public static String getPointsUrl() {
		return pointsUrl;
	}

	/**
	 * Returns the cached app-management base; its path stops at the service name and a slash.
	 */
	public static String getAppMgmtUrl() {
		return appMgmtUrl;
	}

	/**
	 * Returns the value cached from weatherUrls, whose row comes from the city ordinal. In
	 * production, most rows give the shared weather host.
	 */
	public static String getWeatherUrl() {
		return weatherUrl;
	}

	/**
	 * Unlike the cached getters, this builds its result on every call from h5DefaultUrls and the
	 * current environment, and ignores AppConfig.city. Worked example: PRODUCTION has ordinal 2,
	 * so the result is the third h5DefaultUrls entry, the production h5 host ending in a slash,
	 * followed by the goods code-tag path.
	 */
	public static String getWebCodeTagUrl() {
		// Reading h5DefaultUrls is valid here even though it is declared lower in the file,
		// because a method body runs only after class initialisation has assigned the array. A
		// call made from a static initialiser above that declaration would see null and throw.
		return h5DefaultUrls[environment.ordinal()]
				+ "leimingtech-front/goods/getWebCodeTag";
	}

	/**
	 * The same per-call join as getWebCodeTagUrl, with the buyer address path. If environment held
	 * INTEGRATION (ordinal 1), it would use the integration h5 host instead. These three getters
	 * are where a later write to environment takes effect.
	 */
	public static String getBuyerAddressUrl() {
		return h5DefaultUrls[environment.ordinal()]
				+ "leimingtech-front/m/authc/buyer/address";
	}

	/**
	 * The third per-call join, placing the favourite-goods path under the same buyer path as
	 * getBuyerAddressUrl. The join inserts no separator, so it depends on each h5DefaultUrls entry
	 * ending in a slash, as all three do.
	 */
	public static String getFavoriteGoodsUrl() {
		return h5DefaultUrls[environment.ordinal()]
				+ "leimingtech-front/m/authc/buyer/favoriteGoods";
	}

	/**
	 * Returns the cached user-service base. For city ordinal 24 in production, this is the ly_
	 * user-service path on that city's host.
	 */
	public static String getUserServiceUrl() {
		return userServiceUrl;
	}

	/**
	 * Returns the hyphen-terminated push base on its own. servicePath also holds a hyphen for the
	 * production column, but this getter does not append it.
	 */
	public static String getPushServerUrl() {
		return pushServerUrl;
	}

	/**
	 * Returns mServiceModelUrl, the same field that getMServiceModelUrlAlias returns, so the two
	 * always give identical strings.
	 */
	public static String getMServiceModelUrl() {
		return mServiceModelUrl;
	}

	/**
	 * Returns the sign-on base. For index 0 in production, this is the bare platform host's
	 * sign-on path, not the api host that most other getters give for that row.
	 */
	public static String getSsoUrl() {
		return ssoUrl;
	}

	/**
	 * Returns the cached authorisation base, whose path keeps center_authservice for every city.
	 */
	public static String getAuthServiceUrl() {
		return authServiceUrl;
	}

	/**
	 * Returns the h5 host resolved per city. It differs from the three h5DefaultUrls getters,
	 * which use a per-environment host only; for index 11, for example, the two hosts differ in
	 * production.
	 */
	public static String getH5Url() {
		return h5Url;
	}

	/**
	 * Returns the value cached from h5AltUrls. That table matches h5Urls at many rows but not all:
	 * at indices 11 and 29 it stays on the shared h5 host, where h5Urls uses a tenant host.
	 */
	public static String getH5AltUrl() {
		return h5AltUrl;
	}

	/**
	 * Returns ugcUrl. Every row of ugcUrls is the same, so this value depends only on the
	 * environment column, which is PRODUCTION when the value is cached.
	 */
	public static String getUgcUrl() {
		return ugcUrl;
	}

	/**
	 * Returns the cached complaint base. Its production cells use city hosts at more rows than
	 * most tables do.
	 */
	public static String getComplainUrl() {
		return complainUrl;
	}

	/**
	 * Returns the cached mobile-operation base. Its service name spelling depends on the row, as
	 * described above its table.
	 */
	public static String getMobileOperationUrl() {
		return mobileOperationUrl;
	}

	/**
	 * A second accessor for mServiceModelUrl; both getters return the same field.
	 */
	public static String getMServiceModelUrlAlias() {
		// Reads the same cached field as getMServiceModelUrl, so changing one getter's source
		// without the other would make them diverge.
		return mServiceModelUrl;
	}

	/**
	 * Returns the hyphen-terminated event base, cached for the city row and the production column.
	 */
	public static String getEventUrl() {
		return eventUrl;
	}

	/**
	 * Returns the cached file-service base. Its TEST form depends on the row, as described above
	 * fileUrls.
	 */
	public static String getFileUrl() {
		return fileUrl;
	}

	/**
	 * Builds a new string on each call by appending the image segment to the cached baseUrl. No
	 * separator is inserted, so the result is a well-formed path only when the base ends in a
	 * slash, as the production cell of every baseUrls row does. Example: for index 0 in production
	 * the base is the api host root, so the result is that root followed by image/.
	 */
	public static String getBaseImageUrl() {
		// The concatenation creates a new String on each call; the cached baseUrl is not changed.
		return baseUrl + "image/";
	}

	/**
	 * Extends baseUrl with the system avatar image path. The appended text starts with the same
	 * image segment that getBaseImageUrl appends, so the avatar path always sits under the base
	 * image path.
	 */
	public static String getAvatarUrl() {
		return baseUrl + "image/get/system/avatar/";
	}

	/**
	 * Returns the cached third-service base. For index 3 in integration this would carry the zjg_
	 * prefix, but the cached value uses the production column.
	 */
	public static String getThirdServiceUrl() {
		return thirdServiceUrl;
	}

	/**
	 * Returns the hyphen-terminated information-business base, cached for the city row.
	 */
	public static String getInformationBusinessUrl() {
		return informationBusinessUrl;
	}

	/**
	 * Returns the cached csp base, whose production host follows complainUrls row by row.
	 */
	public static String getCspServiceUrl() {
		return cspServiceUrl;
	}

	/**
	 * Resolved once during class initialisation: the ordinal of AppConfig.city picks the row and,
	 * because this line runs while environment is PRODUCTION, the third cell is taken. For a city
	 * with ordinal 28, that is the tenant sign-on host in both non-TEST columns. The city ordinal
	 * must lie between 0 and 29; a null AppConfig.city or a larger ordinal makes initialisation
	 * throw.
	 */
	public static final String ssoUrl = ssoUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Example: city ordinal 14 with PRODUCTION reads row 14, column 2, the gz_ path on a host with
	 * an explicit port. With INTEGRATION it would be the shared integration host's
	 * center_moperationservice path instead.
	 */
	public static final String mobileOperationUrl = mobileOperationUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Also read by getBaseImageUrl and getAvatarUrl, which append to it on each call. Example:
	 * city ordinal 3 in production gives the shared api root, although its integration cell is a
	 * tenant host.
	 */
	public static final String baseUrl = baseUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Example: ordinal 23 gives, in production, the file path on that city's own host. In TEST it
	 * would be the bare private host, not the home/android path used by ordinals 0 to 22.
	 */
	public static final String fileUrl = fileUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Example: ordinal 11 reads a tenant host whose hyphen-terminated push name has no center_
	 * prefix, which matches the all-empty servicePrefixes row at that index.
	 */
	public static final String pushServerUrl = pushServerUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Example: ordinal 19 in production gives the region-c complaint path, while the integration
	 * cell for that row holds the demo host.
	 */
	public static final String complainUrl = complainUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Backs two getters. Example: ordinal 21 in production resolves to the wh_ service-model path
	 * on that city's host.
	 */
	public static final String mServiceModelUrl = mServiceModelUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Example: ordinal 27 in production gives the rs_ points base, hyphen-terminated; ordinal 0
	 * gives the shared api host's center_points base.
	 */
	public static final String pointsUrl = pointsUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Example: ordinal 24 in production gives the ly_ third-service path; with INTEGRATION the
	 * same row would give lo_.
	 */
	public static final String thirdServiceUrl = thirdServiceUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Example: ordinal 29 in production gives the wp_ user-service path on index 28's host, while
	 * servicePrefix for that row stays center_.
	 */
	public static final String userServiceUrl = userServiceUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Example: ordinal 22 in production gives the region-e verification path with no center_
	 * prefix, which agrees with the empty production prefix of row 22.
	 */
	public static final String verifyServerUrl = verifyServerUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Example: ordinal 13 gives the gy_ DCMS-named base in production, while in TEST any ordinal
	 * gives the same private host.
	 */
	public static final String informationBusinessUrl = informationBusinessUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Every row of its table is the same, so any valid city ordinal gives the same production
	 * upload endpoint. The city lookup still runs, so an out-of-range ordinal throws here just as
	 * it does for the other fields.
	 */
	public static final String analyticsUploadUrl = analyticsUploadUrls[AppConfig.city
			.ordinal()][environment.ordinal()];

	/**
	 * Example: ordinal 13 in production gives the tenant host's payPlatform path. Ordinal 15,
	 * which several other tables send to that same tenant host, stays on the shared pay host here.
	 */
	public static final String payPlatformUrl = payPlatformUrls[AppConfig.city
			.ordinal()][environment.ordinal()];

	/**
	 * Example: ordinal 25 gives the same city host in production as in its integration cell.
	 * Ordinal 3 gives the shared weather host in production but a zjg_ path in integration.
	 */
	public static final String weatherUrl = weatherUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Example: ordinal 17 in production gives the bj_ csp path, while its integration cell uses
	 * the shared integration host.
	 */
	public static final String cspServiceUrl = cspServiceUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Example: ordinal 21 gives the wh_ event base whichever non-TEST column is chosen, since both
	 * cells in that row are equal.
	 */
	public static final String eventUrl = eventUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Example: ordinal 14 in production gives the app-management path on the region host that
	 * carries an explicit port.
	 */
	public static final String appMgmtUrl = appMgmtUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Last of the cached service fields in this block. Ordinal 26 in production resolves to the
	 * region-d host with the center_authservice path.
	 */
	public static final String authServiceUrl = authServiceUrls[AppConfig.city
			.ordinal()][environment.ordinal()];
	/**
	 * Per-city h5 page hosts. Each cell is a bare host root ending in a slash, and the TEST column
	 * holds the private host for all thirty rows, with no home/android variant. The integration
	 * cell at index 13 uses the tenant host of index 11, and index 29 uses that tenant host in
	 * both non-TEST columns.
	 */
	private static String[][] h5Urls = new String[][] {
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-b.example/", "http://h5.tenant-b.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-b.example/", "http://region-a.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://region-b.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.tenant-c.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-d.example/", "http://h5.tenant-d.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://demo.platform.example/", "http://platform.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-f.example/", "http://h5.tenant-g.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://test.region-e.platform.example/", "http://region-e.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/", "http://www.tenant-j.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-k.example/", "http://h5.tenant-k.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/", "http://www.tenant-m.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-b.example/", "http://h5.tenant-b.example/" } };
	/**
	 * A second per-city h5 host table. Only index 0 uses the integration h5 host that
	 * h5DefaultUrls also holds; the other rows default to the shared h5 host in both non-TEST
	 * columns unless a city override applies.
	 */
	private static String[][] h5AltUrls = new String[][] {
			{ "http://172.16.1.70/", "http://h5.jc.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://region-a.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://region-b.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.tenant-c.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-d.example/", "http://h5.tenant-d.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://demo.platform.example/", "http://region-c.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-f.example/", "http://h5.tenant-f.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://test.region-e.platform.example/", "http://region-e.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-j.example/", "http://www.tenant-j.example/" },
			{ "http://172.16.1.70/", "http://h5.tenant-k.example/", "http://h5.tenant-k.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" },
			{ "http://172.16.1.70/", "http://www.tenant-m.example/", "http://www.tenant-m.example/" },
			{ "http://172.16.1.70/", "http://h5.platform.example/", "http://h5.platform.example/" } };
	/**
	 * UGC
	 */
	private static String[][] ugcUrls = new String[][] {
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" },
			{ "http://172.16.1.70/", "http://main.jc.platform.example/center_ugc/service/", "http://main.platform.example/center_ugc/service/" } };
	/**
	 * One entry per environment ordinal, not per city, read by the three per-call getters above.
	 * It is declared after those methods and after most cached fields; that is fine for the
	 * methods, but a static initialiser placed above this line would see null here.
	 */
	private static String[] h5DefaultUrls = new String[] {
			"http://172.16.1.70/", "http://h5.jc.platform.example/", "http://h5.platform.example/" };
	/**
	 * Example: ordinal 19 in production gives the bare platform root rather than an h5 host.
	 */
	public static final String h5Url = h5Urls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Example: ordinal 20 gives the same tenant h5 host in integration and production, whereas
	 * h5Urls uses two different hosts for that row.
	 */
	public static final String h5AltUrl = h5AltUrls[AppConfig.city.ordinal()][environment
			.ordinal()];
	/**
	 * Reads ugcUrls, the table just above, whose rows are all identical. For any valid city
	 * ordinal, the cached value is therefore the production ugc service path on the main host.
	 */
	public static final String ugcUrl = ugcUrls[AppConfig.city.ordinal()][environment
			.ordinal()];

	/**
	 * Per-city, per-environment service-name prefixes. The trailing comma after the last row is
	 * legal Java and adds no row, so there are still thirty rows. TEST cells hold center_ except
	 * at index 11. Rows 15, 16, 22 and 25 hold empty strings in some columns, and rows 24 and 28
	 * hold city prefixes; these match the service names userServiceUrls uses at those rows.
	 */
	private static String[][] servicePrefixes = new String[][] {
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "", "", "" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "" },
			{ "center_", "", "" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "", "" },
			{ "center_", "center_", "center_" },
			{ "center_", "lo_", "ly_" },
			{ "center_", "", "" },
			{ "center_", "center_", "center_" },
			{ "center_", "center_", "center_" },
			{ "center_", "wp_", "wp_" },
			{ "center_", "center_", "center_" }, };
	/**
	 * Example: city ordinal 24 with the starting PRODUCTION column gives ly_, ordinal 28 gives
	 * wp_, and most other ordinals give center_. Like the URL fields, it is computed once and does
	 * not follow later writes to environment.
	 */
	public static final String servicePrefix = servicePrefixes[AppConfig.city
			.ordinal()][environment.ordinal()];

}
