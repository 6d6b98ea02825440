/*
 * Receives callbacks from the TBT engine: AutoNaviEngine constructs it with itself and the TBT
 * instance, then hands it to TBT.init. The engine then calls these methods for HTTP requests,
 * guidance updates, junction and lane images, voice prompts, rerouting, TMC refreshes and facility
 * updates. Every callback body here is empty, and the two int-returning callbacks return 0. Its
 * only state is the two references set by the constructor.
 */
package com.autonavi.navi;

import com.autonavi.navi.tools.AutoNaviEngine;
import com.autonavi.tbt.CarLocation;
import com.autonavi.tbt.DGNaviInfo;
import com.autonavi.tbt.IFrameForTBT;
import com.autonavi.tbt.ServiceFacilityInfo;
import com.autonavi.tbt.TBT;
import com.autonavi.tbt.TrafficFacilityInfo;

/**
 * 前置机服务类，为TBT引擎提供数据回调
 */
public class FrameForTBT implements IFrameForTBT {

	/**
	 * Both references are set only by the constructor, and no method in this class reads them.
	 */
	public AutoNaviEngine autoNaviEngine = null;
	public TBT m_stTbt = null;

	public FrameForTBT(AutoNaviEngine autoNaviEngine, TBT tbt) {
		this.autoNaviEngine = autoNaviEngine;
		this.m_stTbt = tbt;
	}

	/**
	 * Receives the module and connection IDs, URL, post body and AOS payload of an engine request;
	 * the body does nothing with them.
	 */
	@Override
	public void requestHttp(int ModuleID, int ConnectID, int aosType,
			String Url, String PostData, byte[] aosData, int aosLength) {
		// 发起http请求
	}

	@Override
	public void updateNaviInfo(DGNaviInfo dgNaviInfo) {
		// 导航信息更新
	}

	@Override
	public void showCross(int exitNum, byte[] pBackImage, byte[] pForeImage,
			int iWidth, int iHeight) {
		//显示路口放大图
	}

	@Override
	public void hideCross() {
		//隐藏路口放大图
	}

	@Override
	public void showLaneInfo(byte[] pBackImage, byte[] pForeImage) {
		//显示车道信息
	}

	@Override
	public void hideLaneInfo() {
		//隐藏车道信息
	}

	@Override
	public void playNaviSound(int sndID, String pszText) {
		//语音播报
	}

	/**
	 * 模拟导航结束
	 */
	@Override
	public void endEmulatorNavi() {

	}

	@Override
	public void arriveWay(int iWayIndex) {
		// 到达途经点
	}

	/**
	 * Reports 0 to the engine for every route ID it is given.
	 */
	@Override
	public int matchRouteChanged(int iRouteID) {
		// 匹配的路线改变
		return 0;
	}

	@Override
	public void offRoute(int iResult) {
		//是否偏航
	}

	@Override
	public void rerouteForTMC(int id, int movetogo, int grid) {
		// 拥堵绕行
	}

	@Override
	public void routeDestroy() {
		
	}

	@Override
	public void carLocationChange(CarLocation cl) {
		
	}

	@Override
	public void setRouteRequestState(int state) {
		//路线请求状态
	}

	@Override
	public void tmcUpdate(int iSum, int iFail, int iTotal) {
		
	}

	@Override
	public void showTrafficPanel(byte[] pBackImage) {
		
	}

	@Override
	public void hideTrafficPanel() {
		
	}

	/**
	 * Reports play state 0 to the engine on every call.
	 */
	@Override
	public int getPlayState() {
		return 0;
	}

	@Override
	public void lockScreenNaviTips(String ttsText, int turnIcon, int leftLength) {
	}

	@Override
	public void notifyMessage(int type, int param1, int param2, String sample) {

	}

	@Override
	public void updateTrafficFacility(TrafficFacilityInfo ttf) {
		
	}

	@Override
	public void updateServiceFacility(ServiceFacilityInfo[] af) {
		
	}
		
}
