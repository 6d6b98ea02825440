/*
 * Runs ReqRouteConditionCityList against the local test server. It checks that the request
 * succeeds with the three covered cities, in order and formatted as "code name", and with the
 * expected version. The server and RequestManager are set up inside the test, which is the class's
 * only one.
 */
package com.autonavi.v2.protocol.trafficradar;

import static org.junit.Assert.assertEquals;

import com.autonavi.TestSupport;
import com.autonavi.TestSupport.Result;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.model.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cities the road-condition service covers. */
@RunWith(RobolectricTestRunner.class)
public class RouteConditionCityListTest {

	@Test
	public void cityListNamesTheCoveredCities() throws Exception {
		TestSupport.startServer();
		RequestManager.init(RuntimeEnvironment.getApplication());
		ReqRouteConditionCityList req = new ReqRouteConditionCityList();
		assertEquals("success", new Result().run(req).outcome);
		List<String> cities = new ArrayList<String>();
		for (City c : req.getCities()) {
			cities.add(c.getCode() + " " + c.getName());
		}
		assertEquals(Arrays.asList("110000 北京市", "310000 上海市", "440100 广州市"), cities);
		assertEquals("20240301", req.getVersion());
	}
}
