/*
 * Exercises BaseRequest through RequestManager against the local test server. It covers the order
 * and thread of ReqCallback calls, retries and their outcome, and each transport: Volley string,
 * HttpClientRequest, RestBineryRequest, RawRequest and Volley image. It also covers cancelling by
 * tag and how getDecoratedUrl builds the URL. Calls records every callback so a test can compare
 * the whole sequence, Probe wraps the Volley transport to count sends, and run drives one request
 * until its outcome has arrived and a stray extra callback would have.
 */
package com.autonavi.v2.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.autonavi.TestSupport;
import com.autonavi.v2.common.Util;
import com.autonavi.v2.common.restapi.DeviceInfo;
import com.autonavi.v2.protocol.ability.net.HttpClientRequest;
import com.autonavi.v2.protocol.ability.net.INetAbility;
import com.autonavi.v2.protocol.ability.net.RawRequest;
import com.autonavi.v2.protocol.ability.net.RestBineryRequest;
import com.autonavi.v2.protocol.ability.net.VolleyImgRequest;
import com.autonavi.v2.protocol.ability.net.VolleyStringRequest;
import com.autonavi.v2.protocol.aos.ReqKeywordSearch;
import com.autonavi.v2.protocol.aos.ReqTrafficMessage;
import com.autonavi.v2.protocol.model.Point;
import com.autonavi.v2.protocol.tib.ReqTibCityList;
import com.autonavi.v2.protocol.tib.ReqTibConfig;
import com.autonavi.v2.protocol.trafficradar.ReqRouteConditionCityList;
import com.android.volley.VolleyError;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The plumbing every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

	private Context context;

	/**
	 * Each test starts the server and initialises RequestManager with the application context
	 * before any request is made.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		RequestManager.init(context);
	}

	/** Logs every callback, in order; "@worker" marks one that came off the main thread. */
	static class Calls implements ReqCallback {
		/**
		 * Synchronized because callbacks that arrive off the main thread add to the list while the
		 * test thread reads it.
		 */
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());

		private void add(String what) {
			// An empty suffix means the callback ran on the main looper and any other thread gets
			// @worker, so an expected list without it proves delivery on the main thread.
			log.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@worker"));
		}

		public void onStart(BaseRequest r) { add("start"); }
		public void onSuccess(BaseRequest r) { add("success"); }
		public void onFail(BaseRequest r) { add("fail"); }
		public void onNetError(BaseRequest r) { add("netError"); }
	}

	/** A request of the app's own: url as given, each send through the transport counted. */
	static class Probe extends BaseRequest {
		/**
		 * Counts every doRequest that reaches the transport, retries included, since it is
		 * incremented before delegating.
		 */
		int attempts;
		private final String url;

		Probe(String url) {
			this.url = url;
			// The counting wrapper delegates to this one Volley string transport, created with the
			// probe.
			final INetAbility volley = new VolleyStringRequest();
			setNetAbility(new INetAbility() {
				public void doRequest(String method, BaseRequest req, String tag) {
					attempts++;
					volley.doRequest(method, req, tag);
				}
			});
		}

		public String getType() { return "Probe"; }
		public String getUrl() { return url; }
		/**
		 * Any reply counts as business success, so only transport errors can make a probe fail.
		 */
		public void dealBusinessData(String content) { setIsBusinessSuccess(true); }
	}

	/**
	 * Waits a fixed time by awaiting a clock condition, giving late callbacks a chance to land.
	 */
	private static void settle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		TestSupport.await(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Returns once two callbacks (start and an outcome) are in. It then waits 300 ms more, so that
	 * a duplicate outcome would also fail the caller's equality check.
	 */
	private static List<String> run(BaseRequest req, String tag) throws Exception {
		final Calls calls = new Calls();
		req.doRequest(calls, tag, true);
		TestSupport.await(() -> calls.log.size() > 1);
		settle(300);
		return calls.log;
	}

	@Test
	public void onStartOnceThenOneOutcomeOnTheMainThread() throws Exception {
		// A keyword the server accepts gives start, then success.
		assertEquals(Arrays.asList("start", "success"), run(new ReqKeywordSearch("加油站", "010"), null));
		// a refused request is sent again three times, but the app hears of it once
		assertEquals(Arrays.asList("start", "fail"), run(new ReqKeywordSearch("", "010"), null));
	}

	@Test
	public void networkErrorIsRetriedThreeTimesThenOnNetError() throws Exception {
		// Port 1 on loopback takes no connections, so every send fails at the network level.
		Probe dead = new Probe("http://127.0.0.1:1/");
		assertEquals(Arrays.asList("start", "netError"), run(dead, null));
		// One send plus three retries.
		assertEquals(4, dead.attempts);
		// The transport's error is kept on the request for the app to inspect.
		assertTrue(dead.getException() instanceof VolleyError);
	}

	@Test
	public void threadTransportsReportAFailedConnectionAsOnFail() throws Exception {
		Probe plain = new Probe("http://127.0.0.1:1/"), secure = new Probe("https://127.0.0.1:1/");
		// Setting another transport replaces the counting wrapper, so attempts is not checked
		// here; these two transports report the refused connection through onFail rather than
		// onNetError.
		plain.setNetAbility(new HttpClientRequest());
		secure.setNetAbility(new RestBineryRequest());
		assertEquals(Arrays.asList("start", "fail"), run(plain, null));
		assertEquals(Arrays.asList("start", "fail"), run(secure, null));
	}

	@Test
	public void oneTransportCarriesTwoRequestsAtOnce() throws Exception {
		// Each transport instance is shared by two requests sent back to back, so the results
		// would cross if it kept per-request state.
		for (final INetAbility shared : new INetAbility[] { new HttpClientRequest(), new RawRequest() }) {
			// The instance initializer sets the transport during construction, before doRequest is
			// called.
			ReqTibConfig shanghai = new ReqTibConfig(ReqTibConfig.DATA_TYPE_DETAIL, "310000") {
				{
					setNetAbility(shared);
				}
			};
			ReqTibConfig beijing = new ReqTibConfig(ReqTibConfig.DATA_TYPE_NORMAL, "110000") {
				{
					setNetAbility(shared);
				}
			};
			Calls first = new Calls(), second = new Calls();
			shanghai.doRequest(first, null, true);
			beijing.doRequest(second, null, true);
			// Waits for both outcomes, since the two requests run at the same time.
			TestSupport.await(() -> first.log.size() > 1 && second.log.size() > 1);
			assertEquals(Arrays.asList("start", "success"), first.log);
			assertEquals(Arrays.asList("start", "success"), second.log);
			// A different first id per city shows each reply reached its own request.
			assertEquals("2001", shanghai.getConfigInfoList().get(0).getId());
			assertEquals("1001", beijing.getConfigInfoList().get(0).getId());
		}
	}

	@Test
	public void utdidIsReadFromTheConfigFileOnSharedStorage() throws Exception {
		// The shadow reports mounted shared storage so that the reader looks there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), ".UTSystemConfig/Global/Alvin2.xml");
		file.getParentFile().mkdirs();
		// Writes a map-style XML file holding one UTDID entry, which getUTDID must return.
		Files.write(file.toPath(), "<map><string name=\"UTDID\">Wk3UTDID9</string></map>".getBytes(StandardCharsets.UTF_8));
		assertEquals("Wk3UTDID9", DeviceInfo.getUTDID(context));
	}

	@Test
	public void cancelledRequestsGetNoCallback() throws Exception {
		Calls cancelled = new Calls(), replaced = new Calls(), kept = new Calls();
		new ReqKeywordSearch("加油站", "010").doRequest(cancelled, "gone", true);
		// Cancelling right after sending leaves only the start callback, as asserted below.
		RequestManager.CancelRequest("gone");
		// a newer request with the same tag cancels the older one
		new ReqKeywordSearch("加油站", "010").doRequest(replaced, "same", true);
		// Sending again with the tag same cancels replaced; only kept completes.
		new ReqKeywordSearch("加油站", "021").doRequest(kept, "same", true);
		TestSupport.await(() -> kept.log.size() > 1);
		// A full second, so that a late callback for a cancelled request would show up.
		settle(1000);
		assertEquals(Arrays.asList("start"), cancelled.log);
		assertEquals(Arrays.asList("start"), replaced.log);
		assertEquals(Arrays.asList("start", "success"), kept.log);
	}

	@Test
	public void encryptedParamsTravelAsBase64InTheUrl() throws Exception {
		ReqTrafficMessage req = new ReqTrafficMessage(new Point(116.3, 39.9, "公主坟"), new Point(116.4, 39.9, "国贸"));
		// Encrypted requests put the whole parameter string into in, followed by is_bin=1 and the
		// device id.
		String prefix = "http://m5.amap.com/ws/mapapi/traffic/eta/message?ent=2&in=";
		String url = req.getDecoratedUrl();
		assertTrue(url, url.startsWith(prefix));
		String[] rest = url.substring(prefix.length()).split("&");
		// Items 1 and 2 after the prefix; item 0 holds the encoded parameters.
		assertEquals(Arrays.asList("is_bin=1", "deviceId=" + Util.getIMEI(context)), Arrays.asList(rest).subList(1, 3));
		// in is URL-encoded Base64 of the key=value text, undone here in reverse order.
		String text = new String(Base64.getDecoder().decode(URLDecoder.decode(rest[0], "UTF-8")), StandardCharsets.UTF_8);
		Map<String, String> sent = new HashMap<String, String>();
		// Splits at the first equals sign, so a value may itself contain one.
		for (String kv : text.split("&")) {
			sent.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		// The expected map starts from the request's own params and differs only in the two
		// address values.
		Map<String, String> expected = new HashMap<String, String>(req.getParams());
		expected.put("baddr", "公主坟"); // kept URL-encoded in the params, sent decoded
		expected.put("eaddr", "国贸");
		assertEquals(expected, sent);
	}

	@Test
	public void urlGetsOneSeparatorThenTheDeviceId() {
		// Every decorated URL ends with the device id.
		String id = "deviceId=" + Util.getIMEI(context);
		// no params: nothing encrypted, only the device id
		assertEquals(ReqTibCityList.URL + id, new ReqTibCityList().getDecoratedUrl());
		// This URL has no query, so a question mark is added; ReqTibCityList's URL gets the id
		// appended directly, with no separator added.
		assertEquals(ReqRouteConditionCityList.URL + "?" + id, new ReqRouteConditionCityList().getDecoratedUrl());
		// An existing query gets an ampersand instead.
		assertEquals("http://h/p?a=1&" + id, new Probe("http://h/p?a=1").getDecoratedUrl());
		Probe plain = new Probe("http://h/p");
		plain.setIsEncrypt(false);
		// With encryption off, params go into the query as they are, and the empty value is left
		// out.
		plain.addParams("k", "v").addParams("empty", "");
		assertEquals("http://h/p?k=v&" + id, plain.getDecoratedUrl());
	}

	@Test
	public void rawRequestTransportCarriesARequest() throws Exception {
		// The same city as in the shared-transport test, now sent through RawRequest alone.
		ReqTibConfig raw = new ReqTibConfig(ReqTibConfig.DATA_TYPE_DETAIL, "310000") {
			{
				setNetAbility(new RawRequest());
			}
		};
		assertEquals(Arrays.asList("start", "success"), run(raw, null));
		assertEquals("2001", raw.getConfigInfoList().get(0).getId());
		// Both config entries must be parsed from the reply.
		assertEquals("A3101", raw.getConfigInfoList().get(1).getId());
	}

	@Test
	public void imageTransportHandsOnTheDecodedBitmap() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 7×5 PNG, so the decoded bitmap's size shows that it came from these bytes.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/img", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();
		try {
			Probe img = new Probe("http://127.0.0.1:" + images.getAddress().getPort() + "/img");
			img.setNetAbility(new VolleyImgRequest());
			img.setMethod("GET");
			assertEquals(Arrays.asList("start", "success"), run(img, null));
			assertEquals(7, img.getBitmap().getWidth());
			assertEquals(5, img.getBitmap().getHeight());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			images.stop(0);
		}
	}
}
