package com.zalneno.smw.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppConfig's city picks the row of every ServerConfig table, the environment its column: this
 * build talks to the GUIYANG row (gy_ services on region-a) of the PRODUCTION column.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

	@Test
	public void guiyangRowOfProductionColumn() {
		assertEquals(AppConfig.CITYLIST.GUIYANG, AppConfig.city);
		assertEquals(ServerConfig.PROTYPE.PRODUCTION, ServerConfig.environment);

		assertEquals("http://region-a.platform.example/sso/service/", ServerConfig.getSsoUrl());
		assertEquals("http://region-a.platform.example/gy_moperationservice/service/", ServerConfig.getMobileOperationUrl());
		assertEquals("http://region-a.platform.example/gy_complain/service/", ServerConfig.getComplainUrl());
		assertEquals("http://region-a.platform.example/gy_points-", ServerConfig.getPointsUrl());
		assertEquals("http://region-a.platform.example/gy_cspservice/service/", ServerConfig.getCspServiceUrl());
		// the agents that index a table themselves land on the same row
		assertEquals("http://www.district.example/gy_people_credit/service/PEO0003",
				ServerConfig.dp002AltUrls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()]);
	}
}
