/*
 * Queries the status of one traffic-board device for an account and parses the XML reply. The
 * constructor builds every GET parameter up front from the account, panel id, optional city code
 * and device identifiers. It then adds a sign parameter and a traffic sign derived from the
 * account's user id and password. dealBusinessData reads the status, message and description tags.
 * After a response, getStatusDescription holds the device status text, or null if the tag was
 * absent.
 */
package com.autonavi.v2.protocol.tib;

import android.text.TextUtils;
import android.util.Xml;

import com.autonavi.v2.common.Sign;
import com.autonavi.v2.common.Util;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.model.Account;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 项目-交通牌
 * 查询设备状态
 */
public class ReqTibStatus extends BaseRequest{	
	/**
	 * 请求类型名称
	 */
	public static final String TYPE = "ReqTibStatus";
	
	/**
	 * 请求的URL地址
	 */
	private static final String URL = "https://m5.amap.com/ws/transfer/auth/traffic/traffic-board/status?";

	/**
	 * 账户
	 */
	private Account mAccount;
	/**
	 * 设备号
	 */
	private String mPanelId;
	/**
	 * 城市编码
	 */
	private String mCityCode;	

	/**
	 * 设备状态描述
	 */
	private String mStatusDescription;
	
	/**
	 * 构造函数
	 * @param account 账户
	 * @param panelId 设备号
	 * @param cityCode 城市编码
	 */
	public ReqTibStatus(final Account account,
						final String panelId, 
						final String cityCode) {
		super();
        setAccount(account);
        setPanelId(panelId);
        setCityCode(cityCode);

		// 得到固定参数
        addParams("deviceId", Util.getIMEI(RequestManager.getAppContext()));
		// The account must not be null, because its id and password are read here and again for
		// the traffic sign below.
		addParams("userid", getAccount().getAccount());
		addParams("userpwd", getAccount().getPassword());
		addParams("panelid", getPanelId());
		
		// The city code is optional; null or an empty string leaves adcode out.
		if(!TextUtils.isEmpty(getCityCode())) {
			addParams("adcode", getCityCode());
		}
		addParams("channel", "trafficard");
		addParams("diu", Util.getDiu(RequestManager.getAppContext()));
		// deviceId and div both carry the same Util.getIMEI value, while diu comes from
		// Util.getDiu.
		addParams("div", Util.getIMEI(RequestManager.getAppContext()));
		
		// Passes the same channel, diu and IMEI values that were added as plain parameters just
		// above.
		addSignParams("sign", "trafficard", Util.getDiu(RequestManager.getAppContext()), 
				Util.getIMEI(RequestManager.getAppContext()));
		// The traffic sign is computed from the account id and password, the same pair sent as
		// userid and userpwd.
		addParams("trafficsign", Sign.getTrafficSign(getAccount().getAccount(), getAccount().getPassword()));
		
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
	
	// set方法
	
	/**
	 * 设置设备状态描述
	 * @param 设备状态描述
	 */
	private void setStatusDescription(String statusDescription) {
		this.mStatusDescription = statusDescription;
	}

	private void setAccount(Account account) {
		this.mAccount = account;
	}
		
	private void setPanelId(String panelId) {
		this.mPanelId = panelId;
	}
	
	private void setCityCode(String cityCode) {
		this.mCityCode = cityCode;
	}

	// get方法	
	public String getStatusDescription() {
		return this.mStatusDescription;
	}

	public Account getAccount() {
		return mAccount;
	}

	public String getPanelId() {
		return mPanelId;
	}

	public String getCityCode() {
		return mCityCode;
	}

	@Override
	public void dealBusinessData(String response) {
		try {
			// Parses the response string argument as UTF-8 through a pull parser.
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
						// Status 0 sets success; a nonzero value is stored as the code without
						// changing the flag. A non-numeric status is caught below and marks the
						// request failed.
						setCode(status);
						if (getCode() == 0) {
							setIsBusinessSuccess(true);
						}
					} else if ("message".equals(pullParser.getName())) {
						// 错误信息
						setMsg(pullParser.nextText());
					} else if ("description".equals(pullParser.getName())) {
						// nextText reads the element's text. If the tag appears more than once,
						// the last value wins.
						setStatusDescription(pullParser.nextText());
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
			// Malformed XML clears the success flag. A status description read before the error is
			// kept.
			setIsBusinessSuccess(false);
		} catch (IOException e) {
		} catch (Exception e) {
			setIsBusinessSuccess(false);
		}
	}	
}
