/*
 * Checks the display texts. Distances under 1000 metres are shown in whole metres, and longer ones
 * in kilometres to one decimal. Times given in seconds are shown in minutes under an hour, and
 * otherwise in hours, with the minutes left out when they are zero.
 */
package com.autonavi.trafficremind.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The time and distance texts a trip is shown with. */
public class TimeAndDistanceUtilTest {

	@Test
	public void distanceInMetresBelowOneKilometreElseKilometresToOneDecimal() {
		assertEquals("0米", TimeAndDistanceUtil.getDistanceStr(0));
		assertEquals("999米", TimeAndDistanceUtil.getDistanceStr(999));
		assertEquals("1.0公里", TimeAndDistanceUtil.getDistanceStr(1000));
		// 1250 m is 1.25 km, shown as 1.3, so a half rounds up.
		assertEquals("1.3公里", TimeAndDistanceUtil.getDistanceStr(1250));
		assertEquals("123.5公里", TimeAndDistanceUtil.getDistanceStr(123456));
	}

	@Test
	public void timeInMinutesBelowAnHourElseHoursAndMinutes() {
		assertEquals("<1分钟", TimeAndDistanceUtil.getTimeStr(59));
		assertEquals("1分钟", TimeAndDistanceUtil.getTimeStr(60));
		assertEquals("59分钟", TimeAndDistanceUtil.getTimeStr(3599));
		assertEquals("1时", TimeAndDistanceUtil.getTimeStr(3600));
		// 7500 s is 2 hours (7200 s) plus 300 s, which is 5 minutes.
		assertEquals("2时5分", TimeAndDistanceUtil.getTimeStr(7500));
	}
}
