/*
 * Checks, without any network, how request and model classes react to hand-made input: Marker
 * formatting, ErrorCode lookups, the static parser methods of POI, ETAInfo, ETSInfo and
 * HomeCompanyInfo, and the dealBusinessData path of JSON and XML requests. The requests are fed
 * missing, empty, truncated or non-JSON replies. Each request test builds a fresh request and
 * passes a reply string straight to dealBusinessData. It then reads isBusinessSuccess,
 * getException, getCode and getMsg, so no server is involved. RequestManager.init runs before
 * every test, ahead of any request being built.
 */
package com.autonavi.v2.protocol.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.ErrorCode;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.aos.ReqAroundSearch;
import com.autonavi.v2.protocol.aos.ReqKeywordSearch;
import com.autonavi.v2.protocol.aos.ReqPoiInputSearch;
import com.autonavi.v2.protocol.aos.ReqReverseGeoCode;
import com.autonavi.v2.protocol.aos.ReqTrafficMessage;
import com.autonavi.v2.protocol.its.lineinfo.ReqETALineInfo;
import com.autonavi.v2.protocol.its.lineinfo.ReqETSLineInfo;
import com.autonavi.v2.protocol.model.aos.HomeCompanyInfo;
import com.autonavi.v2.protocol.model.eta.ETAInfo;
import com.autonavi.v2.protocol.model.ets.ETSInfo;
import com.autonavi.v2.protocol.model.restapi.Marker;
import com.autonavi.v2.protocol.restapi.ReqHotword;
import com.autonavi.v2.protocol.restapi.ReqLocScene;
import com.autonavi.v2.protocol.tib.ReqTibCityList;
import com.autonavi.v2.protocol.tib.ReqTibConfig;
import com.autonavi.v2.protocol.tib.ReqTibStatus;
import com.autonavi.v2.protocol.tib.ReqTibVector;
import com.autonavi.v2.protocol.trafficradar.ReqRouteConditionCityList;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Marker strings, ErrorCode, and how the models and requests take odd or broken replies. */
@RunWith(RobolectricTestRunner.class)
public class ModelsAndParsersTest {

	/**
	 * Account and point shared by the requests that need them; P serves as both start and end
	 * wherever two points are asked.
	 */
	private static final Account DEMO = new Account("trafficard_demo", "demo_pwd");
	private static final Point P = new Point(116.4, 39.9, "天安门");

	@Before
	public void setUp() {
		RequestManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void markerStrings() {
		// The label marker is expected to lower-case "Red" and cut its three-character label to
		// the first character. toString() percent-encodes that character as UTF-8, while
		// toString(false) leaves it raw. The two coordinates follow a ":" and are joined by ";".
		Marker label = new Marker(Marker.SIZE_MID, "Red", "天安门", new Coordinate(116.39, 39.9), new Coordinate(116.4, 39.91));
		Marker image = new Marker("http://x/a.png", new Coordinate(1.5, 2.5));
		assertEquals("mid,red,%E5%A4%A9:116.39,39.9;116.4,39.91", label.toString());
		assertEquals("mid,red,天:116.39,39.9;116.4,39.91", label.toString(false));
		// An image marker is expected to print -1 in the size slot, its URL percent-encoded even
		// with false, and 0 in the label slot.
		assertEquals("-1,http%3A%2F%2Fx%2Fa.png,0:1.5,2.5", image.toString(false));
		// The unknown size "huge" is expected to fall back to small, and a null label to print as
		// nothing between the commas and the colon.
		assertEquals("small,blue,:1.5,2.5", new Marker("huge", "Blue", null, new Coordinate(1.5, 2.5)).toString());
		// Markers are joined with "|", and a null list gives an empty string rather than throwing.
		assertEquals(label.toString(false) + "|" + image.toString(false),
				Marker.arrayToString(Arrays.asList(label, image), false));
		assertEquals("", Marker.arrayToString(null, true));
		// Worked cap: 51 coordinates go in and 49 ";" separators are expected out, that is 50
		// coordinates, so the marker drops the 51st.
		Coordinate[] many = new Coordinate[51];
		Arrays.fill(many, new Coordinate(1, 2));
		assertEquals(49, new Marker("a.png", many).toString().split(";").length - 1);
	}

	@Test
	public void errorCodeMapsTheServiceCodes() {
		// Pairs each service code with the constant expected back. The last code, 4, is outside
		// the table and is expected to give null. getResponseCode is an instance method, so it is
		// reached through UNKNOWN_ERROR.
		int[] codes = { 100001, 100002, 100003, 100004, 100005, 100200, 4 };
		ErrorCode[] expected = { ErrorCode.USER_CANNOT_ACCESS, ErrorCode.USERNAME_OR_USERPASSWORD_ERROR,
				ErrorCode.BEYOND_THE_SERVICE_PERIOD, ErrorCode.REQUEST_WITH_ERROR_PARAMS,
				ErrorCode.REQUEST_FREQUENCY_TOO_HIGH, ErrorCode.SERVICE_BUSY, null };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(expected[i], ErrorCode.UNKNOWN_ERROR.getResponseCode(codes[i]));
		}
	}

	@Test
	public void modelParsersTakeMissingAndOddFields() throws Exception {
		// Parsers are expected to take null and return an empty model instead of throwing. The POI
		// id is read from the poiid key.
		assertNull(POI.parser(null).getName());
		assertEquals("B1", POI.parser(new JSONObject("{\"poiid\":\"B1\"}")).getId());

		// With no input the description is an empty string, not null, and there is no path.
		ETAInfo none = ETAInfo.parser(null, true);
		assertTrue(none.getDesc().isEmpty());
		assertNull(none.getPath());
		// Of two paths only the first, 900 m long, becomes the path, and its single coors object
		// yields one coordinate. The boolean decides whether coordinates are read: true gives 1,
		// false gives 0. An empty paths array gives a null path.
		JSONObject eta = new JSONObject("{\"paths\":[{\"length\":900,\"coors\":{\"lon\":1,\"lat\":2}},{\"length\":5}]}");
		assertEquals(900, ETAInfo.parser(eta, true).getPath().getLength(), 0);
		assertEquals(1, ETAInfo.parser(eta, true).getPath().getCoordinateList().size());
		assertEquals(0, ETAInfo.parser(eta, false).getPath().getCoordinateList().size());
		assertNull(ETAInfo.parser(new JSONObject("{\"paths\":[]}"), true).getPath());

		// a route that is not an object ends the list there
		ETSInfo ets = ETSInfo.parser(new JSONObject("{\"route\":[{\"routetype\":2,\"routelen\":900},\"x\",{}]}"));
		// Only the entry before "x" counts, so the size is 1 even though a valid {} follows; its
		// routetype 2 is read as an int.
		assertEquals(1, ets.getRouteList().size());
		assertEquals(2, ets.getRouteList().get(0).getRouteType());

		// Each permanentcity object holds one city code as its key and the score as its value. An
		// empty object still yields an entry, with city code 0. A home longitude given without a
		// company longitude leaves the missing one NaN rather than 0.
		HomeCompanyInfo home = HomeCompanyInfo.parser(new JSONObject(
				"{\"permanentcity\":[{\"110000\":0.8},{}],\"homecompany\":{\"u_home_x\":116.3}}"));
		List<HomeCompanyInfo.PermanentCity> cities = home.getPermanentCity();
		assertEquals(110000, cities.get(0).getCityCode());
		assertEquals(0.8, cities.get(0).getScore(), 0);
		assertEquals(0, cities.get(1).getCityCode());
		assertEquals(116.3, home.getHomeCompany().getHomeLong(), 0);
		assertTrue(Double.isNaN(home.getHomeCompany().getCompanyLong()));
	}

	/**
	 * One of each request whose reply is JSON, built with null or minimal optional arguments; all
	 * are fed the same bad replies below.
	 */
	private static BaseRequest[] jsonRequests() {
		return new BaseRequest[] { new ReqKeywordSearch("a", null), new ReqAroundSearch(1, 2, null, null),
				new ReqPoiInputSearch("a"), new ReqReverseGeoCode(1, 2), new ReqTrafficMessage(P, P),
				new ReqETALineInfo(DEMO, P, P, null), new ReqETSLineInfo(DEMO, 0, new Date(), Arrays.asList(P), null, P) };
	}

	@Test
	public void jsonRepliesThatDoNotParseOrLackACodeFail() {
		// An empty object parses but lacks a code, so it is a failure with no exception stored. An
		// HTML error page does not parse, so it is a failure with the JSONException kept. The
		// request type labels each assertion so that a failure names the class.
		for (BaseRequest req : jsonRequests()) {
			req.dealBusinessData("{}");
			assertFalse(req.getType(), req.isBusinessSuccess());
			assertNull(req.getType(), req.getException());
			req.dealBusinessData("<html>502 Bad Gateway</html>");
			assertFalse(req.getType(), req.isBusinessSuccess());
			assertTrue(req.getType(), req.getException() instanceof JSONException);
		}
		// These two requests take their reply from the bytes given to setResponseData, which is
		// why null is passed as the string. With no bytes the call fails, and with HTML bytes it
		// fails with a JSONException.
		for (BaseRequest req : new BaseRequest[] { new ReqHotword("k", 1, 2), new ReqLocScene("k", 1, 2) }) {
			req.dealBusinessData(null);
			assertFalse(req.isBusinessSuccess());
			req.setResponseData("<html>".getBytes(StandardCharsets.UTF_8));
			req.dealBusinessData(null);
			assertFalse(req.isBusinessSuccess());
			assertTrue(req.getException() instanceof JSONException);
		}
		// "nothing found" is an empty search, but a failed reverse geocode
		ReqKeywordSearch search = new ReqKeywordSearch("a", null);
		search.dealBusinessData("{\"code\":7,\"result\":false}");
		assertTrue(search.isBusinessSuccess());
		// The POI list is expected to exist and be empty, not null, after such a reply.
		assertTrue(search.getSearchResult().getPOIList().isEmpty());
		ReqReverseGeoCode geo = new ReqReverseGeoCode(1, 2);
		// No result key here; the reverse geocode is expected to fail on code 7 alone.
		geo.dealBusinessData("{\"code\":7}");
		assertFalse(geo.isBusinessSuccess());
	}

	@Test
	public void xmlRepliesWithAnErrorStatusOrBrokenXmlFail() {
		// All five XML requests, ReqTibVector included, are expected to fail on a non-zero status.
		// Each exposes the number through getCode and the text through getMsg, joined here as "7
		// <message>".
		BaseRequest[] refused = { new ReqTibCityList(), new ReqTibConfig(1, "110000"),
				new ReqTibStatus(DEMO, "1001", null), new ReqRouteConditionCityList(), new ReqTibVector(DEMO, 1001, null) };
		for (BaseRequest req : refused) {
			req.dealBusinessData("<response><status>7</status><message>没有</message></response>");
			assertFalse(req.getType(), req.isBusinessSuccess());
			assertEquals(req.getType(), "7 没有", req.getCode() + " " + req.getMsg());
		}
		// ReqTibVector is left out here, since the next case shows it takes a non-XML reply as
		// panel data. The others must fail on XML cut off mid-tag even though the visible status
		// is 0.
		BaseRequest[] broken = { new ReqTibCityList(), new ReqTibConfig(1, "110000"),
				new ReqTibStatus(DEMO, "1001", null), new ReqRouteConditionCityList() };
		for (BaseRequest req : broken) {
			req.dealBusinessData("<response><status>0</sta");
			assertFalse(req.getType(), req.isBusinessSuccess());
		}
		// the vector panel is binary: what is not XML is the panel
		ReqTibVector vector = new ReqTibVector(DEMO, 1001, null);
		// ISO-8859-1 maps each byte to exactly one char, so these bytes reach dealBusinessData
		// unchanged inside a string.
		vector.dealBusinessData(new String(new byte[] { 0x41, 0x10, 0, 0, 0, 0x0E }, StandardCharsets.ISO_8859_1));
		assertTrue(vector.isBusinessSuccess());
	}

	@Test
	public void cityAttributesAreReadWhateverTheirOrder() {
		// The adcode attribute comes last, after name and pinyin, and is still expected to be read
		// as the city code.
		ReqRouteConditionCityList list = new ReqRouteConditionCityList();
		list.dealBusinessData("<response><status>0</status><cities><city name=\"北京市\" pinyin=\"beijing\" adcode=\"110000\"/></cities></response>");
		assertEquals("110000", list.getCities().get(0).getCode());
	}
}
