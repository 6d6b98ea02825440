/*
 * Models a point of interest on top of Coordinate, adding id, name, phone, distance, address and
 * type with chainable setters. There are two JSON paths: parser reads a full server record, while
 * toJson and fromJson exchange only longitude, latitude, address and name through the key
 * constants. A round trip through toJson and fromJson therefore drops id, tel, type and distance.
 */
package com.autonavi.v2.protocol.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI model
 * 
 */
public class POI extends Coordinate {
    
    private static final String JSON_KEY_NAME = "name";
    
    private static final String JSON_KEY_ADDRESS = "address";
    
    private static final String JSON_KEY_LONG = "longitude";
    
    private static final String JSON_KEY_LAT = "latitude";

    private String mName = null;

    private String mTel;

    private double mDistance;

    private String mAddress;

    /**
     * Protected so that POITip can assign it directly from its own accessors.
     */
    protected String mType;

    private String mId;

    public POI(double longitude, double latitude, String address) {
        // Passes null as the name, so a POI built this way has no name until setName is called.
        this(longitude, latitude, null, address);
    }

    public POI(double longitude, double latitude, String name, String address) {
        super(longitude, latitude);
        setAddress(address).setName(name);
    }

    public POI() {
        super();
    }

    public String getName() {
        return mName;
    }

    public POI setName(String name) {
        this.mName = name;
        return this;
    }

    public String getTel() {
        return mTel;
    }

    public POI setTel(String tel) {
        this.mTel = tel;
        return this;
    }

    public double getDistance() {
        return mDistance;
    }

    public POI setDistance(double distance) {
        this.mDistance = distance;
        return this;
    }

    public String getAddress() {
        return mAddress;
    }

    public POI setAddress(String address) {
        this.mAddress = address;
        return this;
    }

    public String getType() {
        return mType;
    }

    public POI setType(String type) {
        this.mType = type;
        return this;
    }

    public String getId() {
        return mId;
    }

    public POI setId(String id) {
        this.mId = id;
        return this;
    }

    /**
     * A null argument yields an empty POI with null strings and zero numbers instead of throwing.
     * The id comes from "id" when non-empty, otherwise from "poiid", and stays null if both are
     * empty. Numbers default to 0 rather than NaN, so a record lacking "latitude" lands at 0.0.
     */
    public static POI parser(JSONObject jData) {
        POI poi = new POI();
        if (null != jData) {
            if (!TextUtils.isEmpty(jData.optString("id"))) {
                poi.setId(jData.optString("id"));
            } else if (!TextUtils.isEmpty(jData.optString("poiid"))) {
                poi.setId(jData.optString("poiid"));
            }
            poi.setAddress(jData.optString("address"));
            poi.setName(jData.optString("name"));
            poi.setType(jData.optString("type"));
            poi.setTel(jData.optString("tel"));
            poi.setDistance(jData.optDouble("distance", 0));
            poi.setLatitude(jData.optDouble("latitude", 0));
            poi.setLongitude(jData.optDouble("longitude", 0));
        }
        return poi;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("POI [id=" + getId());
        buffer.append(" address=" + getAddress());
        buffer.append(" name=" + getName());
        buffer.append(" type=" + getType());
        buffer.append(" tel=" + getTel());
        buffer.append(" distance=" + getDistance());
        buffer.append(" longitude=" + getLongitude());
        buffer.append(" latitude=" + getLatitude());
        return buffer.toString();
    }
    
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            // The puts run in order inside one try, so if one throws, the keys after it are not
            // written and a partial object is returned. For example, JSONObject rejects a NaN
            // coordinate. A null address or name removes that key instead of storing null.
            json.put(JSON_KEY_LONG, getLongitude());
            json.put(JSON_KEY_LAT, getLatitude());
            json.put(JSON_KEY_ADDRESS, getAddress());
            json.put(JSON_KEY_NAME, getName());
        }
        catch (JSONException e)
        {
            
        }
        return json;
    }
    
    public static POI fromJson(JSONObject jData)
    {
        POI poi = new POI();
        // Unlike parser, a missing coordinate here becomes NaN and a missing string becomes "".
        // The id, tel, type and distance stay unset.
        poi.setName(jData.optString(JSON_KEY_NAME));
        poi.setAddress(jData.optString(JSON_KEY_ADDRESS));
        poi.setLatitude(jData.optDouble(JSON_KEY_LAT));
        poi.setLongitude(jData.optDouble(JSON_KEY_LONG));
        return poi;
    }
}
