/*
 * Extends Coordinate with an address and a type that records where the point came from: live GPS,
 * manual marking or a POI result. The type starts as TYPE_MANUAL, and setType accepts only the
 * three constants. toJSONObject writes the type and coordinates but not the address.
 */
package com.autonavi.v2.protocol.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point model
 * 
 */
public class Point extends Coordinate
{
    /**
     * 使用实时GPS坐标相关的点
     */
    public static final int TYPE_CURRENT_GPS = 0;

    /**
     * 使用手动标注提交地点
     */
    public static final int TYPE_MANUAL = 1;

    /**
     * 使用搜索结果点，不是实时GPS坐标点 ,POI提交，包括地址点
     */
    public static final int TYPE_POI = 2;

    private String mAddress;

    private int mType = TYPE_MANUAL;

    public Point(double longitude, double latitude)
    {
        super(longitude, latitude);
    }

    public Point(double longitude, double latitude, String address)
    {
        super(longitude, latitude);
        setAddress(address);
    }

    protected Point()
    {

    }

    public String getAddress()
    {
        return mAddress;
    }

    public Point setAddress(String address)
    {
        this.mAddress = address;
        return this;
    }

    public int getType()
    {
        return mType;
    }

    public Point setType(int type) throws IllegalArgumentException
    {
        // Any value other than 0, 1 or 2 throws before the field changes, so the type always stays
        // one of the three constants.
        if (type != TYPE_CURRENT_GPS && type != TYPE_MANUAL && type != TYPE_POI)
            throw new IllegalArgumentException("Point type not valid!");
        this.mType = type;
        return this;
    }

    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("type", mType);
        // The coordinates go out as a two-element array with longitude first. For example, (116.3,
        // 39.9) with the default type gives {"type":1,"coors":[116.3,39.9]}. A NaN coordinate
        // makes JSONArray throw JSONException.
        JSONArray jCoors = new JSONArray();
        jCoors.put(getLongitude());
        jCoors.put(getLatitude());
        json.put("coors", jCoors);
        return json;
    }
}
