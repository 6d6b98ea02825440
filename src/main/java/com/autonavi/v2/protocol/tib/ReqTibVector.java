/*
 * Builds an authenticated GET request for a traffic panel and turns its byte response into a
 * bitmap. The constructor stores the account, panel id and city code first, then reads them back
 * through the getters to fill the query parameters, so the setters must run before any addParams
 * call. On success the raw response bytes are rendered by the panel viewer before the base class
 * finishes. dealBusinessData reads an XML body for a status code and message.
 */
package com.autonavi.v2.protocol.tib;

import android.text.TextUtils;
import android.util.Xml;

import com.autonavi.traffic.ttpsdk.CTPPShowView;
import com.autonavi.v2.common.Sign;
import com.autonavi.v2.common.Util;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.ability.net.VolleyByteArrayRequest;
import com.autonavi.v2.protocol.model.Account;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


public class ReqTibVector extends BaseRequest {

	public static final String TYPE = "ReqTibVector";

	private static final String URL = "https://m5.amap.com/ws/transfer/auth/traffic/traffic-board/vector?";

	private Account mAccount;
	private int mPanelId;
	private String mCityCode;

	public ReqTibVector(Account account, int panelId, String cityCode) {
		setAccount(account);
		setPanelId(panelId);
		setCityCode(cityCode);

		addParams("deviceId", Util.getIMEI(RequestManager.getAppContext()));
		addParams("userid", getAccount().getAccount());
		addParams("userpwd", getAccount().getPassword());
		addParams("panelid", getPanelId());
		// adcode is left out entirely when the city code is null or empty, rather than sent as an
		// empty value.
		if (!TextUtils.isEmpty(getCityCode())) {
			addParams("adcode", getCityCode());
		}

		addParams("channel", "trafficard");
		addParams("diu", Util.getDiu(RequestManager.getAppContext()));
		addParams("div", Util.getIMEI(RequestManager.getAppContext()));
		// The signature is computed from the same channel, diu and IMEI values that are also sent
		// as separate parameters above.
		addSignParams("sign", "trafficard",
				Util.getDiu(RequestManager.getAppContext()),
				Util.getIMEI(RequestManager.getAppContext()));
		addParams("trafficsign",
				Sign.getTrafficSign(getAccount().getAccount(), getAccount()
						.getPassword()));

		setMethod("GET");

		// Byte-array transport keeps the response as raw bytes, which doReqSuccess passes to the
		// panel renderer.
		setNetAbility(new VolleyByteArrayRequest());
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	public Account getAccount() {
		return mAccount;
	}

	private void setAccount(Account account) {
		this.mAccount = account;
	}

	public int getPanelId() {
		return mPanelId;
	}

	private void setPanelId(int panelId) {
		this.mPanelId = panelId;
	}

	public String getCityCode() {
		return mCityCode;
	}

	private void setCityCode(String cityCode) {
		this.mCityCode = cityCode;
	}

	@Override
	public void doReqSuccess() {
		CTPPShowView showView = new CTPPShowView();
		// The bitmap is set before super.doReqSuccess so anything the base class triggers can
		// already read it.
		setBitmap(showView.ShowPanle(getResponseData()));

		super.doReqSuccess();
	}

	@Override
	public void dealBusinessData(String data) {
		// Success is assumed up front and only a status element flips it to false, so a body
		// without one counts as success.
		setIsBusinessSuccess(true);
		InputStream in;
		try {
			in = new ByteArrayInputStream(data.getBytes("UTF-8"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if ("status".equals(parser.getName())) {
						// nextText moves the parser to the element's end tag; a non-numeric status
						// throws and ends parsing with the flag already false.
						setCode(Integer.parseInt(parser.nextText()));
						setIsBusinessSuccess(false);
					} else if ("message".equals(parser.getName())) {
						setMsg(parser.nextText());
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
}
