/*
 * Runs the ETA and ETS line-info requests against the local test server, each with an account,
 * start and end points. ETA must describe the trip between the given points, and ETS must give one
 * route per start point, of the calculation type asked. A wrong password ends both in onFail with
 * the server's code and message, and an unknown calculation type is refused by the constructor.
 */
package com.autonavi.v2.protocol.its.lineinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static com.autonavi.TestSupport.ok;

import com.autonavi.TestSupport;
import com.autonavi.TestSupport.Result;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.model.Account;
import com.autonavi.v2.protocol.model.Point;
import com.autonavi.v2.protocol.model.eta.ETAInfo;
import com.autonavi.v2.protocol.model.ets.ETSInfo;
import com.autonavi.v2.protocol.model.ets.Route;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ETA (HttpClientRequest GET, GBK reply) and ETS (zipped POST body, gzip reply). */
@RunWith(RobolectricTestRunner.class)
public class LineInfoRequestsTest {

	/**
	 * The account the test server accepts; BAD differs only in the password.
	 */
	private static final Account DEMO = new Account("trafficard_demo", "demo_pwd");
	private static final Account BAD = new Account("trafficard_demo", "wrong");
	private static final Point XIDAN = new Point(116.36, 39.907, "西单");
	private static final Point JIANGUOMEN = new Point(116.44, 39.908, "建国门");
	private static final Point HONGQIAO = new Point(121.40, 31.218, "虹桥 T2");
	private static final Point BUND = new Point(121.485, 31.23, "外滩");

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		RequestManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void etaDescribesTheTripAsked() throws Exception {
		ETAInfo beijing = ok(new ReqETALineInfo(DEMO, XIDAN, JIANGUOMEN, null)).getETAInfo();
		// The last argument is null for Beijing and 0800 for Shanghai; both replies must still
		// describe their own trip.
		ETAInfo shanghai = ok(new ReqETALineInfo(DEMO, HONGQIAO, BUND, "0800")).getETAInfo();
		// The description text is passed as the assertion message.
		assertTrue(beijing.getDesc().get(0), beijing.getDesc().get(0).contains("从西单到达建国门"));
		assertTrue(shanghai.getDesc().get(0), shanghai.getDesc().get(0).contains("从虹桥 T2到达外滩"));
	}

	@Test
	public void etsGivesOneRoutePerStartOfTheTypeAsked() throws Exception {
		ETSInfo one = ok(new ReqETSLineInfo(DEMO, Route.CALC_TYPE_SPEED_PRIORITY, new Date(),
				Arrays.asList(XIDAN), null, JIANGUOMEN)).getETSInfo();
		// Two start points give two routes, each of the type asked.
		ETSInfo two = ok(new ReqETSLineInfo(DEMO, Route.CALC_TYPE_DISTANCE_PRIORITY, new Date(),
				Arrays.asList(XIDAN, new Point(116.358, 39.948)), null, JIANGUOMEN)).getETSInfo();
		assertEquals(1, one.getRouteList().size());
		assertEquals(Route.CALC_TYPE_SPEED_PRIORITY, one.getRouteList().get(0).getRouteType());
		assertEquals(2, two.getRouteList().size());
		// Checking the second route shows that the type applies to every route, not only the
		// first.
		assertEquals(Route.CALC_TYPE_DISTANCE_PRIORITY, two.getRouteList().get(1).getRouteType());
	}

	@Test
	public void unknownPasswordEndsInOnFailWithCodeAndMessage() throws Exception {
		ReqETALineInfo eta = new ReqETALineInfo(BAD, XIDAN, JIANGUOMEN, null);
		ReqETSLineInfo ets = new ReqETSLineInfo(BAD, Route.CALC_TYPE_SPEED_PRIORITY, new Date(),
				Arrays.asList(XIDAN), null, JIANGUOMEN);
		// Both requests end the same way and must each keep the code and message.
		for (BaseRequest req : Arrays.asList(eta, ets)) {
			assertEquals("fail", new Result().run(req).outcome);
			// 100002 is the code the server returns for the wrong password, together with the
			// message checked next.
			assertEquals(100002, req.getCode());
			assertEquals("用户名或密码错误", req.getMsg());
		}
		// a calculation type the server does not know is refused before sending
		assertThrows(IllegalArgumentException.class, () -> new ReqETSLineInfo(DEMO, 3, new Date(),
				Arrays.asList(XIDAN), null, JIANGUOMEN));
	}
}
