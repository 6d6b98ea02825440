/*
 * Stores a longitude and latitude pair as doubles, with setters that return the same instance so
 * calls can be chained. Subclasses use the protected empty constructor, which leaves both values
 * at 0.0 until they fill them in.
 */
package com.autonavi.v2.protocol.model;

import org.json.JSONObject;

/**
 * 
 * Coordinate
 * 
 */
public class Coordinate
{
    
    private double mLongitude;
    private double mLatitude;
    
    public Coordinate(double longitude, double latitude)
    {
        setLongitude(longitude);
        setLatitude(latitude);
    }

    protected Coordinate()
    {
        
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public Coordinate setLongitude(double longitude)
    {
        this.mLongitude = longitude;
        return this;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public Coordinate setLatitude(double latitude)
    {
        this.mLatitude = latitude;
        return this;
    }
    
    /**
     * Reads the keys "lon" and "lat". A missing or non-numeric key yields NaN rather than 0, so
     * {"lon":1.5} gives longitude 1.5 and latitude NaN.
     */
    public static Coordinate parser(JSONObject jData)
    {
        return new Coordinate(jData.optDouble("lon"), jData.optDouble("lat"));
    }
    
    @Override
    public String toString()
    {
        return new StringBuilder().append("[ Coordinate ")
                .append(" longitude:").append(getLongitude())
                .append(" latitude:").append(getLatitude())
                .append(" ]").toString();
    }

}
