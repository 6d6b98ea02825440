/*
 * Drives RoadCondition against the local test server and records each listener callback as
 * "type:data" in a blocking queue. The queue lets the test thread wait for replies that arrive on
 * the HTTP worker thread. Tests cover front and around messages for fixed positions. They also
 * cover the errors for a request made before init, after a failed init, without a position and
 * after destory, and for a fetch that ends in a 404 or finds no server. tearDown destroys the
 * radar after every test.
 */
package com.autonavi.v2.protocol.trafficradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.TestSupport;
import com.autonavi.v2.protocol.RequestManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The road-condition radar; replies reach the listener on the HTTP worker thread. */
// NATIVE like the other tests that load a native library: a JNI library loads in one Robolectric sandbox only
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadConditionTest {

	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * The listener runs on the worker thread; LinkedBlockingQueue makes its additions visible to
	 * the test thread waiting in next.
	 */
	private final RoadCondition radar = new RoadCondition((type, data) -> events.add(type + ":" + data));

	@Before
	public void setUp() throws Exception {
		RequestManager.init(RuntimeEnvironment.getApplication());
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		radar.destory();
	}

	private String next() throws InterruptedException {
		// Waits up to 20 s and returns null on timeout, so a missing callback fails the following
		// assertEquals instead of hanging the test.
		return events.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void frontAndAroundMessagesForThePositionAsked() throws Exception {
		assertTrue(radar.init("code"));
		radar.setGPSInfo(116.3970, 39.9075, 40, 90, 2024, 3, 1, 8, 30, 0); // on 长安街
		radar.requestFrontMessageByManual();
		assertEquals("RECEIVE_MESSAGE:前方0米，长安街缓行。", next());
		radar.requestAroundMessageByManual(121.455, 31.2255); // Shanghai, by 延安高架
		assertEquals("RECEIVE_MESSAGE:周边路况：延安高架拥堵，距您20米；南北高架缓行，距您640米；中山东一路畅通，距您3370米。", next());
	}

	@Test
	public void requestsTheEngineCannotStartAreErrors() throws Exception {
		// Before any init the request fails at once with the not-initialised error.
		radar.requestFrontMessageByManual();
		assertEquals("ERROR:没有初始化，请先调用init()方法!", next());
		assertFalse(radar.init("")); // the engine is not initialised: it refuses requests
		radar.requestAroundMessageByManual(121.455, 31.2255);
		assertEquals("ERROR:RC_AROUND_REQUEST", next());
		assertTrue(radar.init("code"));
		radar.requestFrontMessageByManual(); // no position yet
		assertEquals("ERROR:RC_FRONT_REQUEST_NOGPS", next());
		radar.destory(); // a destroyed engine is not called again
		radar.requestFrontMessageByManual();
		assertEquals("ERROR:没有初始化，请先调用init()方法!", next());
		// No further callback is expected: poll without a timeout returns null when the queue is
		// empty.
		assertNull(events.poll());
	}

	@Test
	public void failedFetchesAreErrors() throws Exception {
		assertTrue(radar.init("code"));
		radar.requestAroundMessageByManual(100.0, 30.0); // no road near: the server answers 404
		assertEquals("ERROR:网络请求失败。", next());

		// the server can't be reached: HTTP goes through a proxy port nobody listens on
		TestSupport.unreachable(() -> {
			radar.requestAroundMessageByManual(121.455, 31.2255);
			assertEquals("ERROR:网络请求失败。", next());
		});
	}
}
