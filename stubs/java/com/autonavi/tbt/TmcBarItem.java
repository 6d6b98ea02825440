// Stand-in for the maker's navigation engine (TBT): one piece of the traffic bar.
package com.autonavi.tbt;

public class TmcBarItem {

	// 路况：0 未知，1 畅通，2 缓行，3 拥堵
	public int m_Status;
	// 长度（米）
	public int m_Length;
}
