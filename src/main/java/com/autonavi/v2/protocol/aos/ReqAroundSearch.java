/*
 * Builds a search for nearby places around a longitude and latitude, with an optional keyword and
 * city code, and parses the reply into a SearchResult. The constructor stores the inputs, fills
 * the query params and sign params, and sets GET. The network layer later calls dealBusinessData
 * with the response text, and after that getSearchResult holds the parsed result. Codes 1 and 7
 * both count as business success, so a search that finds nothing is not a failure.
 */
package com.autonavi.v2.protocol.aos;

import android.text.TextUtils;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.model.aos.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边搜索
 */
public class ReqAroundSearch extends BaseRequest {
	public static final String TYPE = "ReqAroundSearch";

	private static final String URL = "http://m5.amap.com/ws/mapapi/poi/infolite/";

	private double mLongitude;
	private double mLatitude;
	private String mKeyword;
	private String mCityCode;

	private SearchResult mSearchResult;

	public ReqAroundSearch(double aLongitude,
			double aLatitude,
			String aKeyword, 
			String aCityCode) {
		setLongitude(aLongitude);
		setLatitude(aLatitude);
		setKeyword(aKeyword);
		setCityCode(aCityCode);

		addParams("channel", "trafficard");
		addParams("longitude", aLongitude);
		addParams("latitude", aLatitude);
		// keywords and city are sent only when non-empty, and only the first page of results is
		// asked for.
		if (!TextUtils.isEmpty(aKeyword)) {
			addParams("keywords",aKeyword);
		}
		if (!TextUtils.isEmpty(aCityCode)) {
			addParams("city", aCityCode);
		}
		addParams("pagenum", "1");
		addParams("query_type", "RQBXY");
		addParams("output", "json");
		
		// The values given to addSignParams include aKeyword even when it was left out of the
		// params, and the coordinates are turned into text with String.valueOf, e.g. 116.4 gives
		// "116.4".
		setMethod("GET");
		
		//添加额外的签名参数
        addSignParams("sign", "trafficard", String.valueOf(aLongitude),String.valueOf(aLatitude),aKeyword);

	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public double getLongitude() {
		return mLongitude;
	}

	private void setLongitude(double aLongitude) {
		mLongitude = aLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	private void setLatitude(double aLatitude) {
		mLatitude = aLatitude;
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

	public SearchResult getSearchResult() {
		return mSearchResult;
	}

	private void setSearchResult(SearchResult aSearchResult) {
		this.mSearchResult = aSearchResult;
	}
	
	@Override
	public void dealBusinessData(String response) {
		try {
			JSONObject jResult = new JSONObject(response);
			// A reply with no code reads as -1 and fails; {"code":7} succeeds and is parsed the
			// same way as code 1.
			int code = jResult.optInt("code", -1);
			setIsBusinessSuccess(code==AOSErrorCode.RETURN_CODE_SUCCESS 
					|| code==AOSErrorCode.RETURN_CODE_NOT_FOUND);
			setMsg(jResult.optString("message"));
			
			if (isBusinessSuccess()) {
				//解析数据
				setSearchResult(SearchResult.parser(jResult));
			}
		} catch (JSONException e) {
			// When the text is not a JSON object, the exception is kept, the request is marked
			// failed and mSearchResult is not touched.
			setException(e);
			setIsBusinessSuccess(false);
		}
	}
}
