/*
 * Carries the start and end coordinates and addresses of one travel-time query. TrafficRemind
 * reads them through the start/end getters and URL-encodes each into the query string, along with
 * the class-wide devicetype.
 */
package com.autonavi.trafficremind;

import java.io.Serializable;

/**
 * 汽车路况提醒请求参数封装类
 *
 */
public class TrafficRemindRequParam implements Serializable{
	
	private static final long serialVersionUID = 7321746278426743628L;
	//起点经度
	private double blon;
	//起点纬度
	private double blat;
	//终点经度
	private double elon;
	//终点纬度
	private double elat;
	//起点地址
	private String baddr;
	//终点地址
	private String eaddr;
	//终端类型，用户可自设置
	public static int devicetype = 1;
	
	public double getStartLon() {
		return blon;
	}
	public void setStartLon(double blon) {
		this.blon = blon;
	}
	public double getStartLat() {
		return blat;
	}
	public void setStartLat(double blat) {
		this.blat = blat;
	}
	public double getEndLon() {
		return elon;
	}
	public void setEndLon(double elon) {
		this.elon = elon;
	}
	public double getEndLat() {
		return elat;
	}
	public void setEndLat(double elat) {
		this.elat = elat;
	}
	public String getStartAddr() {
		return baddr;
	}
	public void setStartAddr(String baddr) {
		this.baddr = baddr;
	}
	public String getEndAddr() {
		return eaddr;
	}
	public void setEndAddr(String eaddr) {
		this.eaddr = eaddr;
	}
	/**
	 * The output includes the static devicetype, which every instance shares and which
	 * serialization does not store.
	 */
	@Override
	public String toString() {
		return "TrafficRemindRequParam [blon=" + blon + ", blat=" + blat
				+ ", elon=" + elon + ", elat=" + elat + ", baddr=" + baddr
				+ ", eaddr=" + eaddr + ", devicetype=" + devicetype + "]";
	}
	
	
}
