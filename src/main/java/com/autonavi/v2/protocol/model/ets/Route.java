/*
 * Describes one fastest-arrival route by its calculation type, time and length, as read from JSON
 * by parser. The CALC_TYPE constants list the accepted types, and isCalcTypeValid checks a value
 * against them. parser itself stores routetype without that check.
 */
package com.autonavi.v2.protocol.model.ets;

import org.json.JSONObject;

/**
 * 最快到达路线模型, 一条最快到家、公司的路线信息封装
 */
public class Route {
	// 路线类型, 取值见CALC_TYPE_*
	/** 速度优先 */
	public static final int CALC_TYPE_SPEED_PRIORITY = 0;
	/** 费用优先 */
	public static final int CALC_TYPE_COST_PRIORITY = 1;
	/** 距离优先 */
	public static final int CALC_TYPE_DISTANCE_PRIORITY = 2;
	/** 不走高速 */
	public static final int CALC_TYPE_AVOID_BRT_AND_HIGHWAY = 5;
	/** 躲避拥堵 */
	public static final int CALC_TYPE_AVOID_TRAFFIC_JAM = 4;
	
	private int mRouteType;				// 路线类型
	private double mRouteTime;			// 路线耗时
	private double mRouteLength;		// 路线长度

	/**
	 * parser overwrites this default, so it matters only for an instance built directly with the
	 * constructor.
	 */
	public Route() {
		mRouteType = Route.CALC_TYPE_SPEED_PRIORITY;
	}
	
	/**
	 * Accepts exactly 0, 1, 2, 4 and 5; for example, 3 or -1 returns false.
	 */
	public static boolean isCalcTypeValid(int calcType) {
		if (calcType == Route.CALC_TYPE_SPEED_PRIORITY
				|| calcType == Route.CALC_TYPE_COST_PRIORITY
				|| calcType == Route.CALC_TYPE_DISTANCE_PRIORITY
				|| calcType == Route.CALC_TYPE_AVOID_BRT_AND_HIGHWAY
				|| calcType == Route.CALC_TYPE_AVOID_TRAFFIC_JAM) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getRouteType() {
		return mRouteType;
	}
	
	private void setRouteType(int routeType) {
		mRouteType = routeType;
	}

	public double getRouteTime() {
		return mRouteTime;
	}
	
	private void setRouteTime(double routeTime) {
		mRouteTime = routeTime;
	}

	public double getRouteLength() {
		return mRouteLength;
	}
	
	private void setRouteLength(double routeLength) {
		mRouteLength = routeLength;
	}

	public static Route parser(JSONObject jData) {
		Route result = new Route();
		// A missing routetype reads as 0, the speed-priority type. Missing routetime or routelen
		// read as NaN through optDouble.
		result.setRouteType(jData.optInt("routetype"));
		result.setRouteTime(jData.optDouble("routetime"));
		result.setRouteLength(jData.optDouble("routelen"));
		return result;
	}
	
	/**
	 * 将对象的绝大部分数据封装成为String，便于输出log。
	 * @return 封装对象的String对象。
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[ Route ");
		
		result.append(" route type: " + getRouteType());
		result.append(" route time: " + getRouteTime());
		result.append(" route length: " + getRouteLength());
		
		result.append(" ]");
		return result.toString();
	}
}
