/*
 * Requests the list of cities that support the traffic board and parses the XML reply with a pull
 * parser. The constructor only creates the empty list and adds no parameters. dealBusinessData
 * walks the start tags once. The status tag sets the code and success flag, the cities tag
 * supplies the list version and md5, and the message tag holds the error text. Every city element
 * adds one City to the list returned by getCities.
 */
package com.autonavi.v2.protocol.tib;

import android.util.Xml;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.model.City;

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
 * 获取支持交通牌功能的城市列表
 */
public class ReqTibCityList extends BaseRequest{
	
	/**
	 * 请求类型名称
	 */
	public static final String TYPE = "ReqTIBCityList";
	
	/**
	 * 请求的URL地址
	 */
	public static final String URL = "http://forward.traffic.amap.com/RouteStatusService/CongestIndex/ver.do?";

	/**
	 * 城市列表
	 */
	private List<City> mCities;
	/**
	 * 版本号
	 */
	private String mVersion;
	/**
	 * mD5加密后的签名
	 */
	private String mMD5;
	
	/**
	 * 构造函数
	 */
	public ReqTibCityList() {
		super();
		mCities =  new ArrayList<City>();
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
	 * 添加城市列表
	 * @param city 城市列表
	 */
	private void addCities(City city) {
		this.mCities.add(city);		
	}
	
	/**
	 * 设置版本号
	 * @param 版本号
	 */
	private void setVersion(String version) {
		this.mVersion = version;
	}
	
	/**
	 * 设置mD5加密后的签名
	 * @param mD5加密后的签名
	 */
	private void setMD5(String mD5) {
		this.mMD5 = mD5;
	}

	// get方法
	
	/**
	 * 获得城市列表
	 * @return 城市列表
	 */
	public List<City> getCities() {
		return this.mCities;
	}

	/**
	 * 获得版本号
	 * @return 版本号
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * 获得mD5加密后的签名
	 * @return mD5加密后的签名
	 */
	public String getMD5() {
		return mMD5;
	}

	@Override
	public void dealBusinessData(String response) {
		try {
			// Unlike the JSON requests, this parses the response string argument, re-encoded as
			// UTF-8 bytes for the parser.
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
						// status(0为成功)
						int status = Integer.parseInt(pullParser.nextText());
						// Only a status of 0 sets success; any other value is stored as the code
						// without changing the flag here. A non-numeric status throws, and the
						// general catch below marks the request failed.
						setCode(status);
						if (getCode() == 0) {
							setIsBusinessSuccess(true);
						}
					} else if("cities".equals(pullParser.getName())) {
						// 获取城市列表版本和md5值
						int counts = pullParser.getAttributeCount();
						String attri, value;
						// Attributes other than ver and md5 are ignored. If either one is missing,
						// its getter keeps returning null.
						for (int i = 0; i < counts; i++) {
							attri = pullParser.getAttributeName(i);	
							value = pullParser.getAttributeValue(i);

							if ("ver".equals(attri)) {
								setVersion(value);
							} else if ("md5".equals(attri)) {
								setMD5(value);
							}
						}
					} else if ("message".equals(pullParser.getName())) {
						// 错误信息
						setMsg(pullParser.nextText());
					} else if ("city".equals(pullParser.getName())) {
						// 获取城市列表信息
						int counts = pullParser.getAttributeCount();
						// A City is added for every city element, even one without adcode or name;
						// for a missing attribute, the matching setter is simply never called.
						City city = new City();
						for (int i = 0; i < counts; i++) {
							String attri = pullParser.getAttributeName(i);	
							String value = pullParser.getAttributeValue(i);
							
							if ("adcode".equals(attri)) {
								city.setCode(value);
							} else if("name".equals(attri)) {
								city.setName(value);
							} else {
								// 编码和名称都已取得时不再读取其余属性
								if(city.getName() != null && city.getCode() != null) {
									break;
								}
							}
						}
						
						addCities(city);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				// Advances to the next event. The loop ends only at END_DOCUMENT or when an
				// exception leaves it.
				eventCode = pullParser.next();
			}
		} catch (UnsupportedEncodingException unsupport) {
		} catch (XmlPullParserException e) {
			// Malformed XML marks the request failed. Cities parsed before the error remain in the
			// list.
			setIsBusinessSuccess(false);
		} catch (IOException e) {
		} catch (Exception e) {
			setIsBusinessSuccess(false);
		}
	}
}
