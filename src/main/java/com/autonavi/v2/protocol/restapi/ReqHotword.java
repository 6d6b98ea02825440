/*
 * Builds a request for hot words near a given coordinate and parses the JSON reply into a list of
 * strings. The constructor stores the inputs and registers the key, location and device
 * parameters, the header and a binary network ability. Everything the request sends is therefore
 * fixed once it is built, and later setLongitude or setLatitude calls change only the fields. When
 * the response arrives, dealBusinessData reads the stored response bytes, sets the success flag
 * and message, and appends each querylist entry to the list returned by getHotwordList.
 */
package com.autonavi.v2.protocol.restapi;

import com.autonavi.v2.common.Util;
import com.autonavi.v2.common.restapi.APIUtil;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.ability.net.RestBineryRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目-实时路况
 * 查询某个固定点相近道路热词
 */
public class ReqHotword extends BaseRequest{
	
	/**
	 * 请求类型名称
	 */
	public static final String TYPE = "ReqHotword";
	
	/**
	 * 请求的URL地址
	 */
	private final static String URL = "https://restapi.amap.com/v3/location/hotword?";
	
	/**
	 * 六位数的格式化类
	 */
	private static DecimalFormat DF = new DecimalFormat("0.######");
	
	/**
	 * 应用key
	 */
	private String mUserKey;
	
	/**
	 * 经度
	 */
	private double mLongitude;
	
	/**
	 * 纬度
	 */
	private double mLatitude;
	
	/**
	 * 热词列表
	 */
	private List<String> mHotwordList = new ArrayList<String>();

	/**
	 * 构造函数
	 * @param userKey 应用key
	 * @param lontitude 经度
	 * @param latitude 纬度
	 */
	public ReqHotword(final String userKey, double lontitude, double latitude) {
		super();
		setUserKey(userKey);
		setLongitude(lontitude);
		setLatitude(latitude);

		// 得到固定参数
		APIUtil.setKey(getUserKey());
		// The user key is first handed to APIUtil.setKey and then read back here through getKey,
		// so that order must be kept.
		addParams("key", APIUtil.getKey(RequestManager.getAppContext()));
		// Each coordinate is rounded to at most six decimals with trailing zeros dropped, then
		// parsed back to a double and joined as "lon,lat". For example, 116.3974751 becomes
		// "116.397475" and 39.9 stays "39.9".
		addParams("location", String.valueOf(Double.parseDouble(DF.format(lontitude)))+","+String.valueOf(Double.parseDouble(DF.format(latitude))));
		addParams("imei", Util.getIMEI(RequestManager.getAppContext()));	
		
		// 设置httpheader
		setHeader(APIUtil.getHeader(RequestManager.getAppContext(), "com.its.v2", "2.0.9"));
		setNetAbility(new RestBineryRequest());
		setIsEncrypt(false);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	// set方法
	
	/**
	 * 添加热词信息
	 * @param hotword
	 */
	private void addHotword(final String hotword) {
		this.mHotwordList.add(hotword);		
	}
	
	// get方法

	/**
	 * 获得使用高德服务的用户key
	 * @return 高德地图服务的用户key
	 */
	public String getUserKey() {
		return mUserKey;
	}
	
	/**
	 * 设置使用高德服务的用户key
	 * @param 高德地图服务的用户key
	 */
	private void setUserKey(String userKey) {
		this.mUserKey = userKey;
	}

	/**
	 * 获得经度
	 * @return 经度
	 */
	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * 设置经度
	 * @param longitude 经度
	 */
	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	/**
	 * 获得纬度
	 * @return 纬度
	 */
	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * 设置纬度
	 * @param latitude 纬度
	 */
	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	/**
	 * 获得热词列表
	 * @return 热词列表
	 */
	public List<String> getHotwordList() {
		return this.mHotwordList;
	}

	@Override
	public void dealBusinessData(String response) {
        // Works on the stored response bytes rather than the response argument. When those bytes
        // are null, the request is marked failed with a fixed message.
        if (getResponseData() == null) {
            setIsBusinessSuccess(false);
            setResponseContent("请求失败！");
            return;
        }
        try {
            setResponseContent(new String(getResponseData()));
            JSONObject jResult = new JSONObject(getResponseContent());                    
            int code = jResult.optInt("status", -1);
            // Status 1 or 7 counts as success; a missing status reads as -1 and so fails.
            setIsBusinessSuccess(code == 1 || code == 7);
            setMsg(jResult.optString("info"));           
            if (isBusinessSuccess()) {

            	JSONArray jHotwordList = jResult.optJSONArray("querylist");
                // A missing or empty querylist leaves the list empty even on success. Entries are
                // appended in order, and calling this method again would append to the list rather
                // than replace it.
                if(jHotwordList != null && jHotwordList.length() > 0) {
                    int length = jHotwordList.length();
                    for (int i = 0; i < length; i++) {
                    	addHotword(jHotwordList.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body records the exception and clears the success flag. Hot words added
            // before the failure stay in the list.
            setException(e);
            setIsBusinessSuccess(false);
        }		
	}
}
