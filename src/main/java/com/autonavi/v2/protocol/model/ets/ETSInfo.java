/*
 * Collects the routes of a fastest-arrival response by parsing each element of the route array
 * with Route.parser, in array order.
 */
package com.autonavi.v2.protocol.model.ets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最快到达模型, 封装最快到家、公司的路线列表
 */
public class ETSInfo {	
	private List<Route> routes = new ArrayList<Route>();
	
	public List<Route> getRouteList() {
		return routes;
	}
	
	private void addRoute(Route route) {
		routes.add(route);
	}
	
	/**
	 * jResult must be non-null; a missing route array gives an empty list.
	 */
	public static ETSInfo parser(JSONObject jResult) {
		ETSInfo result = new ETSInfo();
		JSONArray jRoutes = jResult.optJSONArray("route");
		try {
			if (jRoutes != null) {
				int length = jRoutes.length();
				for (int i = 0; i < length; ++i) {
					// getJSONObject throws when an element is not an object, and the catch below
					// then ends the loop. For [obj, 5, obj], only the first route is kept.
					Route route = Route.parser(jRoutes.getJSONObject(i));
					result.addRoute(route);
				}
			}
		} catch (JSONException e) {
		}
		return result;
	}
	
	/**
	 * 将对象的绝大部分数据封装成为String，便于输出log。
	 * @return 封装对象的String对象。
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[ ETSInfo ");
		result.append(" route list: " + getRouteList());
		result.append(" ]");
		return result.toString();
	}
}
