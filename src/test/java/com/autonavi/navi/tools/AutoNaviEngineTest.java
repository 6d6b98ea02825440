/*
 * Checks that the shared AutoNaviEngine produces TmcBarItem arrays from Navidata-built route bytes
 * only after initNaviEngine, picking the route by index. It also checks that bad bytes or a
 * missing route index give null, and that the TMC switch decides whether the items keep their
 * traffic status. setUp clears the engine before each test, and bar renders items as
 * "status:length" text for compact assertions.
 */
package com.autonavi.navi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.tbt.TmcBarItem;
import com.autonavi.trafficremind.tmc.Navidata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The navigation engine turns a pushed route into traffic-bar items. */
// NATIVE like the other tests that load a native library: a JNI library loads in one Robolectric sandbox only
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoNaviEngineTest {

	/**
	 * getInstance hands every test the same engine, so its state carries over between tests unless
	 * setUp clears it.
	 */
	private final AutoNaviEngine engine = AutoNaviEngine.getInstance();
	private byte[] routes;

	@Before
	public void setUp() throws Exception {
		engine.tbt = null; // not initialised
		// Route 0 holds one item (status 1, 100 m); route 1 holds two groups whose items come out
		// as 2:200, 3:300 and then 1:400.
		routes = new Navidata().route(5, 900, new int[][] { { 1, 100 } })
				.route(6, 1000, new int[][] { { 2, 200 }, { 3, 300 } }, new int[][] { { 1, 400 } }).bytes(1);
	}

	/**
	 * Joins items as space-separated "status:length" pairs; an empty array gives "".
	 */
	static String bar(TmcBarItem[] items) {
		StringBuilder s = new StringBuilder();
		for (TmcBarItem item : items) {
			s.append(item.m_Status).append(':').append(item.m_Length).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * The last call passes 450 instead of 1000 and gets items summing to 450 m: 200 m, then the
	 * 300 m item cut to 250 m, with the 400 m item left out.
	 */
	@Test
	public void initialisedEngineGivesTheSelectedRoutesBarInTravelOrder() {
		assertFalse(engine.isInitTbtEngineSuccess());
		// Before initialisation the engine returns null instead of items, for the same bytes that
		// work once it is initialised.
		assertNull(engine.pushRouteDataToTbtForTmc(2, 1, routes, 1, 1000));
		engine.initNaviEngine(RuntimeEnvironment.getApplication());
		assertTrue(engine.isInitTbtEngineSuccess());
		assertEquals("2:200 3:300 1:400", bar(engine.pushRouteDataToTbtForTmc(2, 1, routes, 1, 1000)));
		assertEquals("1:100", bar(engine.pushRouteDataToTbtForTmc(2, 1, routes, 0, 900)));
		// the rest of the route only
		assertEquals("2:200 3:250", bar(engine.pushRouteDataToTbtForTmc(2, 1, routes, 1, 450)));
	}

	@Test
	public void badDataOrIndexGivesNoBar() {
		engine.initNaviEngine(RuntimeEnvironment.getApplication());
		// Cloned so the shared routes array stays valid; zeroing its first byte makes the data
		// unreadable, and index 2 names a route that two routes do not have.
		byte[] bad = routes.clone();
		bad[0] = 0;
		assertNull(engine.pushRouteDataToTbtForTmc(2, 1, bad, 0, 1000));
		assertNull(engine.pushRouteDataToTbtForTmc(2, 1, routes, 2, 1000));
	}

	@Test
	public void tmcSwitchDecidesWhetherTheEngineKnowsTheTraffic() {
		engine.initNaviEngine(RuntimeEnvironment.getApplication());
		// The push leaves route 1 loaded, so createTmcBar reads it back: with TMC off every status
		// is 0 but the lengths stay, and switching it on again restores the statuses.
		engine.pushRouteDataToTbtForTmc(2, 1, routes, 1, 1000);
		engine.isOpenTmc(false);
		assertEquals("0:200 0:300 0:400", bar(engine.tbt.createTmcBar(0, 1000)));
		engine.isOpenTmc(true);
		assertEquals("2:200 3:300 1:400", bar(engine.tbt.createTmcBar(0, 1000)));
	}
}
