/*
 * Asks for the address at a longitude and latitude and parses the reply into a ReverseGeo. The
 * constructor stores the coordinates, sends them with a request for ten nearby points, signs them
 * and sets GET. dealBusinessData then fills getReverseGeo. Unlike the search requests, only code 1
 * counts as success here, so code 7 is a failure.
 */
package com.autonavi.v2.protocol.aos;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.model.aos.ReverseGeo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逆向地理编码
 */
public class ReqReverseGeoCode extends BaseRequest {
	public static final String TYPE = "ReqReverseGeoCode";

	private static final String URL = "http://m5.amap.com/ws/mapapi/geo/reversecode/?";

	private double mLongitude;
	private double mLatitude;

	private ReverseGeo mReverseGeo;

	public ReqReverseGeoCode(double aLongitude, double aLatitude) {
		setLongitude(aLongitude);
		setLatitude(aLatitude);

		addParams("channel", "trafficard");
		// The stored values are read back, so the params and the sign use the same numbers; for
		// the sign, String.valueOf(116.397) gives "116.397".
		addParams("longitude", getLongitude());
		addParams("latitude",getLatitude());
		addParams("poinum", "10");
		addParams("output", "json");
		addSignParams("sign", "trafficard",String.valueOf(getLongitude()),String.valueOf(getLatitude()));
		setMethod("GET");
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void dealBusinessData(String response) {
		try {
			JSONObject jResult = new JSONObject(response);
			// A missing code reads as -1 and fails.
			setIsBusinessSuccess(jResult.optInt("code", -1) == AOSErrorCode.RETURN_CODE_SUCCESS);
			setMsg(jResult.optString("message"));

			if (isBusinessSuccess()) {
				// 解析数据
				setReverseGeo(ReverseGeo.parser(jResult));
			}
		} catch (JSONException e) {
			// mReverseGeo is left untouched when the text is not a JSON object.
			setException(e);
			setIsBusinessSuccess(false);
		}
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public double getLongitude() {
		return mLongitude;
	}

	private void setLongitude(double aLongitude) {
		this.mLongitude = aLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	private void setLatitude(double aLatitude) {
		this.mLatitude = aLatitude;
	}

	public ReverseGeo getReverseGeo() {
		return mReverseGeo;
	}

	private void setReverseGeo(ReverseGeo aReverseGeo) {
		mReverseGeo = aReverseGeo;
	}

}
