/*
 * Runs the hot-word and location-scene requests end to end against the local test server started
 * in setUp. It checks the road names and scene descriptions returned for fixed Beijing and
 * Shanghai points. It also checks that a missing key ends in failure with the server's message. ok
 * and Result come from TestSupport and run a request until its outcome is known.
 */
package com.autonavi.v2.protocol.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.autonavi.TestSupport.ok;

import com.autonavi.TestSupport;
import com.autonavi.TestSupport.Result;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Hot words and location scene over HTTPS (RestBineryRequest: X-INFO header, ts and scode). */
@RunWith(RobolectricTestRunner.class)
public class RestApiRequestsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		RequestManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void hotwordsNameTheRoadsNearThePoint() throws Exception {
		assertEquals("长安街", ok(new ReqHotword("demo_key", 116.3975, 39.9078)).getHotwordList().get(0));
		assertEquals("延安高架路", ok(new ReqHotword("demo_key", 121.45, 31.225)).getHotwordList().get(0));
	}

	@Test
	public void locationSceneTellsHomeFromWorkplace() throws Exception {
		ReqLocScene home = ok(new ReqLocScene("demo_key", 116.315, 39.946));
		ReqLocScene work = ok(new ReqLocScene("demo_key", 116.461, 39.9092));
		assertEquals("家附近", ReqLocScene.getResultDesc(home.getLocScene()));
		assertEquals("工作地附近", ReqLocScene.getResultDesc(work.getLocScene()));
		// The work point lies farther from home than the home point does, so its home distance is
		// expected to be larger.
		assertTrue(work.getHome().getDistance() > home.getHome().getDistance());
		// by a place the user often goes to that is neither home nor workplace
		ReqLocScene frequent = ok(new ReqLocScene("demo_key", 116.3156, 39.9789));
		assertEquals(ReqLocScene.RESULT_PERMANENT, frequent.getLocScene());
		assertEquals("常驻位置附近", ReqLocScene.getResultDesc(frequent.getLocScene()));
	}

	@Test
	public void missingKeyEndsInOnFailWithTheServersInfo() throws Exception {
		// A null key and an empty key are both expected to fail, and both with the server's
		// INVALID_PARAMS message.
		for (BaseRequest req : Arrays.asList(new ReqHotword(null, 116.3975, 39.9078),
				new ReqLocScene("", 116.315, 39.946))) {
			assertEquals("fail", new Result().run(req).outcome);
			assertEquals("INVALID_PARAMS", req.getMsg());
		}
	}
}
