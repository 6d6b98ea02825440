package com.autonavi.trafficradar;

//描述：TrafficRadar设计用到的UI回调函数或其它函数
public interface IFrameForTrafficRadar
{
	/**
	 * 发送一个网络请求到服务器
	 * 
	 * @param iclientType 客户端使用方的类型：0表示车务通，1表示手机导航
	 * @param id 该次请求的唯一ID值
	 * @param iServerType 服务器类型：0表示车务通，1表示手机商店 2表示肯威导航服务器 3 汽车导航服务器
	 * @param httpurl 请求的url
	 * @param method 请求的方式  POST或GET
	 * @param postData POST方式时，所需要发送的数据  GET方式时为null
	 * @param type 数据类型  gzip方式/压缩方式/快快传/普通
	 * @return 无
	 */
	public void netRequestHttp(int iclientType, int id, int iServerType, String httpurl, final String method, final byte[] postData, int type);
	/**
	 * The engine calls these methods on the frame passed to TrafficRadar.init. The id given to
	 * netRequestHttp must be handed back through receiveNetData and setNetRequestState.
	 */
	public void playNaviSound(String string);
	public void showTrafficPanel(String string);
	public void hideTrafficPanel();
	public void requestTrafficInfor();
	public void notifyTrafficRequestState(int requestID, int code);
}
