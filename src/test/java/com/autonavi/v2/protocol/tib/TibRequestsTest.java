/*
 * Runs the traffic-board requests against the local test server. It checks the city list with its
 * version and MD5, and the configured points for one or two cities in normal or detail form. It
 * also checks the status text of a panel and the vector panel decoded into a bitmap. The last test
 * sends inputs the server refuses and expects each to fail with its code and message and with no
 * bitmap. setUp starts the server, then initialises RequestManager, before every test.
 */
package com.autonavi.v2.protocol.tib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import static com.autonavi.TestSupport.ok;

import com.autonavi.TestSupport;
import com.autonavi.TestSupport.Result;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.model.Account;
import com.autonavi.v2.protocol.model.City;
import com.autonavi.v2.protocol.model.tib.ConfigInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Traffic-board city list, config, status (HTTPS) and vector panel (VolleyByteArrayRequest). */
@RunWith(RobolectricTestRunner.class)
public class TibRequestsTest {

	private static final Account DEMO = new Account("trafficard_demo", "demo_pwd");

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		RequestManager.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Formats each city as "code name", keeping the server's order, so a whole list compares in
	 * one assertion.
	 */
	static List<String> cityNames(List<City> cities) {
		List<String> out = new ArrayList<String>();
		for (City c : cities) {
			out.add(c.getCode() + " " + c.getName());
		}
		return out;
	}

	@Test
	public void cityListNamesTheBoardCities() throws Exception {
		ReqTibCityList req = ok(new ReqTibCityList());
		assertEquals(Arrays.asList("110000 北京市", "310000 上海市"), cityNames(req.getCities()));
		assertEquals("20240301", req.getVersion());
		// 32 characters is the length of an MD5 digest written in hex.
		assertEquals(32, req.getMD5().length());
	}

	@Test
	public void configListsThePointsOfTheCitiesAndTypeAsked() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (ConfigInfo c : ok(new ReqTibConfig(ReqTibConfig.DATA_TYPE_NORMAL, "110000")).getConfigInfoList()) {
			ids.add(c.getId());
		}
		assertEquals(Arrays.asList("1001", "1002"), ids);
		// The detail type over two city codes returns five points in all. The third is checked by
		// its description and by its longitude to within 1e-9.
		List<ConfigInfo> all = ok(new ReqTibConfig(ReqTibConfig.DATA_TYPE_DETAIL, "110000", "310000")).getConfigInfoList();
		assertEquals(5, all.size());
		assertEquals("东二环报警点", all.get(2).getDescription());
		assertEquals(116.4345, all.get(2).getLongitude(), 1e-9);
	}

	@Test
	public void statusDescribesThePanelAsked() throws Exception {
		// Only the start of each description is fixed: the panel name, its id in parentheses, and
		// whether it is online or offline.
		assertTrue(ok(new ReqTibStatus(DEMO, "1001", "110000")).getStatusDescription().startsWith("二环路况牌(1001)：在线"));
		assertTrue(ok(new ReqTibStatus(DEMO, "2001", null)).getStatusDescription().startsWith("延安高架路况牌(2001)：离线"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void vectorPanelIsDrawnIntoABitmap() throws Exception {
		ReqTibVector req = new ReqTibVector(DEMO, 1001, "110000");
		assertTrue(req.getDecoratedUrl().startsWith("https://")); // the account's password goes encrypted
		Bitmap ring = ok(req).getBitmap();
		Bitmap expressway = ok(new ReqTibVector(DEMO, 1002, null)).getBitmap();
		assertNotNull(ring);
		assertEquals(960, ring.getWidth());
		assertEquals(600, ring.getHeight());
		assertFalse(ring.sameAs(expressway));
	}

	@Test
	public void refusedInputsEndInOnFailWithTheServersMessage() throws Exception {
		// Each refused input pairs with the code and message the server is expected to send. The
		// three inputs are an unknown city, an unknown panel, and an account without rights to
		// panel 2001.
		BaseRequest[] reqs = { new ReqTibConfig(ReqTibConfig.DATA_TYPE_NORMAL, "999999"),
				new ReqTibStatus(DEMO, "9999", null), new ReqTibVector(new Account("its_tester", "tester_pwd"), 2001, null) };
		String[] msgs = { "7 没有标点: 999999", "100004 没有此交通牌: 9999", "100001 用户无权查看交通牌: 2001" };
		for (int i = 0; i < reqs.length; i++) {
			assertEquals(reqs[i].getType(), "fail", new Result().run(reqs[i]).outcome);
			assertEquals(msgs[i], reqs[i].getCode() + " " + reqs[i].getMsg());
			// getBitmap is read through BaseRequest on every type and is expected to be null after
			// a failure.
			assertEquals(null, reqs[i].getBitmap());
		}
	}
}
