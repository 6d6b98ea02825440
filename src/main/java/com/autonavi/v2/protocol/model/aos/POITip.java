/*
 * Represents one tip entry returned for a terminal click. It adds a district to POI and maps a
 * numeric datatype to one of three type strings. parser reads everything from the nested "tip"
 * object, and without that object the result is an empty POITip.
 */
package com.autonavi.v2.protocol.model.aos;

import com.autonavi.v2.protocol.model.POI;

import org.json.JSONObject;

/**
 * 终端点击返回的数据信息
 * 
 */
public class POITip extends POI
{
    /**
     * poi类型
     */
    public static final String TYPE_POI = "poi";

    /**
     * 公交线路类型
     */
    public static final String TYPE_BUSLINE = "bus_line";

    /**
     * 公交站点
     */
    public static final String TYPE_BUS = "bus";

    private String mDistrict;

    public String getDistrict()
    {
        return mDistrict;
    }

    private void setDistrict(String district)
    {
        this.mDistrict = district;
    }

    /**
     * Reads and writes the protected mType inherited from POI, so it behaves exactly like the
     * parent's accessors.
     */
    @Override
    public String getType()
    {
        return mType;
    }

    @Override
    public POI setType(String type)
    {
        this.mType = type;
        return this;
    }
    

    public static POITip parser(JSONObject jData)
    {
        POITip result = new POITip();
        JSONObject jTip = jData.optJSONObject("tip");
        if (null != jTip)
        {
            result.setAddress(jTip.optString("address"));
            // A missing datatype defaults to 0, so untyped tips count as POIs. Values 1 and 2 map
            // to bus line and bus stop, and any other value leaves the type null.
            int type = jTip.optInt("datatype", 0);
            switch (type)
            {
                case 0:
                    result.setType(TYPE_POI);
                    break;
                case 1:
                    result.setType(TYPE_BUSLINE);
                    break;
                case 2:
                    result.setType(TYPE_BUS);
                    break;
            }
            result.setDistrict(jTip.optString("district"));
            // Coordinates arrive as "x" for longitude and "y" for latitude, and missing ones
            // become NaN. The id is read only from "poiid", not from "id".
            result.setLatitude(jTip.optDouble("y"));
            result.setLongitude(jTip.optDouble("x"));
            result.setName(jTip.optString("name"));
            result.setId(jTip.optString("poiid"));
        }

        return result;
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\rPOITip :[");
        sb.append(" address:" + getAddress());
        sb.append(" datatype:" + getType());
        sb.append(" district:" + getDistrict());
        sb.append(" longtitude:" + getLongitude());
        sb.append(" latitude:" + getLatitude());
        sb.append(" name:" + getName());
        sb.append(" poiid:" + getId());
        sb.append(" ]");
        return sb.toString();
    }
}
