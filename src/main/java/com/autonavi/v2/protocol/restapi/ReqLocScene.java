/*
 * Asks the location-scene service whether a coordinate lies near the user's home, workplace or
 * other regular places, and parses the JSON reply into a scene code plus optional home and
 * workplace details. The three-argument constructor delegates to the five-argument one with a null
 * date and a range of -1, so neither optional parameter is sent. All query parameters, the header
 * and the binary network ability are set once in the constructor; the setters afterwards only
 * change fields. dealBusinessData fills the scene code and details, and getResultDesc turns a
 * scene code into display text.
 */
package com.autonavi.v2.protocol.restapi;

import com.autonavi.v2.common.Util;
import com.autonavi.v2.common.restapi.APIUtil;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.ability.net.RestBineryRequest;
import com.autonavi.v2.protocol.model.restapi.LocationDesc;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目-共用功能
 * 地理小场景获取
 */
public class ReqLocScene extends BaseRequest{
	
	/**
	 * 请求类型名称
	 */
	public static final String TYPE = "ReqLocScene";
	
	/**
	 * 请求的URL地址
	 */
	private final static String URL = "https://restapi.amap.com/v3/locscene?";
	
	/**
	 * 给定位置不在常驻位置范围内
	 */
	public static final int RESULT_NOT_FOUND = 0; 	
	/**
	 * 给定位置在家附近
	 */	
	public static final int RESULT_HOME = 1; 		
	/**
	 * 给定位置在工作地附近
	 */	
	public static final int RESULT_WORKPLACE = 2; 	
	/**
	 * 给定位置在常驻位置范围内，但无法判断常驻位置名称
	 * （无法找到小区名\公司名）
	 */
	public static final int RESULT_PERMANENT = 3;	
	/**
	 * 给定位置不在常驻位置范围内，但是和给定位置在同一区县
	 */
	public static final int RESULT_DISTRICT = 4; 	
	/**
	 * 给定位置不在常驻位置范围内，但是和给定位置在同一城市
	 */
	public static final int RESULT_CITY = 5; 		
	/**
	 * 给定位置不在城市范围内
	 */
	public static final int RESULT_NOT_IN_RESIDE_CITY = 6;	
	
	/**
	 * 日期解析
	 */
	private static SimpleDateFormat DATA_FORMAT = new SimpleDateFormat("yyyyMMdd");
	/**
	 * 六位数的格式化类
	 */
	private static DecimalFormat DF = new DecimalFormat("0.######");
	
	//request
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
	 * 给定时间（为空时不传该参数）
	 */
	private Date mDate;
	/**
	 * 用户自定义常驻位置范围大小（不大于0时不传该参数）
	 */
	private int mRange = -1;
	
	//response
	/**
	 * 地理小场景
	 * @see：RESULT_HOME、RESULT_WORKPLACE等
	 */
	private int mLocScene;
	/**
	 * 家
	 */
	private LocationDesc mHome;
	/**
	 * 工作地
	 */
	private LocationDesc mWorkplace;

	/**
	 * 构造函数（实时数据）
	 */
	public ReqLocScene(String key, double longitude, double lantitude) {
		this(key, longitude, lantitude, null, -1);
	}

	/**
	 * 构造函数（历史数据）
	 */
	public ReqLocScene(String key, double longitude, double lantitude, Date date, int range) {
		super();
        setUserKey(key);
        setLongitude(longitude);
        setLatitude(lantitude);
        setDate(date);
        setRange(range);
		
        // 得到固定参数
        APIUtil.setKey(getUserKey());
        addParams("key", APIUtil.getKey(RequestManager.getAppContext()));
		// Uses the same six-decimal rounding as the location value elsewhere. For example,
		// 121.47370012 rounds to 121.473700 and is sent as "121.4737" once trailing zeros are
		// dropped.
		addParams("location", String.valueOf(Double.parseDouble(DF.format(longitude)))+","+String.valueOf(Double.parseDouble(DF.format(lantitude))));
		addParams("sn", Util.getIMEI(RequestManager.getAppContext()));	
		// The date is sent only when one is given, formatted as yyyyMMdd by the shared static
		// formatter.
		if(date != null) {
			addParams("date", DATA_FORMAT.format(date));
		}
		
		// Only a positive range is sent, so both 0 and the default -1 leave the parameter out.
		if (range > 0) {
			addParams("range", range);
		}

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
	
	public String getUserKey() {
		return mUserKey;
	}

	public void setUserKey(String userKey) {
		this.mUserKey = userKey;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}
	
	public int getLocScene() {
		return mLocScene;
	}

	private void setLocScene(int locScene) {
		this.mLocScene = locScene;
	}
	
	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}	
	
	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}
	
	public int getRange() {
		return mRange;
	}

	public void setRange(int range) {
		this.mRange = range;
	}
	
	public LocationDesc getHome() {
		return mHome;
	}

	private void setHome(LocationDesc home) {
		this.mHome = home;
	}

	public LocationDesc getWorkplace() {
		return mWorkplace;
	}

	private void setWorkplace(LocationDesc workplace) {
		this.mWorkplace = workplace;
	}

	@Override
	public void dealBusinessData(String response) {
        // Works on the stored response bytes rather than the response argument. Null bytes mean a
        // failed request with a fixed message.
        if (getResponseData() == null) {
            setIsBusinessSuccess(false);
            setResponseContent("请求失败！");
            return;
        }
        try {
            setResponseContent(new String(getResponseData()));
            JSONObject jResult = new JSONObject(getResponseContent());                    
            int code = jResult.optInt("status", -1);
            // Status 1 or 7 counts as success; a missing status reads as -1 and fails.
            setIsBusinessSuccess(code == 1 || code == 7);
            setMsg(jResult.optString("info"));           
            if (isBusinessSuccess()) {
            	// A missing result field reads as 0, which equals RESULT_NOT_FOUND.
            	setLocScene(jResult.optInt("result"));
            	
            	JSONObject jResultDetail = jResult.optJSONObject("detail_result");
            	// Home and workplace are parsed only when detail_result and the matching object
            	// exist. Either getter can therefore still return null after a successful request.
            	// Each parsed location is tagged with its LocationDesc type.
            	if(jResultDetail != null) {
            		// 家详细信息
            		if(jResultDetail.optJSONObject("home") != null) {
            			setHome(LocationDesc.parserFromJson(LocationDesc.TYPE_HOME, jResultDetail.optJSONObject("home")));
            		}
            		
            		// 工作地详细信息
            		if(jResultDetail.optJSONObject("workplace") != null) {
            			setWorkplace(LocationDesc.parserFromJson(LocationDesc.TYPE_WORKPLACE, jResultDetail.optJSONObject("workplace")));
            		}
            	}
            } 
        } catch (JSONException e) {
            // A JSON error records the exception and marks the request failed. Values set before
            // the error, such as the scene code, keep their values.
            setException(e);
            setIsBusinessSuccess(false);
        }		
	}

	/**
	 * 获取结果描述信息
	 * @param locScene 结果码
	 * @see RESULT_HOME、RESULT_DISTRICT等
	 * @return 结果描述信息
	 */
	public static String getResultDesc(int locScene) {
		// Maps each RESULT_ constant to its label; for example, 2 gives the workplace label. Any
		// code outside 0 to 6 returns null, so callers must handle a null result.
		switch(locScene) {
		case RESULT_NOT_FOUND:
			return "未匹配到用户";
		case RESULT_HOME:
			return "家附近";
		case RESULT_WORKPLACE:
			return "工作地附近";
		case RESULT_PERMANENT:
			return "常驻位置附近";
		case RESULT_DISTRICT:
			return "所在区";
		case RESULT_CITY:
			return "所在城市";
		case RESULT_NOT_IN_RESIDE_CITY:
			return "非所在城市";
		default:
			return null;
		}
	}
}
