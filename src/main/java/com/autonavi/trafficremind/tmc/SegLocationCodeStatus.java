package com.autonavi.trafficremind.tmc;

/**
 * 一个分组内各路段的路况，按存储顺序（从分组终点到起点），行驶顺序为下标由大到小
 */
public class SegLocationCodeStatus {

	// 路况：0 未知，1 畅通，2 缓行，3 拥堵
	public int[] m_State;
	// 路段长度（米）
	public int[] m_Length;
}
