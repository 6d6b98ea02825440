/*
 * Requests the fixed points configured for the traffic board in one or more cities and parses the
 * XML reply into ConfigInfo objects. The constructor checks the data type and city codes, joins
 * the codes into one comma-separated parameter, adds the data type and selects GET.
 * dealBusinessData then walks the start tags. The status tag decides success and the message tag
 * holds the error text. Each item with more than two attributes becomes one ConfigInfo appended to
 * the list returned by getConfigInfoList.
 */
package com.autonavi.v2.protocol.tib;

import android.util.Xml;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.model.tib.ConfigInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 项目-交通牌
 * 交通牌固定点标点配置信息
 */
public class ReqTibConfig extends BaseRequest{
	
	/**
	 * 请求类型名称
	 */
	public static final String TYPE = "ReqTibConfig";
	
	/**
	 * 只获取UI标点信息（不包含报警点）
	 * @see getDataType
	 */
	public static final int DATA_TYPE_NORMAL = 1;
	/**
	 * 获取报警点和UI标点信息
	 * @see getDataType
	 */
	public static final int DATA_TYPE_DETAIL = 2;
	
	/**
	 * 请求的URL地址
	 */
	private static final String URL = "http://forward.traffic.amap.com/RouteStatusService/TrafficBoard/config.do?";	
	
	/**
	 * 数据类型
	 * @see getDataType
	 */
	private int mDataType;
	/**
	 * 城市编码数组
	 */
	private String[] mCityCode;
	
	/**
	 * 标点列表
	 */
	private List<ConfigInfo> mConfigInfoList;

	/**
	 * 构造函数
	 * @param dataType 1：仅请求UI点
	 * 				   2：请求报警点与UI点
	 * @param cityCode 城市编码数组[可多选]
	 */
	public ReqTibConfig(int dataType, String... cityCode) throws IllegalArgumentException{
		super();
		mConfigInfoList = new ArrayList<ConfigInfo>();

		// Only DATA_TYPE_NORMAL (1) or DATA_TYPE_DETAIL (2) are accepted. A null city-code array
		// is rejected, but an empty one passes and yields an empty adcodes value.
		if(dataType != DATA_TYPE_NORMAL && dataType != DATA_TYPE_DETAIL) {
			throw new IllegalArgumentException("Invalid data type !");
		} else if(cityCode == null) {
			throw new IllegalArgumentException("Missing city code !");
		}
		
		setDataType(dataType);
		// Stores the caller's array itself, so getCityCode returns that same array and later
		// changes to it show through. The parameters built below, however, are taken from it now
		// and do not follow such changes.
		setCityCode(cityCode);

		// 获取城市编码
		int len = cityCode.length;
        StringBuffer runCityCodeString = new StringBuffer();
        // Joins the codes with commas and no trailing separator. For example, {"a","b","c"} gives
        // "a,b,c", and a single code gives just that code.
        for(int i = 0; i < len; i++) {
        	runCityCodeString.append(cityCode[i]);
        	if(i != len-1) {
        		runCityCodeString.append(",");
        	}
        }		
        
		// 得到固定参数
		addParams("adcodes", runCityCodeString.toString());
		addParams("datatype", dataType);
		
		// 设置请求方式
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
	
	public int getDataType() {
		return mDataType;
	}

	private void setDataType(int dataType) {
		this.mDataType = dataType;
	}
	
	/**
	 * 获取城市编码
	 * @return 城市编码数组
	 */
	public String[] getCityCode() {
		return mCityCode;
	}

	private void setCityCode(String[] cityCode) {
		this.mCityCode = cityCode;
	}
	
	public List<ConfigInfo> getConfigInfoList() {
		return this.mConfigInfoList;
	}
	
	/**
	 * 添加标点信息
	 * @param configInfo
	 */
	private void addConfigInfoList(ConfigInfo configInfo){
		this.mConfigInfoList.add(configInfo);		
	}

	@Override
	public void dealBusinessData(String response) {
		try {
			InputStream in = new ByteArrayInputStream(response.getBytes("UTF-8"));
			
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(in, "UTF-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 开始元素事件
					if ("status".equals(pullParser.getName())) {
						// 请求状态（0为成功）
						int status = Integer.parseInt(pullParser.nextText());
						setCode(status);
						if (getCode() == 0) {
							setIsBusinessSuccess(true);
						}
					} else if ("message".equals(pullParser.getName())) {
						// 错误原因
						setMsg(pullParser.nextText());
					} else if("item".equals(pullParser.getName())) {
						ConfigInfo configInfo = new ConfigInfo();
						// 标点配置信息
						int counts = pullParser.getAttributeCount();
						// An item with two or fewer attributes is skipped: the break leaves the
						// switch, so no ConfigInfo is added for it.
						if (counts <= 2) {
							break;
						} else {
							String attri, value;
							for (int i = 0; i < counts; i++) {
								attri = pullParser.getAttributeName(i);								
								value = pullParser.getAttributeValue(i);
								// 若当前属性值为null或空，则忽略该属性
								if(value == null || value.equals("")) {
									continue;
								}
								
								if ("id".equals(attri)) {
									configInfo.setId(value);
								} else if ("type".equals(attri)) {
									// Type, coordinates, location code, distance and angle are
									// parsed as numbers. A non-numeric value throws, is caught
									// below as a general exception and ends parsing with failure.
									// Items already added stay in the list.
									configInfo.setType(Integer.parseInt(value));
								} else if ("long".equals(attri)) {
									configInfo.setLongitude(Double.parseDouble(value));
								} else if ("lat".equals(attri)) {
									configInfo.setLatitude(Double.parseDouble(value));								
								} else if ("descript".equals(attri)) {
									configInfo.setDescription(value);
								} else if ("lc".equals(attri)) {
									configInfo.setLocationCode(Double.parseDouble(value));
								} else if ("dist".equals(attri)) {
									configInfo.setDistance(Double.parseDouble(value));
								} else if ("angle".equals(attri)) {
									configInfo.setAngle(Double.parseDouble(value));
								}
							}
							
							// Unrecognised attributes are ignored, so an item is added whenever it
							// had more than two attributes, even if none of them were recognised.
							addConfigInfoList(configInfo);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				
				eventCode = pullParser.next();
			}
		} catch (UnsupportedEncodingException unsupport) {
		} catch (XmlPullParserException e) {
			// Malformed XML clears the success flag. Items parsed before the error stay in the
			// list.
			setIsBusinessSuccess(false);
		} catch (IOException e) {
		} catch (Exception e) {
			setIsBusinessSuccess(false);
		}
	}	
}
