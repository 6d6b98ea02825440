/*
 * Builds a place-name completion request for a typed keyword and collects the returned tips into a
 * list. The request can be narrowed by a city code or by a coordinate. Each constructor fills the
 * params and sign params and sets GET. dealBusinessData later adds one POITip for each entry of
 * tip_list. When a city code is given, the code is widened to city level by default. The
 * keyword-only and coordinate constructors send no city at all.
 */
package com.autonavi.v2.protocol.aos;

import android.text.TextUtils;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.model.aos.POITip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqPoiInputSearch extends BaseRequest {
    public static final String TYPE = "ReqPoiInputSearch";

    private static final String URL = "http://m5.amap.com/ws/mapapi/poi/tips/?";

    private String mKeyword;
    private String mCityCode;
    /**
     * Not filled by any constructor; the coordinates given to the coordinate constructor go only
     * into the params.
     */
    private long mLongitude;
    private long mLatitude;

    private List<POITip> mTips = new ArrayList<POITip>();

    /**
     * poi补全
     *
     * @param aKeyword 关键字
     * @param aCityCode  只能是 4位( city )或者6位(adcode)的code (adcode 就是市区的编码)
     */
    public ReqPoiInputSearch(String aKeyword, String aCityCode) {

        // Widening is on by default.
        this(aKeyword,aCityCode,true);
    }

    /**
     *
     * @param aKeyword 关键字
     * @param aCityCode  只能是 4位( city )或者6位(adcode)的code (adcode 就是市区的编码)
     * @param isFuzzyDistrict 模糊市区的代码成指定的市哪一级
     */
    public ReqPoiInputSearch(String aKeyword, String aCityCode,boolean isFuzzyDistrict) {
        setKeyword(aKeyword);
        setCityCode(aCityCode);

        addParams("channel", "trafficard");
        addParams("words", aKeyword);

        // Starts as the given code and is used for both the city param and the sign.
        String paramCityCode = getCityCode();

        //根据定位的市区代码，生成指定的城市代码。
        if (!TextUtils.isEmpty(aCityCode)&&isFuzzyDistrict) {
            // Keeps the first four characters and appends "00": "110105" gives "110100", and a
            // four-digit "1101" also gives "110100". A code shorter than four characters throws
            // StringIndexOutOfBoundsException.
            paramCityCode = aCityCode.substring(0, 4)+ "00";
        }

        // city is sent only for a non-empty code; otherwise paramCityCode stays the null or empty
        // input, and that value is still passed to addSignParams.
        if (!TextUtils.isEmpty(aCityCode)) {
            addParams("city", paramCityCode);
        }

        addParams("adcode", "true");
        addParams("output", "json");
        addSignParams("sign", "trafficard",paramCityCode,aKeyword);
        setMethod("GET");
    }

    /**
     * With no city code, mCityCode stays null and only the keyword is signed.
     */
    public ReqPoiInputSearch(String aKeyword) {
        setKeyword(aKeyword);

        addParams("channel", "trafficard");
        addParams("words", aKeyword);

        addParams("adcode", "true");
        addParams("output", "json");
        addSignParams("sign", "trafficard",aKeyword);
        setMethod("GET");
    }

    /**
     * 根据经纬度设置 poi补全
     * @param aKeyword 关键字
     * @param aLongitude  经度
     * @param aLatitude  纬度
     */
    public ReqPoiInputSearch(String aKeyword,double aLongitude,double aLatitude) {
        // The coordinates are sent as params but left out of the sign values.
        setKeyword(aKeyword);

        addParams("channel", "trafficard");
        addParams("words", aKeyword);
        addParams("longitude", aLongitude);
        addParams("latitude", aLatitude);

        addParams("adcode", "true");
        addParams("output", "json");
        addSignParams("sign", "trafficard",aKeyword);
        setMethod("GET");
    }

    @Override
    public String getType() {
        return TYPE;
    }


    @Override
    public String getUrl() {

        return URL;
    }

    public String getKeyword() {
        return mKeyword;
    }

    private void setKeyword(String aKeyword) {
        this.mKeyword = aKeyword;
    }

    public String getCityCode() {
        return mCityCode;
    }

    private void setCityCode(String aCityCode) {
        this.mCityCode = aCityCode;
    }

    public long getLongitude() {
        return mLongitude;
    }

    public void setLongitude(long aLongitude) {
        this.mLongitude = aLongitude;
    }

    public long getLatitude() {
        return mLatitude;
    }

    public void setLatitude(long aLatitude) {
        this.mLatitude = aLatitude;
    }

    /**
     * Returns the live list, so callers see any tips added later.
     */
    public List<POITip> getTips() {
        return mTips;
    }

    private void addTips(POITip aTip) {
        mTips.add(aTip);
    }

    @Override
    public void dealBusinessData(String response) {
        try {
            // Tips are appended and never cleared, so calling this twice for the same request
            // doubles the list.
            JSONObject jResult = new JSONObject(response);
            int code = jResult.optInt("code", -1);
            setIsBusinessSuccess(code == AOSErrorCode.RETURN_CODE_SUCCESS
                    || code == AOSErrorCode.RETURN_CODE_NOT_FOUND);

            setMsg(jResult.optString("message"));
            if (isBusinessSuccess()) {
                JSONArray jTips = jResult.optJSONArray("tip_list");
                // A missing or empty tip_list keeps the success flag and leaves the list empty.
                if (jTips == null || jTips.length() <= 0) {
                    return;
                }

                int length = jTips.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed to POITip.parser.
                    addTips(POITip.parser(jTips.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            setException(e);
            setIsBusinessSuccess(false);
        }
    }
}
