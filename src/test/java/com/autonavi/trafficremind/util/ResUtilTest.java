/*
 * Checks ResUtil's unit conversions under Robolectric's xhdpi qualifier, where the density is 2: 6
 * dp becomes 12 px and 10 sp becomes 20 px, a null context returns the value unchanged, and
 * getString reads a framework string.
 */
package com.autonavi.trafficremind.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** dp and sp to pixels (the traffic bar's height), and string resources. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ResUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void convertsWithTheScreenDensity() {
		assertEquals(12, ResUtil.dipToPixel(context, 6));
		assertEquals(20, ResUtil.spToPixel(context, 10));
		assertEquals(6, ResUtil.dipToPixel(null, 6)); // no context: the value itself
		assertEquals("OK", ResUtil.getString(context, android.R.string.ok));
	}
}
