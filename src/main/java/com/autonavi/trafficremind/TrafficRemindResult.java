/*
 * Holds the return code and traffic info that Gson fills from the reply; only code and info have
 * getters.
 */
package com.autonavi.trafficremind;

/**
 * 路况提示请求的回复（Gson 按字段名映射）
 */
public class TrafficRemindResult {

	// 返回码，1 为成功，其余见 ErrorUtil
	private int code;
	// 返回码的说明
	private String message;
	// 路况提示内容
	private TrafficInfo trafficinfo;

	public int getCode() {
		return code;
	}

	public TrafficInfo getTrafficInfo() {
		return trafficinfo;
	}
}
