/*
 * Builds a keyword search, optionally limited to a city code, and parses the reply into a
 * SearchResult. The constructor fills the params and sign params and sets GET. dealBusinessData
 * later reads the code and, for code 1 or 7, parses the whole reply object.
 */
package com.autonavi.v2.protocol.aos;

import android.text.TextUtils;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.model.aos.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键字搜索
 *
 */
public class ReqKeywordSearch extends BaseRequest {
	public static final String TYPE = "ReqKeywordSearch";

	private static final String URL = "http://m5.amap.com/ws/mapapi/poi/infolite/?";

	private String mKeyword;
	private String mCityCode;

	private SearchResult mSearchResult;

	public ReqKeywordSearch(String aKeyword, String aCityCode) {
		setKeyword(aKeyword);
		setCityCode(aCityCode);

		addParams("channel", "trafficard");
		// keywords is always sent, even when null or empty; the city code is sent only when
		// non-empty.
		addParams("keywords", aKeyword);
		if (!TextUtils.isEmpty(aCityCode)) {
			addParams("city", aCityCode);
		}
		addParams("pagenum", "1");
		addParams("query_type", "TQUERY");
		addParams("output", "json");
		// Only the keyword goes to addSignParams, not the city code.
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

	/**
	 * Changes only the stored field; the params built in the constructor keep the old value. The
	 * same holds for setCityCode.
	 */
	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public void setCityCode(String cityCode) {
		this.mCityCode = cityCode;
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
			// A missing code becomes -1, which fails; codes 1 and 7 both succeed.
			int code = jResult.optInt("code", -1);
			setIsBusinessSuccess(code == AOSErrorCode.RETURN_CODE_SUCCESS
							|| code == AOSErrorCode.RETURN_CODE_NOT_FOUND);
			setMsg(jResult.optString("message"));

			if (isBusinessSuccess()) {
				setSearchResult(SearchResult.parser(jResult));
			}
		} catch (JSONException e) {
			setException(e);
			setIsBusinessSuccess(false);
		}
	}
}
