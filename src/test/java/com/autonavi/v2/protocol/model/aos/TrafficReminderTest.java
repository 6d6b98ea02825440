/*
 * Checks that TrafficReminder.parser reads the scalar fields and via-road names of a trafficinfo
 * JSON object. It also checks that the parser draws the reminder image from the base64 navidata.
 * The shared TrafficBarTest helpers compare that image's row run by run, colour and width in
 * pixels. Native graphics mode is set so the bitmap holds real pixels to read.
 */
package com.autonavi.v2.protocol.model.aos;

import static com.autonavi.trafficremind.TrafficBarTest.assertBarRules;
import static com.autonavi.trafficremind.TrafficBarTest.assertRow;
import static com.autonavi.trafficremind.TrafficBarTest.runs;
import static com.autonavi.trafficremind.TrafficRemindTest.GREEN;
import static com.autonavi.trafficremind.TrafficRemindTest.GREY;
import static com.autonavi.trafficremind.TrafficRemindTest.ORANGE;
import static com.autonavi.trafficremind.TrafficRemindTest.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.autonavi.trafficremind.tmc.Navidata;
import com.autonavi.v2.protocol.RequestManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** TrafficReminder.parser reads a trafficinfo object and draws its bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficReminderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		RequestManager.init(context);
	}

	@Test
	public void parserReadsCountsRoadsAndDrawsTheRoute() throws Exception {
		// One route of 10001 m whose segment lengths, in two groups, add up to 3000 + 10 + 5000 =
		// 8010 m.
		String navidata = new Navidata().route(1, 10001, new int[][] { { 2, 3000 }, { 3, 10 } }, new int[][] { { 1, 5000 } })
				.base64(0);
		JSONObject json = new JSONObject().put("length", 10001).put("trafficlightnum", 4).put("savingminutes", 11)
				.put("waitminutes", 30).put("traveltime", 41).put("viaroads", new org.json.JSONArray("['长安街','西二环']"))
				.put("navidata", navidata);
		TrafficReminder r = TrafficReminder.parser(json);
		// Calls System.gc() until a weak reference to a throwaway object is cleared, so at least
		// one collection has run before the image is read. 50 tries bound the wait.
		WeakReference<Object> collected = new WeakReference<Object>(new Object());
		for (int i = 0; i < 50 && collected.get() != null; i++) {
			System.gc();
		}
		assertEquals(Arrays.asList(10001, 4, 11, 30, 41),
				Arrays.asList(r.getLength(), r.getTrafficLightNum(), r.getSaveMinutes(), r.getWaitMinutes(), r.getTravelTime()));
		assertEquals(Arrays.asList("长安街", "西二环"), r.getViaRoads());
		// kept after a collection; travel order; 1991 m of the route not in any segment are green, grey to 280 px
		assertRow(runs(ORANGE, 83, RED, 1, GREEN, 139 + 55, GREY, 2), r.getReminderImg());
	}

	@Test
	public void parserWithoutDataGivesNoImage() throws Exception {
		// A null object, a length with no navidata, and navidata that is not valid base64 each
		// give a model with no image rather than an exception. The null case also gives length 0
		// and an empty, non-null road list.
		TrafficReminder none = TrafficReminder.parser(null);
		assertEquals(0, none.getLength());
		assertEquals(0, none.getViaRoads().size());
		assertNull(none.getReminderImg());
		assertNull(TrafficReminder.parser(new JSONObject().put("length", 5)).getReminderImg());
		assertNull(TrafficReminder.parser(new JSONObject().put("navidata", "%%%")).getReminderImg());
	}

	@Test
	public void barRules() {
		// A reminder with no data is enough. The shared rules are handed getUnknowTmcBar and
		// createTmcBar as functions, so no parsed route is passed in.
		TrafficReminder reminder = TrafficReminder.parser(null);
		assertBarRules(() -> reminder.getUnknowTmcBar(context), reminder::createTmcBar);
	}
}
