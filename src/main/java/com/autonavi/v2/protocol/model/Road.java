/*
 * Builds a read-only record of a nearby road from a JSON object. The setters are private, so
 * parser alone fills name, distance, direction and coordinates, and toString lists them for
 * logging.
 */
package com.autonavi.v2.protocol.model;

import org.json.JSONObject;

/**
 * 靠近道路 model
 * 
 */
public class Road extends Coordinate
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

    /**
     * Reads "longitude" and "latitude" rather than Coordinate's "lon"/"lat" keys. Missing strings
     * become "" and missing numbers become NaN, and a null argument throws NullPointerException.
     */
    public static Road parser(JSONObject jData)
    {
        Road nav = new Road();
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
        // A missing direction or name prints as an empty string, and a missing number prints as
        // NaN.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[Road :");
        buffer.append(" name: " + getName());
        buffer.append(" distance:" + getDistance());
        buffer.append(" direction:" + getDirection());
        buffer.append(" longitude:" + getLongitude());
        buffer.append(" latitude:" + getLatitude());
        buffer.append(" ]");
        return buffer.toString();
    }
}
