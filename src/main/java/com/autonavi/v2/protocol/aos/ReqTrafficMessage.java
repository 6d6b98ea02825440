/*
 * Sends a start point and an end point, each with coordinates and an address, and reads back a
 * traffic push title and message. The constructor fills the params, signs only the channel and
 * sets GET. dealBusinessData then keeps pushtitle and pushmessage from the "traffic" object when
 * the code is 1.
 */
package com.autonavi.v2.protocol.aos;

import android.net.Uri;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.model.Point;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息透传接口
 */
public class ReqTrafficMessage extends BaseRequest {
	public static final String TYPE = "ReqTrafficMessage";
	private static final String URL = "http://m5.amap.com/ws/mapapi/traffic/eta/message?";
	
	private String mMessageTitle;
	private String mMessage;

	public ReqTrafficMessage(Point aStartPoint, Point aEndPoint) {
		addParams("channel", "trafficard");
		addParams("blon", aStartPoint.getLongitude());
		addParams("blat", aStartPoint.getLatitude());
		try {
			// Both addresses are URL-encoded (a space as %20, which the encrypted params decode back).
			// If encoding throws, baddr is left out.
			addParams("baddr", URLEncoder.encode(aStartPoint.getAddress(), "UTF-8").replace("+", "%20"));
		} catch (UnsupportedEncodingException e) {
		}
		addParams("elon", aEndPoint.getLongitude());
		addParams("elat", aEndPoint.getLatitude());
		// Uri.encode already writes a space as %20, so eaddr needs no replace step, unlike baddr.
		addParams("eaddr", Uri.encode(aEndPoint.getAddress()));
		addParams("devicetype", 1);
		addParams("output", "json");
		// Only the channel goes to addSignParams; no coordinate or address is signed.
		addSignParams("sign", "trafficard");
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

	@Override
	public void dealBusinessData(String response) {
		try {
			JSONObject jResult = new JSONObject(response);
			// Only code 1 succeeds; a missing code reads as -1.
			setIsBusinessSuccess(jResult.optInt("code", -1) == AOSErrorCode.RETURN_CODE_SUCCESS);
			setMsg(jResult.optString("message"));

			// When there is no traffic object, or the code is not 1, the title and message stay
			// null.
			if (isBusinessSuccess() && jResult.optJSONObject("traffic") != null) {
				JSONObject jTraffic = jResult.optJSONObject("traffic");
				setMessageTitle(jTraffic.optString("pushtitle"));
				setMessage(jTraffic.optString("pushmessage"));
			}
		} catch (JSONException e) {
			// The title and message keep their earlier values when the text is not a JSON object.
			setException(e);
			setIsBusinessSuccess(false);
		}
	}

	public String getMessageTitle() {
		return mMessageTitle;
	}

	private void setMessageTitle(String aMessageTitle) {
		mMessageTitle = aMessageTitle;
	}

	public String getMessage() {
		return mMessage;
	}

	private void setMessage(String aMessage) {
		this.mMessage = aMessage;
	}
}
