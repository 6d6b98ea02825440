/*
 * Runs TrafficRemind.getTrafficRemindInfo end to end against the local server that setUp starts,
 * with Reply recording which listener method was called and await idling the looper until one is.
 * expectedBar rebuilds the bar from the route data in the reply, so drawn pixels can be checked
 * without fixed pixel tables. The tests cover texts and bars with and without the engine
 * initialised, a repeated call on one object, error codes forced through unreachable and answering
 * proxies, and cancellation.
 */
package com.autonavi.trafficremind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.autonavi.TestSupport;
import com.autonavi.common.util.ErrorResult;
import com.autonavi.navi.tools.AutoNaviEngine;
import com.autonavi.trafficremind.response.TrafficRemindListener;
import com.autonavi.trafficremind.tmc.RouteCarResultData;
import com.autonavi.trafficremind.tmc.SegLocationCodeStatus;
import com.autonavi.trafficremind.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The traffic reminder against the stand-in server, bar included. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficRemindTest {

	/**
	 * STATE maps a location-code status 0 to 3 to its colour by index.
	 */
	public static final int GREY = 0xFF989A9E, GREEN = 0xFF00C50C, ORANGE = 0xFFFF7200, RED = 0xFFE62100;
	static final int[] STATE = { GREY, GREEN, ORANGE, RED };

	private final Context context = RuntimeEnvironment.getApplication();

	/** Records what the listener was handed. */
	static class Reply implements TrafficRemindListener {
		/**
		 * Volatile because the listener may run on a thread other than the polling one; either
		 * field being set ends the wait.
		 */
		volatile TrafficRemindResult result;
		volatile Enum<ErrorResult> error;

		public void onResponse(TrafficRemindResult r) {
			result = r;
		}

		public void onError(Enum<ErrorResult> e) {
			error = e;
		}

		Reply await() throws Exception {
			TestSupport.await(() -> result != null || error != null);
			return this;
		}
	}

	static TrafficRemindRequParam trip(double blon, double blat, double elon, double elat) {
		TrafficRemindRequParam p = new TrafficRemindRequParam();
		p.setStartLon(blon);
		p.setStartLat(blat);
		p.setEndLon(elon);
		p.setEndLat(elat);
		p.setStartAddr("起点");
		p.setEndAddr("终点");
		return p;
	}

	// 公主坟 -> 国贸 along 长安街; 公主坟 -> 西直门 by 长安街 and 西二环 (stubs/server/data.json)
	static final TrafficRemindRequParam GUOMAO = trip(116.3215, 39.9071, 116.4610, 39.9085);
	static final TrafficRemindRequParam XIZHIMEN = trip(116.3215, 39.9071, 116.3500, 39.9500);

	@Before
	public void setUp() throws Exception {
		// startServer returns at once once the server is up, so each test can call it.
		TestSupport.startServer();
	}

	private Reply ask(TrafficRemind remind, TrafficRemindRequParam param) throws Exception {
		Reply reply = new Reply();
		remind.getTrafficRemindInfo(context, param, reply);
		return reply.await();
	}

	/** The bar's first pixels: each segment of the focused route in travel order, then the green rest. */
	static int[] expectedBar(String navidata) throws Exception {
		// Decodes the base64 route data, takes the focused path and gives each state a width of
		// length × 280 / total px, rounded down and at least 1; for example, a 3000 m state on a
		// 12000 m route gets 70 px.
		RouteCarResultData route = new RouteCarResultData();
		assertTrue(route.parseTBTData(null, Base64.decode(navidata)));
		int total = route.getFocusNavigationPath().mPathlength, sum = 0;
		List<Integer> px = new ArrayList<Integer>();
		// Groups are looked up by the decimal keys "0", "1" and so on up to the map's size, so
		// they must be keyed consecutively from 0 or the lookup returns null.
		for (int g = 0; g < route.getFocusNavigationPath().location_code_result.res_hash.size(); g++) {
			SegLocationCodeStatus s = route.getFocusNavigationPath().location_code_result.res_hash.get("" + g);
			// States within a group are walked from last to first, which is travel order.
			for (int j = s.m_State.length - 1; j >= 0; j--) {
				sum += s.m_Length[j];
				for (int w = Math.max(1, s.m_Length[j] * 280 / total); w > 0; w--) {
					px.add(STATE[s.m_State[j]]);
				}
			}
		}
		// Green follows only when the states cover less than the route; a remainder under one
		// pixel still gets 1 px.
		for (int w = sum < total ? Math.max(1, (total - sum) * 280 / total) : 0; w > 0; w--) {
			px.add(GREEN);
		}
		int[] out = new int[px.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = px.get(i);
		}
		return out;
	}

	/** Checks the bar against the route in the reply; padGrey: the rest of the 280 px is grey. */
	static void assertBar(TrafficInfo info, boolean padGrey) throws Exception {
		Bitmap bmp = info.getTmcBitmap();
		assertEquals(280, bmp.getWidth());
		assertEquals(6, bmp.getHeight());
		int[] expected = expectedBar(info.getNavidata());
		int[] row = new int[280];
		// Reads row 3; only the first expected.length pixels are compared with the rebuilt bar,
		// and the rest must be grey when padGrey is set.
		bmp.getPixels(row, 0, 280, 0, 3, 280, 1);
		int[] drawn = new int[expected.length];
		System.arraycopy(row, 0, drawn, 0, drawn.length);
		assertArrayEquals(expected, drawn);
		for (int x = expected.length; padGrey && x < 280; x++) {
			assertEquals(GREY, row[x]);
		}
	}

	@Test
	public void twoTripsGiveTheirTextsAndBarsWithAndWithoutTheEngine() throws Exception {
		// Both halves check against the same expectedBar, so the bar built from location codes and
		// the one built from the engine's items must match pixel for pixel.
		AutoNaviEngine.getInstance().tbt = null; // engine not initialised: the bar comes from the location codes
		TrafficInfo a = ask(new TrafficRemind(), GUOMAO).result.getTrafficInfo();
		assertEquals("途经:长安街", a.getRoadInfo());
		assertEquals("12.0公里", a.getDistanceInfo());
		assertEquals("41分钟", a.getTimeInfo());
		assertEquals("建议30分钟后出发，少在路上堵11分钟", a.getSaveTimeSuggest());
		assertBar(a, true);
		// 木樨地 -> 复兴门桥: the uncovered rest is under one pixel and still drawn
		assertBar(ask(new TrafficRemind(), trip(116.338, 39.907, 116.3568, 39.9073)).result.getTrafficInfo(), true);

		// From here on the shared engine is initialised, so every later bar in the run comes from
		// its items.
		AutoNaviEngine.getInstance().initNaviEngine(context); // now the engine's bar items
		TrafficInfo b = ask(new TrafficRemind(), XIZHIMEN).result.getTrafficInfo();
		assertEquals("途经:长安街、西二环", b.getRoadInfo());
		assertEquals("8.1公里", b.getDistanceInfo());
		assertEquals("24分钟", b.getTimeInfo());
		assertBar(b, true);
		assertBar(ask(new TrafficRemind(), GUOMAO).result.getTrafficInfo(), true);
	}

	@Test
	public void secondCallOnTheSameObjectIsSignedAgain() throws Exception {
		TrafficRemind remind = new TrafficRemind();
		assertEquals("途经:长安街", ask(remind, GUOMAO).result.getTrafficInfo().getRoadInfo());
		// Thread count after the first request, so the second can be shown to start fewer than 5
		// new threads.
		int threads = Thread.activeCount();
		Reply second = ask(remind, XIZHIMEN);
		assertNull(second.error);
		assertEquals("途经:长安街、西二环", second.result.getTrafficInfo().getRoadInfo());
		assertBar(second.result.getTrafficInfo(), true);
		assertTrue(Thread.activeCount() - threads < 5); // the request queue's threads are not started again
	}

	@Test
	public void serverErrorsAndNetworkFailureGoToOnError() throws Exception {
		// no road joins Beijing and Guangzhou: code 7
		assertEquals(ErrorResult.NOT_FOUND, ask(new TrafficRemind(), trip(116.3215, 39.9071, 113.30, 23.13)).error);
		// no address: no query at all, the server misses its parameters (code 3)
		TrafficRemindRequParam noAddr = trip(116.3215, 39.9071, 116.4610, 39.9085);
		// Only the end address is removed; the coordinates stay valid, so the parameters error
		// comes from the missing address alone.
		noAddr.setEndAddr(null);
		assertEquals(ErrorResult.PARAMETERS_ERROR, ask(new TrafficRemind(), noAddr).error);

		// every HTTP connection goes through a proxy port nobody listens on: the server is unreachable
		TestSupport.unreachable(() -> {
			// Connections to the closed proxy port fail, so the listener gets NET_ERROR rather
			// than a server code.
			assertEquals(ErrorResult.NET_ERROR, ask(new TrafficRemind(), GUOMAO).error);
		});

		// a success code without route data: a proxy answers in the server's place
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with code 1 but no route data, so whatever URL the request targets,
		// the reminder must turn the reply into FAILURE.
		proxy.createContext("/", exchange -> {
			byte[] body = "{\"code\":1,\"trafficinfo\":{\"code\":0,\"length\":12000}}".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			// The exact body length is sent, so the client reads one complete JSON reply.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		try {
			TestSupport.throughProxy(proxy.getAddress().getPort(), () -> {
				assertEquals(ErrorResult.FAILURE, ask(new TrafficRemind(), GUOMAO).error);
			});
		} finally {
			// Stopped in finally with no delay, so the port is released even when the assertion
			// fails.
			proxy.stop(0);
		}
	}

	@Test
	public void cancelledRequestCallsNoListener() throws Exception {
		TrafficRemind remind = new TrafficRemind();
		Reply reply = new Reply();
		remind.getTrafficRemindInfo(context, GUOMAO, reply);
		// Cancelled straight after the request starts; waiting 1.5 s while idling the looper gives
		// a late callback time to arrive before both fields are checked.
		remind.cancelRequest();
		long end = System.currentTimeMillis() + 1500;
		TestSupport.await(() -> System.currentTimeMillis() > end);
		assertNull(reply.result);
		assertNull(reply.error);
	}
}
