/*
 * Checks that RouteCarResultData.parseTBTData decodes Navidata bytes into the focused route with
 * each group's segment states and lengths, and that it keeps the array it was given. On malformed
 * input it must return false and leave no focused path. Also checks that the util Base64 decoder
 * rejects null and non-Base64 text.
 */
package com.autonavi.trafficremind.tmc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.autonavi.trafficremind.util.Base64;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The route decoded from navidata (README layout), which the traffic bar is drawn from. */
public class RouteCarResultDataTest {

	@Test
	public void focusedRouteKeepsItsGroupsStoredFromEndToStart() throws Exception {
		byte[] data = new Navidata().route(7, 900, new int[][] { { 1, 100 } })
				.route(8, 1000, new int[][] { { 2, 200 }, { 3, 300 } }, new int[][] { { 1, 400 } }).bytes(1);
		RouteCarResultData route = new RouteCarResultData();
		assertTrue(route.parseTBTData(null, data));
		assertEquals(1, route.getFocusRouteIndex());
		assertSame(data, route.getBackUpTbtData());
		NavigationPath path = route.getFocusNavigationPath();
		assertEquals(1000, path.mPathlength);
		assertEquals(2, path.location_code_result.res_hash.size());
		SegLocationCodeStatus first = path.location_code_result.res_hash.get("0");
		// The parser keeps the stored order, so the first group's pairs come back reversed from
		// how they were given: states 3,2 and lengths 300,200. Groups are keyed by their index as
		// a string.
		assertArrayEquals(new int[] { 3, 2 }, first.m_State);
		assertArrayEquals(new int[] { 300, 200 }, first.m_Length);
		assertArrayEquals(new int[] { 1 }, path.location_code_result.res_hash.get("1").m_State);
	}

	@Test
	public void badBytesGiveNoRoute() throws Exception {
		byte[] good = new Navidata().route(1, 500, new int[][] { { 1, 500 } }).bytes(0);
		byte[] badMagic = good.clone();
		badMagic[0] = 'X';
		// The 12-byte header plus id, path length and group count (bytes 12 to 23) puts the only
		// group's segment count at bytes 24 to 27, so offset 27 is its low byte.
		byte[] hugeCount = good.clone();
		hugeCount[27] = 9; // segCount of the only group: more segments than bytes left
		// Cutting four bytes removes the last int written, the only segment's length.
		byte[][] bad = { null, badMagic, Arrays.copyOf(good, good.length - 4), hugeCount,
				new Navidata().route(1, 500).bytes(1) }; // focus index past the last route
		for (byte[] data : bad) {
			RouteCarResultData route = new RouteCarResultData();
			assertFalse(route.parseTBTData(null, data));
			// Each case uses a fresh object, and a failed parse must leave no focused path behind.
			assertNull(route.getFocusNavigationPath());
		}
	}

	@Test
	public void base64RejectsBadText() throws Exception {
		assertArrayEquals(new byte[] { 'N', 'A', 'V', 'I' }, Base64.decode("TkFWSQ=="));
		for (String bad : new String[] { null, "%%%" }) {
			try {
				Base64.decode(bad);
				fail(bad);
			} catch (IOException expected) {
			}
		}
	}
}
