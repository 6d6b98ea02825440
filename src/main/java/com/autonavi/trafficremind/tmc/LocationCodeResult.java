/*
 * Maps group keys to the segment statuses of one route.
 */
package com.autonavi.trafficremind.tmc;

import java.util.HashMap;

/**
 * 一条路线的路况分组，键为 "0".."n-1"，按行驶顺序
 */
public class LocationCodeResult {

	public HashMap<String, SegLocationCodeStatus> res_hash = new HashMap<String, SegLocationCodeStatus>();
}
