/*
 * Parses the XML city-list reply into a status code, the list's version and checksum, an optional
 * message, and one City per city element. dealBusinessData walks the pull-parser events once,
 * filling the fields that getVersion, getMD5 and getCities expose afterwards. Success is set only
 * when status is 0. Any parse error stops the walk and keeps whatever was read up to that point.
 */
package com.autonavi.v2.protocol.trafficradar;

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

public class ReqRouteConditionCityList extends BaseRequest {

	public static final String TYPE = "ReqRouteConditionCityList";

	public static final String URL = "http://forward.traffic.amap.com/RouteStatusService/fronttraffic/citylist.do";

	private String mVersion;
	private String mMD5;

	/**
	 * Grows across calls to dealBusinessData because nothing clears it, and getCities returns this
	 * same list.
	 */
	private List<City> mCities = new ArrayList<City>();

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public String getVersion() {
		return mVersion;
	}

	private void setVersion(String version) {
		this.mVersion = version;
	}

	public String getMD5() {
		return mMD5;
	}

	private void setMD5(String MD5) {
		this.mMD5 = MD5;
	}

	@Override
	public void dealBusinessData(String data) {
		InputStream in;
		try {
			in = new ByteArrayInputStream(data.getBytes("UTF-8"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if ("status".equals(parser.getName())) {
						setCode(Integer.parseInt(parser.nextText()));
						// A non-zero status, for example 3, stores the code but leaves the success
						// flag untouched.
						if (getCode() == 0) {
							setIsBusinessSuccess(true);
						}
					} else if ("cities".equals(parser.getName())) {
						int amount = parser.getAttributeCount();
						for (int i = 0; i < amount; i++) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if ("ver".equals(attrName)) {
								setVersion(attrValue);
							} else if ("md5".equals(attrName)) {
								setMD5(attrValue);
							}
						}
					} else if ("message".equals(parser.getName())) {
						setMsg(parser.nextText());
					} else if (parser.getName().equals("city")) {
						int amount = parser.getAttributeCount();
						City city = new City();
						for (int i = 0; i < amount; i++) {
							String attrName = parser.getAttributeName(i);

							String attrValue = parser.getAttributeValue(i);

							if ("adcode".equals(attrName)) {
								city.setCode(attrValue);
							} else if ("name".equals(attrName)) {
								city.setName(attrValue);
							} else if (city.getName() != null && city.getCode() != null) {
								break;
							}
						}
						// A City is added even when the element had neither adcode nor name,
						// leaving those fields null.
						addCities(city);
					}
				}
				type = parser.next();
			}
		} catch (UnsupportedEncodingException e) {
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	public List<City> getCities() {
		return mCities;
	}

	private void addCities(City city) {
		this.mCities.add(city);
	}
}
