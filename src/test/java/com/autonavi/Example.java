/*
 * Runs the app-side calls end to end inside Robolectric with native graphics, so bitmaps are
 * really drawn, and prints one line per feature. The single test first initialises RequestManager
 * and starts the test server. It then goes through the traffic reminder, the navigation engine fed
 * from that reminder's navidata, traffic bars, tile projection, each request class, the
 * road-condition radar, the in-memory cache, panel drawing, and finally request cancellation and a
 * custom transport. Later steps reuse earlier results, so a failure in one step stops everything
 * after it.
 */
package com.autonavi;

import android.app.Application;
import android.graphics.Bitmap;

import com.autonavi.common.model.GeoPoint;
import com.autonavi.common.util.ErrorResult;
import com.autonavi.navi.tools.AutoNaviEngine;
import com.autonavi.tbt.TmcBarItem;
import com.autonavi.traffic.ttpsdk.CTPPShowView;
import com.autonavi.trafficremind.*;
import com.autonavi.trafficremind.response.TrafficRemindListener;
import com.autonavi.trafficremind.tmc.RouteCarResultData;
import com.autonavi.trafficremind.util.Base64;
import com.autonavi.trafficremind.util.VirtualEarthProjection;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.ability.db.memorydb.IMemoryDB;
import com.autonavi.v2.protocol.ability.db.memorydb.MemoryDBManager;
import com.autonavi.v2.protocol.ability.net.RawRequest;
import com.autonavi.v2.protocol.aos.*;
import com.autonavi.v2.protocol.its.lineinfo.*;
import com.autonavi.v2.protocol.model.*;
import com.autonavi.v2.protocol.model.aos.TrafficReminder;
import com.autonavi.v2.protocol.model.ets.Route;
import com.autonavi.v2.protocol.restapi.*;
import com.autonavi.v2.protocol.tib.*;
import com.autonavi.v2.protocol.trafficradar.*;

import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The short example: an app's part against the stand-in server; prints what each part returned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

	/**
	 * Shared by the ETA, ETS and Tib requests below that take an account.
	 */
	static final Account DEMO = new Account("trafficard_demo", "demo_pwd");
	/**
	 * Two named points, used as route ends by the ETA and ETS requests.
	 */
	static final Point XIDAN = new Point(116.36, 39.907, "西单"), GUOMAO = new Point(116.4614, 39.9086, "国贸");

	/**
	 * Prints one labelled result per line.
	 */
	static void print(String what, Object result) {
		System.out.println(what + ": " + result);
	}

	/** Runs a request and waits for its callback; the outcome is put in front of what is printed. */
	static <T extends BaseRequest> T run(T req) throws Exception {
		// The outcome is printed without a newline, so the following print finishes the same line.
		// The request's message is added only when the request did not succeed.
		String outcome = new TestSupport.Result().run(req).outcome;
		System.out.print("[" + outcome + ("success".equals(outcome) ? "" : " " + req.getMsg()) + "] ");
		return req;
	}

	/**
	 * Accepts null, since several calls below may return no bitmap.
	 */
	static String size(Bitmap b) {
		return b == null ? "no bitmap" : b.getWidth() + "x" + b.getHeight();
	}

	/** An app's own cached entity. */
	static class Fav implements IMemoryDB {
		final String id;
		Fav(String id) { this.id = id; }
		/**
		 * The type and id returned here pair with the class and id arguments that
		 * MemoryDBManager.get and del take below.
		 */
		public Class<? extends IMemoryDB> getDBType() { return Fav.class; }
		public String getDBId() { return id; }
		public String toString() { return id; }
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set up before anything else, because every later part goes through the manager and the
		// server.
		RequestManager.init(app);
		TestSupport.startServer();

		// traffic reminder
		TrafficRemindRequParam trip = new TrafficRemindRequParam();
		trip.setStartLon(116.3215);
		trip.setStartLat(39.9071);
		trip.setStartAddr("公主坟");
		trip.setEndLon(116.4610);
		trip.setEndLat(39.9085);
		trip.setEndAddr("国贸");
		// A one-slot array lets the anonymous listener hand a result to the test thread: a
		// TrafficInfo on success, or the error enum on failure.
		final Object[] reply = new Object[1];
		TrafficRemindListener listener = new TrafficRemindListener() {
			public void onResponse(TrafficRemindResult result) { reply[0] = result.getTrafficInfo(); }
			public void onError(Enum<ErrorResult> error) { reply[0] = error; }
		};
		TrafficRemind remind = new TrafficRemind();
		remind.getTrafficRemindInfo(app, trip, listener);
		// Blocks until either callback has fired.
		TestSupport.await(() -> reply[0] != null);
		// The cast expects the first trip to succeed; an error enum here would throw
		// ClassCastException.
		TrafficInfo info = (TrafficInfo) reply[0];
		print("TrafficRemind", info.getRoadInfo() + " " + info.getDistanceInfo() + " " + info.getTimeInfo() + " "
				+ info.getSaveTimeSuggest() + ", bar " + size(info.getTmcBitmap()));
		// Clearing the slot makes the next wait stop on the new reply, not on the old one.
		reply[0] = null;
		trip.setEndLon(113.30); // Guangzhou: no road there
		trip.setEndLat(23.13);
		remind.getTrafficRemindInfo(app, trip, listener);
		TestSupport.await(() -> reply[0] != null);
		// Printed as is, since the reply may be an ErrorResult rather than a TrafficInfo.
		print("TrafficRemind to Guangzhou", reply[0]);

		// navigation engine
		AutoNaviEngine engine = AutoNaviEngine.getInstance();
		// The engine is initialised before any route data is pushed to it.
		engine.initNaviEngine(app);
		RouteCarResultData route = new RouteCarResultData();
		// Base64.decode throws IOException for bad input. The result of parseTBTData is not
		// checked, so bad navidata shows up as a null path on the next line.
		route.parseTBTData(app, Base64.decode(info.getNavidata()));
		// The focus route's length is passed to the engine here and later to createTmcBar.
		int length = route.getFocusNavigationPath().mPathlength;
		engine.isOpenTmc(true);
		// The 1 matches RouteCarResultData.getNaviFlags, which always returns 1. The data and the
		// focus index come from the parse above.
		TmcBarItem[] items = engine.pushRouteDataToTbtForTmc(2, 1, route.getBackUpTbtData(), route.getFocusRouteIndex(), length);
		StringBuilder states = new StringBuilder();
		// Each bar item is printed as status/length.
		for (TmcBarItem item : items) {
			states.append(item.m_Status).append('/').append(item.m_Length).append(' ');
		}
		print("AutoNaviEngine", "init " + engine.isInitTbtEngineSuccess() + ", " + items.length + " bar items (status/m): " + states);

		// traffic bars
		print("TrafficRemind bars", "unknown " + size(remind.getUnknowTmcBar(app)) + ", from the engine " + size(remind.createTmcBar(items, length)));
		// Rebuilds a reminder JSON from the TrafficInfo fields so that TrafficReminder.parser can
		// be shown on the same data; viaroads is wrapped in a JSONArray.
		TrafficReminder reminder = TrafficReminder.parser(new JSONObject().put("length", info.getLength())
				.put("traveltime", info.getTraveltime()).put("trafficlightnum", info.getTrafficlightnum())
				.put("viaroads", new JSONArray(info.getViaroads())).put("navidata", info.getNavidata()));
		print("TrafficReminder.parser", reminder.getLength() + " m, " + reminder.getTravelTime() + " min, "
				+ reminder.getTrafficLightNum() + " lights, " + reminder.getViaRoads() + ", bar " + size(reminder.getReminderImg()));

		// projection
		android.graphics.Point px = VirtualEarthProjection.LatLongToPixels(39.9042, 116.4074, 10);
		GeoPoint tile = VirtualEarthProjection.PixelsToTile(px.x, px.y);
		String key = VirtualEarthProjection.TileToQuadKey(tile.x, tile.y, 10);
		// Printed beside the tile so the round trip can be compared.
		android.graphics.Point back = VirtualEarthProjection.QuadKeyToTile(key);
		android.graphics.Point up = VirtualEarthProjection.PixelsToPixels(px.x, px.y, 10, 11);
		print("VirtualEarthProjection", "pixels " + px.x + "," + px.y + " level 11 " + up.x + "," + up.y + " tile " + tile.x + ","
				+ tile.y + " quadkey " + key + " back " + back.x + "," + back.y);

		// requests
		List<POI> found = run(new ReqKeywordSearch("加油站", "010")).getSearchResult().getPOIList();
		print("ReqKeywordSearch 加油站 in 010", found.size() + " found, first " + found.get(0).getName());
		List<POI> around = run(new ReqAroundSearch(116.3975, 39.9078, null, null)).getSearchResult().getPOIList();
		print("ReqAroundSearch", around.size() + " places, nearest " + around.get(0).getName() + " " + around.get(0).getDistance() + " m");
		// One request per constructor, each read back the same way.
		ReqPoiInputSearch[] tips = { new ReqPoiInputSearch("加油站", "110108"), new ReqPoiInputSearch("加油站", "110108", false),
				new ReqPoiInputSearch("全聚德"), new ReqPoiInputSearch("加油站", 113.33, 23.128) };
		List<String> firsts = new ArrayList<String>();
		for (ReqPoiInputSearch t : tips) {
			firsts.add(run(t).getTips().size() + " tips, first " + t.getTips().get(0).getName());
		}
		print("ReqPoiInputSearch (4 constructors)", firsts);
		print("ReqReverseGeoCode", run(new ReqReverseGeoCode(116.46, 39.909)).getReverseGeo().getDesc());
		// Runs from a named point near the reminder's start to GUOMAO.
		ReqTrafficMessage msg = run(new ReqTrafficMessage(new Point(116.3215, 39.9071, "公主坟"), GUOMAO));
		print("ReqTrafficMessage", msg.getMessageTitle() + " / " + msg.getMessage());
		print("ReqETALineInfo", run(new ReqETALineInfo(DEMO, XIDAN, GUOMAO, null)).getETAInfo().getDesc());
		// get(0) takes the first route returned.
		Route ets = run(new ReqETSLineInfo(DEMO, Route.CALC_TYPE_SPEED_PRIORITY, new Date(), Arrays.asList(XIDAN), null, GUOMAO))
				.getETSInfo().getRouteList().get(0);
		print("ReqETSLineInfo", ets.getRouteLength() + " m, " + ets.getRouteTime() + " (route type " + ets.getRouteType() + ")");
		print("ReqHotword", run(new ReqHotword("demo_key", 116.3975, 39.9078)).getHotwordList());
		// Looks up the scene at one point; the printed line also shows the distance to home.
		ReqLocScene scene = run(new ReqLocScene("demo_key", 116.315, 39.946));
		print("ReqLocScene", scene.getLocScene() + " " + ReqLocScene.getResultDesc(scene.getLocScene()) + ", home " + scene.getHome().getDistance() + " m away");
		ReqTibCityList cities = run(new ReqTibCityList());
		print("ReqTibCityList", cities.getCities() + " version " + cities.getVersion());
		print("ReqTibConfig", run(new ReqTibConfig(ReqTibConfig.DATA_TYPE_DETAIL, "110000")).getConfigInfoList().size() + " points");
		print("ReqTibStatus", run(new ReqTibStatus(DEMO, "1001", "110000")).getStatusDescription());
		// The vector bytes are kept for CTPPShowView further down.
		ReqTibVector vector = run(new ReqTibVector(DEMO, 1001, "110000"));
		print("ReqTibVector", vector.getResponseData().length + " bytes, panel " + size(vector.getBitmap()));
		print("ReqRouteConditionCityList", run(new ReqRouteConditionCityList()).getCities());

		// road-condition radar
		final LinkedBlockingQueue<String> radarEvents = new LinkedBlockingQueue<String>();
		RoadCondition radar = new RoadCondition((type, data) -> radarEvents.add(type + " " + data));
		boolean inited = radar.init("example");
		radar.setGPSInfo(116.3970, 39.9075, 40, 90, 2024, 3, 1, 8, 30, 0);
		radar.requestFrontMessageByManual();
		// poll returns null after 20 seconds without an event, so a silent radar prints null
		// instead of hanging the test.
		String front = radarEvents.poll(20, TimeUnit.SECONDS);
		radar.requestAroundMessageByManual(121.455, 31.2255);
		print("RoadCondition", "init " + inited + "; " + front + "; " + radarEvents.poll(20, TimeUnit.SECONDS));
		// destory is called only after both polls, so both could still receive their events.
		radar.destory();

		// in-memory cache
		final List<String> changes = new ArrayList<String>();
		MemoryDBManager db = MemoryDBManager.instance();
		db.addListener((op, data, type) -> changes.add(op + " " + data));
		Fav home = new Fav("home");
		db.add(home);
		db.add(new Fav("work"));
		db.update(home);
		db.del(home);
		// Read between the deletes, so home is already gone and work is still there.
		String got = db.get(Fav.class, "WORK") + ", " + db.getDataList(Fav.class).size() + " left";
		db.del(Fav.class, "work");
		db.add(home);
		db.delDataType(Fav.class);
		db.clear();
		// Changes may be reported later, so the list is printed only after seven notifications
		// have arrived.
		TestSupport.await(() -> changes.size() == 7);
		print("MemoryDBManager", "get " + got + "; listener heard " + changes);

		// panel drawing on its own
		CTPPShowView view = new CTPPShowView();
		view.SetBgColor(0xFF202020);
		// Reuses the bytes fetched by ReqTibVector above.
		Bitmap panel = view.ShowPanle(vector.getResponseData());
		// getPixel(0, 599) needs the panel to be at least 600 pixels high; the corner pixel shows
		// the background set just above.
		print("CTPPShowView", size(panel) + ", corner 0x" + Integer.toHexString(panel.getPixel(0, 599)));
		view.SetBgColor(0xFF041831);

		// request plumbing: callbacks, cancel by tag, a transport chosen by the app's own request
		TestSupport.Result cancelled = new TestSupport.Result();
		// Started under the tag "example" and cancelled at once, so its outcome shows what a
		// cancelled request reports.
		new ReqKeywordSearch("加油站", "021").doRequest(cancelled, "example", true);
		RequestManager.CancelRequest("example");
		// The instance initializer sets the transport while the anonymous subclass is being built,
		// before run starts the request.
		ReqTibConfig raw = new ReqTibConfig(ReqTibConfig.DATA_TYPE_NORMAL, "310000") {
			{
				setNetAbility(new RawRequest());
			}
		};
		// cancelled is printed last, so its callbacks have had the rest of the test to arrive.
		print("BaseRequest", "RawRequest config " + run(raw).getConfigInfoList().size() + " points; cancelled request: started "
				+ cancelled.started + ", outcome " + cancelled.outcome);
	}
}
