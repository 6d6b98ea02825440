// Stand-in for the maker's navigation engine (TBT): the callback frame the engine calls; only the methods FrameForTBT implements.
package com.autonavi.tbt;

public interface IFrameForTBT {

	void requestHttp(int ModuleID, int ConnectID, int aosType, String Url, String PostData, byte[] aosData, int aosLength);

	void updateNaviInfo(DGNaviInfo dgNaviInfo);

	void showCross(int exitNum, byte[] pBackImage, byte[] pForeImage, int iWidth, int iHeight);

	void hideCross();

	void showLaneInfo(byte[] pBackImage, byte[] pForeImage);

	void hideLaneInfo();

	void playNaviSound(int sndID, String pszText);

	void endEmulatorNavi();

	void arriveWay(int iWayIndex);

	int matchRouteChanged(int iRouteID);

	void offRoute(int iResult);

	void rerouteForTMC(int id, int movetogo, int grid);

	void routeDestroy();

	void carLocationChange(CarLocation cl);

	void setRouteRequestState(int state);

	void tmcUpdate(int iSum, int iFail, int iTotal);

	void showTrafficPanel(byte[] pBackImage);

	void hideTrafficPanel();

	int getPlayState();

	void lockScreenNaviTips(String ttsText, int turnIcon, int leftLength);

	void notifyMessage(int type, int param1, int param2, String sample);

	void updateTrafficFacility(TrafficFacilityInfo ttf);

	void updateServiceFacility(ServiceFacilityInfo[] af);
}
