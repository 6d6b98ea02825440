/*
 * Position, type, distance and speed limit of an upcoming toll station or lane, with -1 meaning
 * unset.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
    public double coor_X = -1; //收费站或者车道的X坐标 单位：像素
    public double coor_Y = -1; //收费站或者车道的Y坐标 单位：像素
    public int boardcastType = -1; //默认为-1：无；//1：收费站；//2：车道；
    public int distance = 0; //收费站或者车道的距离
    public int limitSpeed = 0; //限速信息
    public String toString(){
    	return "x:"+coor_X+",y:"+coor_Y+",btype:"+boardcastType+",distance:"+distance+",limitSpeed:"+limitSpeed;
    }
}
