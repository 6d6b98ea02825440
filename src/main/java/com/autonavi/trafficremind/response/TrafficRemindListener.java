package com.autonavi.trafficremind.response;

import com.autonavi.common.util.ErrorResult;
import com.autonavi.trafficremind.TrafficRemindResult;

/**
 * 路况提示请求回调
 */
public interface TrafficRemindListener {

	/**
	 * 请求成功，result 的 TrafficInfo 已带路况光柱
	 */
	void onResponse(TrafficRemindResult result);

	/**
	 * 请求失败：服务器错误码对应的 ErrorResult，网络失败为 ErrorResult.NET_ERROR
	 */
	void onError(Enum<ErrorResult> error);
}
