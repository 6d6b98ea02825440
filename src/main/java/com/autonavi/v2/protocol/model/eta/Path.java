/*
 * Holds one driving route parsed from JSON: travel time in seconds, length, traffic light count, a
 * status text and, optionally, its coordinates. parser fills every scalar field first and reads
 * coordinates only when the full-path flag is set. A summary-only parse therefore leaves the
 * coordinate list empty, and toString then omits the list.
 */
package com.autonavi.v2.protocol.model.eta;

import com.autonavi.v2.protocol.model.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 路线模型<br>
 * 包括坐标、耗时、长度、红绿灯个数及路况描述
 */
public class Path {
	private double mTravelTime;				//路径2点间通行时间(单位: s)
	private double mLength;					//所选路径长度
	private int mTrafficLightNum;			//所选路径红绿灯个数
	private String mStatusDesc;				//路况描述
	private List<Coordinate> mCoors = new ArrayList<Coordinate>();
	
	public double getTravelTime() {
		return mTravelTime;
	}
	
	private void setTravelTime(double travelTime) {
		mTravelTime = travelTime;
	}

	public double getLength() {
		return mLength;
	}
	
	private void setLength(double dLength) {
		mLength = dLength;
	}
	
	public int getTrafficLightNum() {
		return mTrafficLightNum;
	}

	private void setTrafficLightNum(int trafficLightNum) {
		mTrafficLightNum = trafficLightNum;
	}

	public String getStatusDesc() {
		return mStatusDesc;
	}

	private void setStatusDesc(String statusDesc) {
		mStatusDesc = statusDesc;
	}
	
	public List<Coordinate> getCoordinateList() {
		return mCoors;
	}
	
	private void addCoor(Coordinate coor) {
		mCoors.add(coor);
	}
	
	/**
	 * JSON数据解析
	 * @param jData		待解析数据
	 * @param isParserFullPath 是否解析完整路径（含坐标列表）
	 */
	public static Path parser(JSONObject jData, boolean isParserFullPath) {
		// jData must be non-null; ETAInfo.parser checks that the first paths element is an object
		// before calling.
		Path result = new Path();
		
		// Missing keys fall back to the org.json opt defaults: NaN for the two doubles, 0 for the
		// light count and an empty string for the status text.
		result.setLength(jData.optDouble("length"));
		result.setStatusDesc(jData.optString("statusDesc"));
		result.setTrafficLightNum(jData.optInt("trafficLightNum"));
		result.setTravelTime(jData.optDouble("travelTime"));

		if (isParserFullPath) {
			// "coors" 可能是单个对象, 也可能是数组
			if (jData.optJSONObject("coors") != null) {
				result.addCoor(Coordinate.parser(jData.optJSONObject("coors")));
			}
			
			if (jData.optJSONArray("coors") != null) {	
				JSONArray coorArray = jData.optJSONArray("coors");
				int length = coorArray.length();
				for (int i = 0; i < length; ++i) {
					result.addCoor(Coordinate.parser(coorArray.optJSONObject(i)));
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 将对象的绝大部分数据封装成为String，便于输出log。
	 * @return 封装对象的String对象。
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[ Path ");
		result.append(" travel time: " + getTravelTime() + " second");
		result.append(" length: " + getLength());
		result.append(" traffic light number: " + getTrafficLightNum());
		result.append(" status description: " + getStatusDesc());
		if (getCoordinateList().size() > 0) {
			result.append(" coordinate list: " + getCoordinateList());
		}
		result.append(" ]");
		return result.toString();
	}
	
}
