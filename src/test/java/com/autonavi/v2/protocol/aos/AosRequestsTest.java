/*
 * Runs each AOS request through RequestManager against the local test server and checks what it
 * parses from the reply. That covers POI lists for keyword, around and input-tip searches, reverse
 * geocoding, and the traffic message between two points. ok() gives back the request whose results
 * are then read, while Result().run reports which callback ended it. Refused inputs must end in
 * onFail with the server's message kept on the request. One test checks a parameter's number
 * format without going to the network.
 */
package com.autonavi.v2.protocol.aos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.autonavi.TestSupport.ok;

import com.autonavi.TestSupport;
import com.autonavi.TestSupport.Result;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.model.POI;
import com.autonavi.v2.protocol.model.Point;
import com.autonavi.v2.protocol.model.aos.ReverseGeo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AOS requests against the stand-in server (VolleyStringRequest, encrypted params). */
@RunWith(RobolectricTestRunner.class)
public class AosRequestsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		RequestManager.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Collects the names in list order, so a test compares order as well as content.
	 */
	static List<String> names(List<? extends POI> pois) {
		List<String> out = new ArrayList<String>();
		for (POI p : pois) {
			out.add(p.getName());
		}
		return out;
	}

	@Test
	public void keywordSearchFiltersByKeywordAndCity() throws Exception {
		// The same keyword gives different stations for each city code.
		assertEquals(Arrays.asList("中国石化加油站(建国门)", "中国石油加油站(海淀黄庄)"),
				names(ok(new ReqKeywordSearch("加油站", "010")).getSearchResult().getPOIList()));
		assertEquals(Arrays.asList("中国石化加油站(延安西路)"),
				names(ok(new ReqKeywordSearch("加油站", "021")).getSearchResult().getPOIList()));
	}

	@Test
	public void aroundSearchListsNearestFirst() throws Exception {
		List<POI> beijing = ok(new ReqAroundSearch(116.3975, 39.9078, null, null)).getSearchResult().getPOIList();
		// The two calls also differ in keyword and city: null for both in the first, an empty
		// keyword with 021 in the second.
		List<POI> shanghai = ok(new ReqAroundSearch(121.49, 31.238, "", "021")).getSearchResult().getPOIList();
		assertEquals("天安门", beijing.get(0).getName());
		assertEquals("外滩", shanghai.get(0).getName());
		// Only the first two are compared, and ties are allowed.
		assertTrue(beijing.get(0).getDistance() <= beijing.get(1).getDistance());
	}

	@Test
	public void inputTipsFromEachConstructor() throws Exception {
		// 110108 widens to all of Beijing (110100) unless isFuzzyDistrict is false.
		ReqPoiInputSearch[] reqs = { new ReqPoiInputSearch("加油站", "110108"),
				new ReqPoiInputSearch("加油站", "110108", false), new ReqPoiInputSearch("全聚德"),
				new ReqPoiInputSearch("加油站", 113.33, 23.128) };
		// The expected first tip for each constructor, in the same order as reqs; the third takes
		// only a keyword and the fourth a position.
		String[] first = { "中国石化加油站(建国门)", "中国石油加油站(海淀黄庄)", "全聚德(前门店)", "中国石化加油站(广州大道)" };
		for (int i = 0; i < reqs.length; i++) {
			// The index in the message names the constructor that failed.
			assertEquals("constructor " + i, first[i], ok(reqs[i]).getTips().get(0).getName());
		}
	}

	@Test
	public void reverseGeocodeNamesCityAndNearestPlace() throws Exception {
		ReverseGeo beijing = ok(new ReqReverseGeoCode(116.46, 39.909)).getReverseGeo();
		ReverseGeo shanghai = ok(new ReqReverseGeoCode(121.49, 31.238)).getReverseGeo();
		// City, district and the first nearby POI name, joined with spaces.
		assertEquals("北京市 朝阳区 国贸大厦", beijing.getCity() + " " + beijing.getDistrict() + " "
				+ beijing.getPoiList().get(0).getName());
		assertEquals("上海市 黄浦区 外滩", shanghai.getCity() + " " + shanghai.getDistrict() + " "
				+ shanghai.getPoiList().get(0).getName());
	}

	@Test
	public void trafficMessageForTheTwoPoints() throws Exception {
		ReqTrafficMessage east = ok(new ReqTrafficMessage(new Point(116.3215, 39.9071, "公主坟"),
				new Point(116.4614, 39.9086, "国贸")));
		ReqTrafficMessage north = ok(new ReqTrafficMessage(new Point(116.3553, 39.9407, "西直门 北"),
				new Point(116.3175, 39.976, "海淀黄庄")));
		// The title joins the start and end names, spaces kept.
		assertEquals("公主坟到国贸的路况", east.getMessageTitle());
		assertEquals("西直门 北到海淀黄庄的路况", north.getMessageTitle());
		// Passing the message as the assertion text shows it when the check fails.
		assertTrue(east.getMessage(), east.getMessage().contains("长安街"));
		assertTrue(north.getMessage(), north.getMessage().contains("中关村大街"));
	}

	@Test
	public void staticMapKeepsADecimalPointInEveryLocale() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // writes 116,5
		try {
			// Six decimals: 116.39748123 is cut to 116.397481, written with a point although the
			// default locale uses a comma.
			assertEquals("116.397481", new ReqStaticMap(116.39748123, 39.9, 10, 100, 100).lookUpParameter("centx"));
		} finally {
			// Restores the default locale even on failure, so later tests are unaffected.
			Locale.setDefault(before);
		}
	}

	@Test
	public void refusedInputsEndInOnFailWithTheServersMessage() throws Exception {
		// Each input the server refuses, matched by index to its message in msgs.
		BaseRequest[] reqs = { new ReqKeywordSearch("", "010"), new ReqAroundSearch(Double.NaN, 39.9, null, null),
				new ReqPoiInputSearch(""), new ReqReverseGeoCode(0, 0),
				new ReqTrafficMessage(new Point(0, 0, "a"), new Point(1, 1, "b")) };
		String[] msgs = { "Parameters error: missing keywords", "Parameters error: not a number: NaN",
				"Parameters error: missing words", "No data found: the point is outside the known cities",
				"No data found: no route between the two points" };
		for (int i = 0; i < reqs.length; i++) {
			// getType is the assertion text, naming the request that failed.
			assertEquals(reqs[i].getType(), "fail", new Result().run(reqs[i]).outcome);
			// getMsg holds the server's message after onFail.
			assertEquals(msgs[i], reqs[i].getMsg());
		}
	}
}
