package com.autonavi.trafficremind.tmc;

import android.content.Context;

/**
 * 驾车路线结果（由 navidata 解码）
 */
public interface ICarRouteResult {

	/**
	 * 解析路线数据（布局见 README 的 navidata 一节）
	 * @return 数据完整时为 true；否则为 false，结果保持为空
	 */
	boolean parseTBTData(Context context, byte[] data);

	/**
	 * @return 要显示的路线；未解析成功时为 null
	 */
	NavigationPath getFocusNavigationPath();

	/**
	 * @return 要显示的路线在路线 ID 数组中的下标
	 */
	int getFocusRouteIndex();

	/**
	 * @return 原始路线数据，用于推送给 TBT 引擎
	 */
	byte[] getBackUpTbtData();
}
