/*
 * Holds one travel-time result for a route: the server's status fields, the suggestion minutes,
 * the travel time and length, the base64 route data and the names of the roads passed, plus a
 * traffic bar bitmap that is filled in after the reply arrives. TrafficRemind reads navidata from
 * it to build the bar, then stores the bitmap back through setTmcBitmap before handing the object
 * to the listener. The text helpers turn the raw numbers into display strings and return null when
 * there is nothing to show.
 */
package com.autonavi.trafficremind;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.autonavi.trafficremind.util.TimeAndDistanceUtil;

import java.io.Serializable;
import java.util.List;

public class TrafficInfo implements Serializable{

	private static final long serialVersionUID = 2739583710048299372L;
	//是否成功
	private boolean result;
	//建议出发时间晚xx分钟，预计能为您节省ss分钟通行时长
	private int savingminutes;
	//返回码0表示成功1表示失败
	private int code;
	//建议xx分钟之后出发，少在路上堵ss分钟
	private int waitminutes;
	//行驶途中的红绿灯个数
	private int trafficlightnum;
	//行时长已减少xx分钟，路途更畅通
	private boolean hassuggestion;
	//车行预计时间xx分钟
	private int traveltime;
	//车行距离xx米/公里
	private int length;
	//路况数据（base64位字符串）
	private String navidata;
	//经过道路的名称列表
	private List<String> viaroads;
	//路况光柱
	private transient Bitmap tmcBitmap;
	
	/**
	 * The bitmap field is transient, so it is not written when the object is serialized, and a
	 * deserialized copy returns null here until setTmcBitmap is called again.
	 */
	public Bitmap getTmcBitmap() {
		return tmcBitmap;
	}
	public void setTmcBitmap(Bitmap tmcBitmap) {
		this.tmcBitmap = tmcBitmap;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public int getSavingminutes() {
		return savingminutes;
	}
	public void setSavingminutes(int savingminutes) {
		this.savingminutes = savingminutes;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getWaitminutes() {
		return waitminutes;
	}
	public void setWaitminutes(int waitminutes) {
		this.waitminutes = waitminutes;
	}
	public int getTrafficlightnum() {
		return trafficlightnum;
	}
	public void setTrafficlightnum(int trafficlightnum) {
		this.trafficlightnum = trafficlightnum;
	}
	public boolean isHassuggestion() {
		return hassuggestion;
	}
	public void setHassuggestion(boolean hassuggestion) {
		this.hassuggestion = hassuggestion;
	}
	public int getTraveltime() {
		return traveltime;
	}
	public void setTraveltime(int traveltime) {
		this.traveltime = traveltime;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public String getNavidata() {
		return navidata;
	}
	public void setNavidata(String navidata) {
		this.navidata = navidata;
	}
	public List<String> getViaroads() {
		return viaroads;
	}
	public void setViaroads(List<String> viaroads) {
		this.viaroads = viaroads;
	}
	
	/**
	 * Text is given only when both values are above zero; for example, wait 10 and saving 5 give
	 * "建议10分钟后出发，少在路上堵5分钟", while a zero in either gives null.
	 */
	public String getSaveTimeSuggest(){
		if(getWaitminutes() > 0 && getSavingminutes() > 0){
            return "建议" + getWaitminutes() + "分钟后出发，少在路上堵" + getSavingminutes() + "分钟";
		}
		return null;
	}
	
	/**
	 * Returns null for a null or empty list. Otherwise it joins the names with "、" behind "途经:".
	 * For example, [A, B] gives "途经:A、B".
	 */
	public String getRoadInfo(){
		if(getViaroads() == null || getViaroads().isEmpty()){
			return null;
		}
		String roadlist = null;
		int size = getViaroads().size();
		for(int i = 0; i< size; i++){
			if(i == 0){
				roadlist = getViaroads().get(0);
			} else {
				roadlist = roadlist+ "、" + getViaroads().get(i);
			}
		}
		return "途经:" + roadlist;
	}
	
	public String getTimeInfo(){
		// traveltime is held in minutes and is multiplied by 60 before it goes to getTimeStr, so
		// 25 becomes 1500; a null or empty string from the helper becomes null.
		String result = TimeAndDistanceUtil.getTimeStr(getTraveltime()*60);
		if(!TextUtils.isEmpty(result))
			return result;
		return null;
	}
	
	public String getDistanceInfo(){
		// The raw length is passed unchanged to getDistanceStr; a null or empty result becomes
		// null.
		String result = TimeAndDistanceUtil.getDistanceStr(getLength());
		if(!TextUtils.isEmpty(result))
			return result;
		return null;
	}
	
	/**
	 * Prints the formatted time and distance strings instead of the raw traveltime and length, and
	 * leaves out the bitmap.
	 */
	@Override
	public String toString() {
		return "TrafficInfo [result=" + result + ", savingminutes="
				+ savingminutes + ", code=" + code + ", waitminutes="
				+ waitminutes + ", trafficlightnum=" + trafficlightnum
				+ ", hassuggestion=" + hassuggestion + ", traveltime="
				+ getTimeInfo() + ", length=" + getDistanceInfo() + ", navidata="
				+ navidata + ", viaroads=" + viaroads + "]";
	}
}
