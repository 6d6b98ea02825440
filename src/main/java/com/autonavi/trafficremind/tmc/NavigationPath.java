package com.autonavi.trafficremind.tmc;

/**
 * 一条导航路线
 */
public class NavigationPath {

	// 路线长度（米）
	public int mPathlength;
	// 路线上各分组的路况
	public LocationCodeResult location_code_result;
}
