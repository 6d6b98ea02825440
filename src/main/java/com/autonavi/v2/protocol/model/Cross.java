package com.autonavi.v2.protocol.model;

import org.json.JSONObject;

/**
 * 交叉点 model
 * 
 */
public class Cross extends Coordinate
{
    private String mName;

    private double mDistance;

    private String mDirection;

    public String getName()
    {
        return mName;
    }

    private void setName(String name)
    {
        this.mName = name;
    }

    public double getDistance()
    {
        return mDistance;
    }

    private void setDistance(double distance)
    {
        this.mDistance = distance;
    }

    public String getDirection()
    {
        return mDirection;
    }

    private void setDirection(String direction)
    {
        this.mDirection = direction;
    }

    public static Cross parser_2(JSONObject jData)
    {
        Cross nav = new Cross();
        nav.setName(jData.optString("name"));
        nav.setDistance(jData.optDouble("distance"));
        nav.setDirection(jData.optString("direction"));
        nav.setLongitude(jData.optDouble("longitude"));
        nav.setLatitude(jData.optDouble("latitude"));
        return nav;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[Cross :");
        buffer.append(new StringBuilder().append(" name: ").append(getName())
            .toString());
        buffer
            .append(new StringBuilder().append(" distance:").append(
                getDistance()).toString());
        buffer
            .append(new StringBuilder().append(" direction:").append(
                getDirection()).toString());
        buffer
            .append(new StringBuilder().append(" longitude:").append(
                getLongitude()).toString());
        buffer.append(new StringBuilder().append(" latitude:").append(
            getLatitude()).toString());
        buffer.append(" ]");
        return buffer.toString();
    }

    public static Coordinate parser(JSONObject object)
    {
        return parser_2(object);
    }
}
