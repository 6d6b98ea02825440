/*
 * Holds the result of a reverse-geocoding lookup: administrative names, two descriptive strings,
 * and lists of nearby POIs, crossings and roads. The static parser builds an instance from a
 * JSONObject. Because every setter and add method is private, parser is the only way to fill one.
 * The getters hand out the live lists, so changes a caller makes show up in the object and in
 * toString.
 */
package com.autonavi.v2.protocol.model.aos;

import com.autonavi.v2.protocol.model.Cross;
import com.autonavi.v2.protocol.model.POI;
import com.autonavi.v2.protocol.model.Road;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeo {
	private String mCountry;
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mDetail;
	private String mDesc;
	/**
	 * The lists start empty, so a response without the matching array yields an empty list, never
	 * null.
	 */
	private List<POI> mPoiList = new ArrayList<POI>();
	private List<Cross> mCrossList = new ArrayList<Cross>();
	private List<Road> mRoadList = new ArrayList<Road>();

	public String getCountry() {
		return mCountry;
	}

	private void setCountry(String country) {
		this.mCountry = country;
	}

	public String getProvince() {
		return mProvince;
	}

	private void setProvince(String province) {
		this.mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	private void setCity(String city) {
		this.mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	private void setDistrict(String district) {
		this.mDistrict = district;
	}

	public String getDetail() {
		return mDetail;
	}

	private void setDetail(String detail) {
		this.mDetail = detail;
	}

	public String getDesc() {
		return mDesc;
	}

	private void setDesc(String desc) {
		this.mDesc = desc;
	}

	public List<POI> getPoiList() {
		return mPoiList;
	}

	private void addPoi(POI poi) {
		mPoiList.add(poi);
	}

	public List<Cross> getCrossList() {
		return mCrossList;
	}

	private void addCross(Cross cross) {
		mCrossList.add(cross);
	}

	public List<Road> getRoadList() {
		return mRoadList;
	}

	private void addRoad(Road road) {
		mRoadList.add(road);
	}

	/**
	 * jData must not be null, because the first optString call is made on it. An absent string key
	 * gives the empty string that org.json's optString returns, not null.
	 */
	public static ReverseGeo parser(JSONObject jData) {
		ReverseGeo result = new ReverseGeo();

		result.setCountry(jData.optString("country"));
		result.setProvince(jData.optString("province"));
		result.setCity(jData.optString("city"));
		result.setDistrict(jData.optString("district"));
		result.setDesc(jData.optString("desc"));
		// The detail text is read from the "pos" key, not from a key named detail.
		result.setDetail(jData.optString("pos"));
		// optJSONArray returns null when the key is absent or is not an array, and each list block
		// is then skipped. Inside an array, optJSONObject yields null for an entry that is not an
		// object, and that null is passed unchanged to the element parser.
		JSONArray jPoiList = jData.optJSONArray("poi_list");
		if (jPoiList != null) {
			int length = jPoiList.length();
			for (int i = 0; i < length; i++) {
				result.addPoi(POI.parser(jPoiList.optJSONObject(i)));
			}
		}
		JSONArray jCrossList = jData.optJSONArray("cross_list");
		if (jCrossList != null) {
			int length = jCrossList.length();
			for (int i = 0; i < length; i++) {
				result.addCross(Cross.parser(jCrossList.optJSONObject(i)));
			}
		}
		JSONArray jRoadList = jData.optJSONArray("road_list");
		if (jRoadList != null) {
			int length = jRoadList.length();
			for (int i = 0; i < length; i++) {
				result.addRoad(Road.parser(jRoadList.optJSONObject(i)));
			}
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[ReverseGeo :");
		result.append(" country: " + getCountry());
		result.append(" provice:" + getProvince());
		result.append(" city:" + getCity());
		result.append(" district:" + getDistrict());
		result.append(" detail:" + getDetail());
		result.append(" desc:" + getDesc());
		result.append(" poi list:" + getPoiList());
		result.append(" cross list:" + getCrossList());
		result.append(" road list:" + getRoadList());
		result.append(" ]");
		return result.toString();
	}
}
