package com.autonavi.tbt;

import com.autonavi.common.model.GeoPoint;

/**
 * 引导数据项
 * 
 */
public class NaviGuideItem
{
	/**
	 * 路名/电子眼提示
	 */
	public String m_Name;
	/**
	 * 图标类型
	 */
	public int    m_Icon;
	/**
	 * 当前路口经度
	 */
	public double m_Longitude;
	/**
	 * 当前路口纬度
	 */
	public double m_Latitude;
	/**
	 * 到此方向路过的路口数
	 */
	public int    m_Length;
	/**
	 * 当前路口经纬度
	 */
	public GeoPoint geopoint;
	/**
	 * 预计用时
	 */
	public int m_UseTime;

}
