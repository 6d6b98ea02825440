package com.autonavi.v2.protocol.model.restapi;

import org.json.JSONObject;

/**
 * 估算商旅行程某一点到Home/Workplace的行驶距离与时间
 */
public class LocationDesc {
	/** 家 */
	public static final int TYPE_HOME = 0;
	/** 公司 */
	public static final int TYPE_WORKPLACE = 1;
	
	private int mType; 				// 类别<br>(0: 到家, 1:到公司)
	private int mDistance;			// 行程距离(单位: 米)
	private int mDuration;			// 行程耗时(单位: 秒)
	
	/**
	 * 构造函数
	 * @param type		类别<br>(0: 到家, 1:到公司)
	 * @param distance	行程距离(单位:  米)
	 * @param duration	行程耗时(单位:  秒)
	 */
	public LocationDesc(int type, int distance, int duration) {
		// The type is stored as given. Only 0 and 1 get a label in toString.
		setType(type);
		setDistance(distance);
		setDuration(duration);
	}
	
	/**
	 * 获取类型
	 * @return  类别<br>(0: 到家, 1:到公司)
	 */
	public int getType() {
		return mType;
	}
	
	private void setType(int type) {
		mType = type;
	}
	
	/**
	 * 获取行程距离
	 * @return 行程距离(单位: 米)
	 */
	public int getDistance() {
		return mDistance;
	}
	
	private void setDistance(int distance) {
		mDistance = distance;
	}
	
	/**
	 * 获取行程耗时
	 * @return 行程耗时(单位: 秒)
	 */
	public int getDuration() {
		return mDuration;
	}
	
	private void setDuration(int duration) {
		mDuration = duration;
	}
	
	/**
	 * jData must not be null. A missing distance or duration becomes 0.
	 */
	public static LocationDesc parserFromJson(int type, JSONObject jData) {
		return new LocationDesc(type, jData.optInt("distance"),jData.optInt("duration"));
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n[");
		// Example: type 1, distance 1200, duration 300 gives "\n[type:workplace[distance:1200 米
		// duration:300 秒]]\n". Any other type prints no type label.
		if(getType() == TYPE_HOME)
			sb.append("type:home");
		else if(TYPE_WORKPLACE == getType())
			sb.append("type:workplace");
		sb.append("[");
		sb.append("distance:"+getDistance()+" 米");
		sb.append(" duration:"+getDuration()+" 秒");
		sb.append("]");
		sb.append("]\n");
		return sb.toString();
	}
}
