package com.autonavi.trafficradar;

/**
 * Java face of a native engine: every method except the constructor is native. init returns false
 * on failure. The request methods return 0 on success, 1 when called too soon after the previous
 * request, and -1 otherwise, so 1 is not a hard failure. The time codes differ between methods:
 * requestTrafficRadar and playTrafficRadarAround use 1 and 11–26, while playTrafficRadarManual
 * uses 0–9. playWholeRouteTraffic packs time and compression into one hex code. The routeID given
 * there must be reused for playback.
 */
public class TrafficRadar {
	
	public TrafficRadar()
	{
		
	}
	
	/**
	 * 初始化函数
	 * @param frame 被传入的IFrameForTrafficRadar接口类在添加到地图后，调用IFrameForTrafficRadar内方法
	 * @param AppKey 验证码
	 * @param clientId 客户端id 车务通和导航同一传入0
	 * @param path sdcard上存放upbins和cfgbins文件的全路径(尾数以'/'为结束符)
	 * @return 初始化成功返回true, 失败返回false
	 */
	public native boolean init(IFrameForTrafficRadar frame, String AppKey, String clientId, String path);

	/**
	 * 释放引擎占用的资源
	 */
	public native void destroy();
	
	/**
	 * 接受请求的数据
	 * @param id 注入进来的数据的ID（该数据是由调用netRequestHttp携带的ID来标示）
	 * @param data 注入进来的数据
	 * @param datalen 注入进来的数据的长度
	 * @return 是否释放该网络连接 0表示释放 1表示未释放
	 */
	public native int receiveNetData(int id, byte[] data, int datalen);
	
	/**
	 * 设置网络连接状态
	 * @param id 注入进来的数据的ID（该数据是由调用netRequestHttp携带的ID来标示）
	 * @param state: 0表示成功 其他表示失败
	 */
	public native void setNetRequestState(int id, int state);
	
	/**
	 * 设定GPS相关数据
	 * @param status gps状态 1:起来 0:未起
	 * @param lon 经度
	 * @param lat 纬度
	 * @param speed 速度（单位为:km/h）
	 * @param angle gps采集到的角度
	 * @param curyear 日期
	 * @param curmonth 日期
	 * @param curday 日期
	 * @param curhour 日期
	 * @param curmin 日期
	 * @param cursec 日期
	 * @return 无
	 */
	public native void setGPSInfor(int status, double lon, double lat, double speed, double angle, int curyear, int curmonth, int curday, int curhour, int curmin, int cursec);
	
	/**
	 * 请求的路况
	 * @param requestType 请求参数名：时间：1：实时 11：10分钟前 12：20分钟前 13：30分钟前  21：1小时前 22：2小时前 23：3小时前 24：4小时前 25：5小时前 26：6小时前
	 * @param downInfor 下载区域: 依次是左下角的x和y，右上角的x和y
	 * @return 成功返回0, 当前不能请求(通常是请求频率太快)返回1，其他返回-1
	 */
	public native int requestTrafficRadar(int requestType, double[] downInfor);
	
	/**
	 * 请求路况文件 20公里内数据
	 * @param requestType 请求参数名：时间：1：实时 11：10分钟前 12：20分钟前 13：30分钟前  21：1小时前 22：2小时前 23：3小时前 24：4小时前 25：5小时前 26：6小时前
	 * @param iLon 中心点经度  E5格式
	 * @param iLat 中心点纬度
	 * @param iRange 范围 单位是：米
	 * @return 成功返回0, 当前不能请求(通常是请求频率太快)返回1，其他返回-1
	 */
	public native int playTrafficRadarAround(int requestType, double iLon, double iLat, int iRange);
	
	/**
	 * 请求路况播报文件 10公里内数据
	 * @param requestType 请求参数名：时间：0：实时 1：10分钟前 2：20分钟前 3：30分钟前  4：1小时前 5：2小时前 6：3小时前 7：4小时前 8：5小时前 9：6小时前
	 * @param infor 下载区域:依次是左下角的x和y，右上角的x和y
	 * @return 成功返回0, 当前不能请求(通常是请求频率太快)返回1，其他返回-1
	 */
	public native int playTrafficRadarManual(int requestType, double[] infor);
	
	/**
	 * 请求线路路况信息
	 * @param tmcType 0x10：实时下载、请求全程一次请求、不压缩、并下载播报路况文件（15范围内数据）
	 * 				  0x11：实时下载、请求全程一次请求、压缩、不下载播报路况文件
	 * 				  0x20：10分钟前下载、请求全程一次请求、不压缩、并下载播报路况文件（15范围内数据）
				      0x21：10分钟前下载、请求全程一次请求、压缩、不下载播报路况文件
					  0x30：20分钟前下载、请求全程一次请求、不压缩、并下载播报路况文件（15范围内数据）
					  0x31：20分钟前下载、请求全程一次请求、压缩、不下载播报路况文件	
					  0x40：30分钟前下载、请求全程一次请求、不压缩、并下载播报路况文件（15范围内数据）
					  0x41：30分钟前下载、请求全程一次请求、压缩、不下载播报路况文件	
					  0x50：1小时前下载、请求全程一次请求、不压缩、并下载播报路况文件（15范围内数据）
					  0x51：1小时前下载、请求全程一次请求、压缩、不下载播报路况文件
					  0x60：2小时前下载、请求全程一次请求、不压缩、并下载播报路况文件（15范围内数据）
					  0x61: 2小时前下载、请求全程一次请求、压缩、不下载播报路况文件
	 *                0x70：3小时前下载、请求全程一次请求、不压缩、并下载播报路况文件（15范围内数据）
	 *                0x71：3小时前下载、请求全程一次请求、压缩、不下载播报路况文件
	 * @param routeID 线路ID，一条线路请求完毕后，调用路况回放时，必须用这个线路ID
	 * @param packID 线路包ID
	 * @param LineDt 线路点数据
	 * @return 成功返回0, 当前不能请求(通常是请求频率太快)返回1，其他返回-1
	 */
	public native int playWholeRouteTraffic(int tmcType, int routeID, int packID, short[] LineDt);
	
	/**
	 * 打开交通声音播报
	 */
	public native void openTrafficRadio();
	
	/**
	 * 关闭交通声音播报
	 */
	public native void closeTrafficRadio();
	
	/**
	 * 设置暂禁的延时
	 * @param iFreq 延时的时间,单位：分钟（0~20分钟）
	 */
	public native void setRequestFreq(int iFreq);
	
	/**
	 * 是否将数据解到SD中去
	 * @param bval true 解 false 不解
	 */
	public native void setIsExtract(boolean bval);
	
	/**
	 * 设置日志的输出路径
	 * @param name 日志全路径，NULL则不输出日志
	 */
	public native void setLogPath(String name);
	
	
	/**
	 * 获得引擎的版本信息
	 * @return 版本信息
	 */
	public native String getVersion();
}
