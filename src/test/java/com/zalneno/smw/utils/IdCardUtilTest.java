/*
 * Checks that IdCardUtil.validateIdCard answers YES for a valid 18-digit number and gives a
 * distinct message for each kind of fault.
 */
package com.zalneno.smw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 实名认证所用的身份证号码校验。 */
@RunWith(RobolectricTestRunner.class)
public class IdCardUtilTest {

	@Test
	public void acceptsANumberWithItsCheckCharacter() {
		// The weighted sum of the first 17 digits is 191 and 191 mod 11 = 4, which maps to check
		// character 8.
		assertEquals("YES", IdCardUtil.validateIdCard("520101199003150018"));
	}

	@Test
	public void rejectsWrongCheckCharacterLengthDateAndRegion() {
		assertEquals("身份证无效，不是合法的身份证号码", IdCardUtil.validateIdCard("520101199003150019"));
		assertEquals("身份证号码长度应该为15位或18位。", IdCardUtil.validateIdCard("5201011990031500"));
		assertEquals("身份证生日无效。", IdCardUtil.validateIdCard("520101199013150018"));
		assertEquals("身份证地区编码错误。", IdCardUtil.validateIdCard("990101199003150018"));
		assertNotEquals("YES", IdCardUtil.validateIdCard("52010119900315001a"));
	}
}
