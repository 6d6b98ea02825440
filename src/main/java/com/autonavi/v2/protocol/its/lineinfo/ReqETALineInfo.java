/*
 * Builds a signed GET request for ETA line information between a start point and an end point, and
 * turns the JSON reply into an ETAInfo. The constructor does all the setup at once: it stores the
 * inputs, adds every query parameter (coordinates, encoded addresses, optional start time, account
 * credentials, device identifiers and signatures), then sets the HTTP ability and the GET method.
 * When the response arrives, dealBusinessData records code, success flag and message. Only when
 * status is 0 does it parse the data object, passing the full-path flag on to ETAInfo.parser.
 */
package com.autonavi.v2.protocol.its.lineinfo;

import android.text.TextUtils;

import com.autonavi.v2.common.Sign;
import com.autonavi.v2.common.Util;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.ability.net.HttpClientRequest;
import com.autonavi.v2.protocol.model.Account;
import com.autonavi.v2.protocol.model.Point;
import com.autonavi.v2.protocol.model.eta.ETAInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ETA线路信息请求
 */

public class ReqETALineInfo extends BaseRequest {
	/**
	 * ETA线路信息请求
	 */
	public static final String TYPE = "ReqETALineInfo";

	/**
	 * 功能URL地址
	 */
	private static final String URL = "http://m5.amap.com/ws/transfer/auth/traffic/forward/custom-traffic?";

	/**
	 * 授权许可账户
	 */
	private Account mAccount;

	/**
	 * 起点
	 */
	private Point mStartPoint;

	/**
	 * 终点
	 */
	private Point mEndPoint;

	/**
	 * 开始时间
	 */
	private String mStartTime;

	/**
	 * ETA线路信息
	 */
	private ETAInfo mETAInfo;
	
	/**
	 * 是否解析完整路线
	 */
	private boolean mIsParserFullPath;

	/**
	 * 处理乱码的次数
	 */
	private int mDealedMessyCodeCount;

	/**
	 * 构造函数
	 * 
	 * @param account
	 *            授权许可账户
	 * @param startPoint
	 *            起点
	 * @param endPoint
	 *            终点
	 * @param startTime
	 *            开始时间
	 */
	public ReqETALineInfo(Account account, Point startPoint, Point endPoint, String startTime) {
		// The public entry point always leaves full-path parsing off; only the package-private
		// constructor can turn it on.
		this(account, startPoint, endPoint, startTime,false);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param account
	 *            授权许可账户
	 * @param startPoint
	 *            起点
	 * @param endPoint
	 *            终点
	 * @param startTime
	 *            开始时间
	 * @param isParserFullPath
	 *            是否解析完整路线           
	 * 
	 */
	ReqETALineInfo(Account account, Point startPoint, Point endPoint, String startTime, boolean isParserFullPath) {
		// Fields are stored before any addParams call because the parameter block reads them back
		// through the getters; account, start point and end point must therefore be non-null
		// before the getter chains below run.
		this.setAccount(account);
		this.setStartPoint(startPoint);
		this.setEndPoint(endPoint);
		this.setStartTime(startTime);
		this.setIsParserFullPath(isParserFullPath);

		// 设置请求参数
		this.addParams("blon", this.getStartPoint().getLongitude());// 起点经度
		this.addParams("blat", this.getStartPoint().getLatitude());// 起点纬度
		try {
			// URLEncoder turns spaces into '+', so each '+' is replaced with %20; for example an
			// address "A B" becomes A%20B. A literal '+' in the address is already encoded as %2B
			// and is not touched. If encoding throws, baddr is simply left out.
			this.addParams("baddr", URLEncoder.encode(this.getStartPoint().getAddress(), "UTF-8").replace("+", "%20"));// 起点地址
		} catch (UnsupportedEncodingException e) {
		}
		this.addParams("elon", this.getEndPoint().getLongitude());// 终点经度
		this.addParams("elat", this.getEndPoint().getLatitude());// 终点纬度
		try {
			this.addParams("eaddr", URLEncoder.encode(this.getEndPoint().getAddress(), "UTF-8").replace("+", "%20"));// 终点地址
		} catch (UnsupportedEncodingException e) {
		}
		// The start time is sent only when it is neither null nor empty; otherwise the parameter
		// is omitted rather than sent blank.
		if (!TextUtils.isEmpty(startTime)) {
			this.addParams("startTime", startTime);// 请求开始时间
		}
		this.addParams("needOffset", 0);
		this.addParams("userid", this.getAccount().getAccount());// 用户账号
		this.addParams("userpwd", this.getAccount().getPassword());// 用户密码
		this.addParams("deviceId", Util.getIMEI(RequestManager.getAppContext()));// 本机器IMEI号 
		this.addParams("channel", "trafficard");
		this.addParams("diu", Util.getDiu(RequestManager.getAppContext()));
		this.addParams("div", Util.getIMEI(RequestManager.getAppContext()));
		// The sign parameter receives the same channel, diu and IMEI values that are added as
		// plain parameters just above, so these must stay in step if any one is changed.
		this.addSignParams("sign", "trafficard", Util.getDiu(RequestManager.getAppContext()), Util.getIMEI(RequestManager.getAppContext()));
		// trafficsign is computed by Sign from the same account name and password that are sent as
		// userid and userpwd.
		this.addParams("trafficsign", Sign.getTrafficSign(this.getAccount().getAccount(), this.getAccount().getPassword()));
		
		// 设置请求能力
		this.setNetAbility(new HttpClientRequest());
		// 设置请求方法
		this.setMethod("GET");
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getUrl() {
		return URL;
	}

	/**
	 * 获取授权许可账户
	 * 
	 * @return 授权许可账户
	 */
	public Account getAccount() {
		return mAccount;
	}

	/**
	 * 设置授权许可账户
	 * 
	 * @param account
	 *            授权许可账户
	 */
	private void setAccount(Account account) {
		this.mAccount = account;
	}

	/**
	 * 获取起点
	 * 
	 * @return 起点
	 */
	public Point getStartPoint() {
		return mStartPoint;
	}

	/**
	 * 设置起点
	 * 
	 * @param startPoint
	 *            起点
	 */
	private void setStartPoint(Point startPoint) {
		this.mStartPoint = startPoint;
	}

	/**
	 * 获取终点
	 * 
	 * @return 终点
	 */
	public Point getEndPoint() {
		return mEndPoint;
	}

	/**
	 * 设置终点
	 * 
	 * @param endPoint
	 *            终点
	 */
	private void setEndPoint(Point endPoint) {
		this.mEndPoint = endPoint;
	}

	/**
	 * 获取开始时间
	 * 
	 * @return 开始时间
	 */
	public String getStartTime() {
		return mStartTime;
	}

	/**
	 * 设置开始时间
	 * 
	 * @param startTime
	 *            开始时间
	 */
	private void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}

	/**
	 * 获取ETA线路信息
	 * 
	 * @return ETA线路信息
	 */
	public ETAInfo getETAInfo() {
		return mETAInfo;
	}

	/**
	 * 设置ETA线路信息
	 * 
	 * @param etaInfo
	 *            ETA线路信息
	 */
	private void setETAInfo(ETAInfo etaInfo) {
		this.mETAInfo = etaInfo;
	}
	
	/**
	 * 是否解析完整路线
	 * @return true-解析完整路线信息
	 */
	public boolean isParserFullPath() {
		return mIsParserFullPath;
	}

	/**
	 * 设置是否解析完整路线
	 * @param isParserFullPath
	 */
	private void setIsParserFullPath(boolean isParserFullPath) {
		this.mIsParserFullPath = isParserFullPath;
	}

	@Override
	public void dealBusinessData(String response) {
		try {
			JSONObject jResult = new JSONObject(response);

			// status:错误代码
			this.setCode(jResult.optInt("status", -1));
			// 是否业务成功
			this.setIsBusinessSuccess(this.getCode() == 0);
			// message:错误描述
			this.setMsg(jResult.optString("message"));

			// 业务失败后直接返回
			if (!this.isBusinessSuccess()) {
				return;
			}

			// 解析data字段
			JSONObject data = jResult.optJSONObject("data");
			// The flag fixed at construction becomes the second argument of ETAInfo.parser; the
			// two branches differ only in that boolean.
			if (this.isParserFullPath()) {
				this.setETAInfo(ETAInfo.parser(data,true));
			} else {
				this.setETAInfo(ETAInfo.parser(data,false));
			}

		} catch (JSONException e) {
			// If the body is not valid JSON, the exception is thrown before code and message are
			// set, so those keep their earlier values while the exception is stored and success is
			// forced to false.
			this.setException(e);
			this.setIsBusinessSuccess(false);
		}
	}
}
