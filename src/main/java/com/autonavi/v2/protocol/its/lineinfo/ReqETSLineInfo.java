/*
 * Builds a request for ETS route information from an account, a calculation type, an arrival date
 * and time, and start, via and end points, then turns the reply into an ETSInfo. The constructors
 * validate and store the inputs, switch on parameter zipping, and add only the channel, device and
 * signature parameters. The route description itself is assembled later by wrapParams as a JSON
 * object that holds the credentials and a reqinfo block. dealBusinessData records code, success
 * and message, and parses the whole reply only when status is 0.
 */
package com.autonavi.v2.protocol.its.lineinfo;

import com.autonavi.v2.common.Sign;
import com.autonavi.v2.common.Util;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.ability.net.HttpClientRequest;
import com.autonavi.v2.protocol.model.Account;
import com.autonavi.v2.protocol.model.EDate;
import com.autonavi.v2.protocol.model.Point;
import com.autonavi.v2.protocol.model.ets.ETSInfo;
import com.autonavi.v2.protocol.model.ets.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ETS线路信息请求
 */
public class ReqETSLineInfo extends BaseRequest {
	/**
	 * ETS线路信息请求
	 */
	public static final String TYPE = "ReqETSLineInfo";

	/**
	 * 功能URL地址
	 */
	private static final String URL = "http://m5.amap.com/ws/transfer/auth/traffic/etaexpand?";

	/**
	 * 日期格式
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 时间格式
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss");

	/**
	 * 授权许可账户
	 */
	private Account mAccount;

	/**
	 * 算路类型
	 */
	private int mCalcType;

	/**
	 * 日期|时间
	 */
	private EDate mDate;

	/**
	 * 请求等级
	 */
	private int mReqLevel = -1;

	/**
	 * 起点坐标列表
	 */
	private List<Point> mStartPoints = new ArrayList<Point>();

	/**
	 * 途经点坐标列表
	 */
	private List<Point> mViaPoints = new ArrayList<Point>();

	/**
	 * 终点坐标
	 */
	private Point mEndPoint;

	/**
	 * ETS线路信息
	 */
	private ETSInfo mETSInfo;

	/**
	 * 
	 * @param account
	 *            授权许可账户
	 * @param calcType
	 *            算路类型
	 * @param arriveDate
	 *            到达日期|时间
	 * @param startPoints
	 *            起点
	 * @param viaPoints
	 *            经过点
	 * @param endPoint
	 *            终点
	 */
	public ReqETSLineInfo(Account account, int calcType, EDate arriveDate, List<Point> startPoints, List<Point> viaPoints, Point endPoint) throws IllegalArgumentException {
		// The EDate variant delegates with request level -1, which the private constructor treats
		// as unset, so reqlevel is never sent through this path.
		this(account, calcType, -1, arriveDate, startPoints, viaPoints, endPoint);
	}

	/**
	 * 
	 * @param account
	 *            授权许可账户
	 * @param calcType
	 *            算路类型
	 * @param arriveDate
	 *            日期|时间
	 * @param startPoints
	 *            起点
	 * @param viaPoints
	 *            经过点
	 * @param endPoint
	 *            终点
	 */
	public ReqETSLineInfo(Account account, int calcType, Date arriveDate, List<Point> startPoints, List<Point> viaPoints, Point endPoint) throws IllegalArgumentException {
		// Calculation type is validated early: setCalcType may throw IllegalArgumentException
		// before any parameter is added.
		this.setAccount(account);
		this.setCalcType(calcType);
		try {
			// The Date is split by the shared static formatters into a yyyyMMdd date string and an
			// HHmmss time string, using the default time zone; a time of 14:07:09, for example,
			// yields 140709.
			this.setDate(new EDate(DATE_FORMAT.format(arriveDate), TIME_FORMAT.format(arriveDate)));
		} catch (ParseException e) {
		}
		// Null start or via lists are ignored by the setters, leaving the empty lists created at
		// field initialisation, so wrapParams can always call size() on them.
		this.setStartPoints(startPoints);
		this.setViaPoints(viaPoints);
		this.setEndPoint(endPoint);

		// 设置请求能力
		this.setNetAbility(new HttpClientRequest());

		// 设置是否压缩请求的参数
		this.setIsZipParams(true);
		
		this.addParams("channel", "trafficard");
		this.addParams("diu", Util.getDiu(RequestManager.getAppContext()));
		this.addParams("div", Util.getIMEI(RequestManager.getAppContext()));
		// The sign parameter receives the same channel, diu and IMEI values added as plain
		// parameters just above, so these must change together.
		this.addSignParams("sign", "trafficard", Util.getDiu(RequestManager.getAppContext()), Util.getIMEI(RequestManager.getAppContext()));
		this.addParams("trafficsign", Sign.getTrafficSign(this.getAccount().getAccount(), this.getAccount().getPassword()));
	}

	/**
	 * 
	 * @param account
	 *            授权许可账户
	 * @param calcType
	 *            算路类型
	 * @param reqLevel
	 *            请求等级
	 * @param arriveDate
	 *            日期|时间
	 * @param startPoints
	 *            起点
	 * @param viaPoints
	 *            经过点
	 * @param endPoint
	 *            终点
	 */
	private ReqETSLineInfo(Account account, int calcType, int reqLevel, EDate arriveDate, List<Point> startPoints, List<Point> viaPoints, Point endPoint) throws IllegalArgumentException {
		this.setAccount(account);
		this.setCalcType(calcType);
		this.setDate(arriveDate);
		this.setStartPoints(startPoints);
		this.setViaPoints(viaPoints);
		this.setEndPoint(endPoint);
		// A negative level means none was given and leaves the default -1; values 0 to 15 are
		// stored, and anything above 15 throws from setReqLevel.
		if (reqLevel >= 0) {
			this.setReqLevel(reqLevel);
		}

		// 设置请求能力
		this.setNetAbility(new HttpClientRequest());

		// 设置是否压缩请求的参数
		this.setIsZipParams(true);
		
		this.addParams("channel", "trafficard");
		this.addParams("diu", Util.getDiu(RequestManager.getAppContext()));
		this.addParams("div", Util.getIMEI(RequestManager.getAppContext()));
		this.addSignParams("sign", "trafficard", Util.getDiu(RequestManager.getAppContext()), Util.getIMEI(RequestManager.getAppContext()));
		this.addParams("trafficsign", Sign.getTrafficSign(this.getAccount().getAccount(), this.getAccount().getPassword()));
		
	}

	@Override
	public JSONObject wrapParams() {

		// 包装请求参数
		JSONObject result = new JSONObject();
		try {
			// Credentials travel inside the JSON body here, while trafficsign, added in the
			// constructor, is derived from these same two values.
			result.put("userid", this.getAccount().getAccount());
			result.put("userpwd", this.getAccount().getPassword());
			JSONObject jReqInfo = new JSONObject();
			// uuid reuses the IMEI value that is also sent as div.
			jReqInfo.put("uuid", Util.getIMEI(RequestManager.getAppContext()));
			jReqInfo.put("calctype", this.getCalcType());
			// Both constructors end up here: their date input reaches the request only as these
			// two EDate strings.
			jReqInfo.put("arrivedate", this.getDate().getDate());
			jReqInfo.put("arrivetime", this.getDate().getTime());
			// reqlevel is written only when a level from 0 to 15 was set; the default -1 omits the
			// key.
			if (this.getReqLevel() >= 0) {
				jReqInfo.put("reqlevel", this.getReqLevel());
			}

			// Start and via arrays are added only when non-empty, so an empty list omits the key
			// rather than sending an empty array; each point's JSON is placed at its own list
			// index, keeping input order.
			int startPointCount = this.getStartPoints().size();
			if (startPointCount > 0) {
				JSONArray startPoints = new JSONArray();
				for (int i = 0; i < startPointCount; ++i) {
					startPoints.put(i, this.getStartPoints().get(i).toJSONObject());
				}
				jReqInfo.put("startpoint", startPoints);
			}

			int viaPointCount = this.getViaPoints().size();
			if (viaPointCount > 0) {
				JSONArray viaPoints = new JSONArray();
				for (int i = 0; i < viaPointCount; ++i) {
					viaPoints.put(i, this.getViaPoints().get(i).toJSONObject());
				}
				jReqInfo.put("viapoint", viaPoints);
			}

			// endpoint is always written and, unlike the two lists, it has no default value.
			jReqInfo.put("endpoint", this.getEndPoint().toJSONObject());
			result.put("reqinfo", jReqInfo);
		} catch (JSONException e) {
		}

		// On a JSONException the partly filled object is returned; because reqinfo is attached
		// only at the end, a failure while building it leaves only the credentials.
		return result;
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
	 */
	private void setAccount(Account account) {
		this.mAccount = account;
	}

	/**
	 * 获取算路类型
	 * 
	 * @return 算路类型
	 */
	public int getCalcType() {
		return mCalcType;
	}

	/**
	 * 设置算路类型
	 * 
	 * @param calcType
	 *            算路类型
	 * @exception IllegalArgumentException
	 *                参数不合法错误
	 */
	private void setCalcType(int calcType) throws IllegalArgumentException {
		// Route.isCalcTypeValid decides validity; an invalid type throws before the field changes,
		// which aborts the constructor.
		if (!Route.isCalcTypeValid(calcType)) {
			throw new IllegalArgumentException("Calculate type not valid!");
		}
		this.mCalcType = calcType;
	}

	/**
	 * 获取日期|时间
	 * 
	 * @return 日期|时间
	 */
	public EDate getDate() {
		return mDate;
	}

	/**
	 * 设置日期|时间
	 * 
	 */
	private void setDate(EDate date) {
		this.mDate = date;
	}

	/**
	 * 获取起点坐标列表
	 * 
	 * @return 起点坐标列表
	 */
	public List<Point> getStartPoints() {
		return mStartPoints;
	}

	/**
	 * 设置起点坐标列表
	 * 
	 * @param startPoints
	 *            起点坐标列表
	 */
	private void setStartPoints(List<Point> startPoints) {
		// A null list is ignored and the current list is kept; a non-null list is stored as the
		// same reference, so later changes made by the caller show up in the request.
		if (startPoints == null) {
			return;
		}
		this.mStartPoints = startPoints;
	}

	/**
	 * 获取途经点坐标列表
	 * 
	 * @return 途经点坐标列表
	 */
	public List<Point> getViaPoints() {
		return mViaPoints;
	}

	/**
	 * 设置途经点坐标列表
	 * 
	 * @param viaPoints
	 *            途经点坐标列表
	 */
	private void setViaPoints(List<Point> viaPoints) {
		if (viaPoints == null) {
			return;
		}
		this.mViaPoints = viaPoints;
	}

	/**
	 * 获取终点坐标
	 * 
	 * @return 终点坐标
	 */
	public Point getEndPoint() {
		return mEndPoint;
	}

	/**
	 * 设置终点坐标
	 * 
	 * @param endPoint
	 *            终点坐标
	 */
	private void setEndPoint(Point endPoint) {
		// Null is ignored, leaving the end point unchanged.
		if (endPoint == null) {
			return;
		}
		this.mEndPoint = endPoint;
	}

	/**
	 * 获取请求等级
	 * 
	 * @return 请求等级
	 */
	private int getReqLevel() {
		return mReqLevel;
	}

	/**
	 * 设置请求等级
	 * 
	 * @param reqLevel
	 *            请求等级
	 * @exception IllegalArgumentException
	 *                参数不合法错误
	 */
	private void setReqLevel(int reqLevel) throws IllegalArgumentException {
		// The accepted range is 0 to 15 inclusive; the constructor only calls this for
		// non-negative values, so in practice only values above 15 are rejected.
		if (reqLevel < 0 || reqLevel > 15) {
			throw new IllegalArgumentException("Reqeuest level not valid!");
		}
		this.mReqLevel = reqLevel;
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

			// 解析ETS路径信息
			this.setETSInfo(ETSInfo.parser(jResult));
		} catch (JSONException e) {
			// If the body is not valid JSON, code and message keep their earlier values; the
			// exception is stored and success is forced to false.
			this.setException(e);
			this.setIsBusinessSuccess(false);
		} 
	}

	/**
	 * 获取ETS线路信息
	 * 
	 * @return ETS线路信息
	 */
	public ETSInfo getETSInfo() {
		return mETSInfo;
	}

	/**
	 * 设置ETS线路信息
	 * 
	 * @param etsInfo
	 *            ETS线路信息
	 */
	private void setETSInfo(ETSInfo etsInfo) {
		this.mETSInfo = etsInfo;
	}

}
