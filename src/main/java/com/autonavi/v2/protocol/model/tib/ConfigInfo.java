/*
 * Holds one fixed point of the traffic board: an id, a point type, coordinates, a description and
 * three numeric measures (location code, distance, angle). ReqTibConfig creates one instance per
 * parsed item element and fills it through the setters. Any attribute the response omits or leaves
 * empty therefore keeps its default of null or 0. toString joins all eight fields into one line
 * for logging.
 */
package com.autonavi.v2.protocol.model.tib;

/**
 * 项目-交通牌
 * 标点实体类
 */
public class ConfigInfo{
	
	/**
	 * 定点类型：单向固定点
	 */
	public static final int TYPE_ONE_WAY = 0;
	/**
	 * 定点类型：双向固定点
	 */
	public static final int TYPE_TWO_WAY = 1;
	/**
	 * 定点类型：城市固定点
	 */
	public static final int TYPE_WHOLE_CITY = 2;	
	
	/**
	 * 标点ID
	 */
	private String mId;
	/**
	 * 标点类型
	 */
	private int mType;
	/**
	 * 经度
	 */
	private double mLongitude;
	/**
	 * 纬度
	 */
	private double mLatitude;
	/**
	 * 标点描述
	 */
	private String mDescription;
	/**
	 * 位置编码
	 */
	private double mLocationCode;
	/**
	 * 距离
	 */
	private double mDistance;
	/**
	 * 角度
	 */
	private double mAngle;
	
	/**
	 * Leaves every field at its default, so a fresh instance has a null id and description and 0
	 * for type and all numbers. Note that a type of 0 also equals TYPE_ONE_WAY.
	 */
	public ConfigInfo(){
		
	}
	
	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public double getLocationCode() {
		return mLocationCode;
	}

	public void setLocationCode(double mLocationCode) {
		this.mLocationCode = mLocationCode;
	}

	public double getDistance() {
		return mDistance;
	}

	public void setDistance(double mDistance) {
		this.mDistance = mDistance;
	}

	public double getAngle() {
		return mAngle;
	}

	public void setAngle(double mAngle) {
		this.mAngle = mAngle;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[Config info: id:" + getId());
		result.append(" type:" + getType());
		result.append(" longitude: " + getLongitude());
		result.append(" latitude:" + getLatitude());
		result.append(" desc:" + getDescription());
		
		result.append(" location code"+ getLocationCode());
		result.append(" distance:"+ getDistance());
		result.append(" angle:"+ getAngle());
		return result.toString();
	}
}
