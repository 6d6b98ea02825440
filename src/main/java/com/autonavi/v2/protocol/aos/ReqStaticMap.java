/*
 * Requests a static map slice centred on a coordinate, at a given zoom level and size, and reads
 * the image URL from the reply. The constructor clamps the zoom into 0 to 16 and rounds the
 * coordinates through DF. It then fills the params and sign params, adds a size only for positive
 * dimensions, and sets GET. dealBusinessData then stores the "image" field for getImgUrl. The
 * class is package-private, so only classes in this package can build it.
 */
package com.autonavi.v2.protocol.aos;

import com.autonavi.v2.protocol.BaseRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取静态地图
 */
class ReqStaticMap extends BaseRequest {
	public static final String TYPE = "ReqStaticMap";

	private static final String URL = "http://m5.amap.com/ws/mapapi/map/slice/?";

	/**
	 * Keeps at most six decimals and drops trailing zeros, e.g. 116.39748123 gives "116.397481"
	 * and 116.5 gives "116.5". The decimal point is always ".", whatever the device's locale, so
	 * Double.parseDouble can read the text back.
	 */
	private static DecimalFormat DF = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * These are the bounds setZoomLevel applies: -3 becomes 0 and 20 becomes 16.
	 */
	private static final int MIN_ZOOM_LEVEL = 0;
	private static final int MAX_ZOOM_LEVEL = 16;

	private double mLongitude;
	private double mLatitude;

	private int mZoomLevel;

	private String mImgUrl;

	public ReqStaticMap(double aLongitude, double aLatitude, int aZoomLevel,
			int aWidth, int aHeight) {
		setLongitude(aLongitude);
		setLatitude(aLatitude);
		setZoomLevel(aZoomLevel);

		// Parsing the formatted text back gives the rounded double, so the centx and centy params
		// match the sign values: 116.39748123 becomes 116.397481 in both.
		double roundedLongitude = Double.parseDouble(DF.format(getLongitude()));
		double roundedLatitude = Double.parseDouble(DF.format(getLatitude()));
		addParams("channel", "trafficard");
		addParams("centx", roundedLongitude);
		addParams("centy", roundedLatitude);
		// width and height go in unclamped, and only the size param below uses the 1024 cap; e.g.
		// 2000 by 600 sends width 2000 and size "1024*600".
		addParams("width",aWidth);
		addParams("height",aHeight);
		addParams("poi", "116.3877,39.98242,25,b,测试,1,20,0xff0cc0,0xffffe0,1");
		addParams("mapscroll", getZoomLevel());
		addSignParams("sign", "trafficard",String.valueOf(roundedLongitude),String.valueOf(roundedLatitude));

		// Both sides must be positive; otherwise no size param is sent.
		if (aWidth > 0 && aHeight > 0) {
			if(aWidth > 1024){
				aWidth = 1024;
			}
			if(aHeight > 1024){
				aHeight = 1024;
			}
			addParams("size",aWidth + "*" + aHeight);
		}
		
		setIsEncrypt(false);
		setMethod("GET");

	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Setters called after construction change only the fields; the params still hold the
	 * constructor's values.
	 */
	public void setLongitude(double aLongitude) {
		this.mLongitude = aLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double aLatitude) {
		this.mLatitude = aLatitude;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	public void setZoomLevel(int aZoomLevel) {
		if (aZoomLevel < MIN_ZOOM_LEVEL) {
			aZoomLevel = MIN_ZOOM_LEVEL;
		}
		if (aZoomLevel > MAX_ZOOM_LEVEL) {
			aZoomLevel = MAX_ZOOM_LEVEL;
		}

		this.mZoomLevel = aZoomLevel;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	/**
	 * 此处ImgUrl不是HttpStringRequest获取请求后返回的url先填入json获取结果后的imgUrl
	 * 
	 * @param aImgUrl
	 */
	public void setImgUrl(String aImgUrl) {
		this.mImgUrl = aImgUrl;
	}

	@Override
	public void dealBusinessData(String response) {
		try {
			JSONObject jResult = new JSONObject(response);
			int code = jResult.optInt("code", -1);
			setIsBusinessSuccess(code==AOSErrorCode.RETURN_CODE_SUCCESS 
					|| code==AOSErrorCode.RETURN_CODE_NOT_FOUND);
			setMsg(jResult.optString("message"));
			
			// Code 7 also counts as success, so the URL can be the empty string that optString
			// returns for a missing "image".
			if (isBusinessSuccess()) {
				//解析数据
				setImgUrl(jResult.optString("image"));
			}
		} catch (JSONException e) {
			setException(e);
			setIsBusinessSuccess(false);
		}
	}
}
