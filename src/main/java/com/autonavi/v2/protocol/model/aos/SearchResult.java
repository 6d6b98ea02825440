/*
 * Parses a POI search response into a success flag, a result count, the search keyword and the
 * list of POIs found. All setters are private, so parser is the only writer.
 */
package com.autonavi.v2.protocol.model.aos;

import com.autonavi.v2.protocol.model.POI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult {
	/**
	 * 是否成功
	 */
	private boolean mResult;
	/**
	 * 结果数量
	 */
	private int mTotal;
	/**
	 * 搜索关键字
	 */
	private String mKeyword;
	/**
	 * 兴趣点列表
	 */
	private List<POI> mPOIList = new ArrayList<POI>();


	public boolean isSuccess() {
		return mResult;
	}

	private void setIsSuccess(boolean result) {
		this.mResult = result;
	}

	private int getTotal() {
		return mTotal;
	}
	private void setTotal(int total) {
		this.mTotal = total;
	}

	public String getKeyword() {
		return mKeyword;
	}

	private void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	public List<POI> getPOIList() {
		return mPOIList;
	}

	@Override
	public String toString() {
		return "SearchResult [result=" + mResult + ", poi_list=" + mPOIList + "]";
	}

	/**
	 * 搜索结果解析
	 */
	public static SearchResult parser(JSONObject jData) {
		SearchResult result = new SearchResult();
		
		// Absent keys fall back to the org.json defaults: 0 for total, false for result and an
		// empty string for keywords.
		result.setTotal(jData.optInt("total"));
		result.setIsSuccess(jData.optBoolean("result"));
		result.setKeyword(jData.optString("keywords"));
		
		// Without a poi_list array the list stays empty. Otherwise elements are appended in array
		// order through the live list that getPOIList returns.
		JSONArray poiList = jData.optJSONArray("poi_list");
		if (poiList != null) {
			int count = poiList.length();
			for (int i = 0; i < count; i++) {
				//poi
				result.getPOIList().add(POI.parser(poiList.optJSONObject(i)));
			}
		}
		
		
		return result;
	}

}
