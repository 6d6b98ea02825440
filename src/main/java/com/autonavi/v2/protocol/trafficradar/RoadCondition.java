/*
 * Wraps the native traffic radar engine: init creates and starts it, the manual request methods
 * and setGPSInfo feed it, and destory shuts it down. The engine calls back through the
 * IFrameForTrafficRadar methods. Those callbacks and local failures all pass through
 * dispatchEvent, which turns them into listener events made of an EventType and a text payload.
 * HTTP work the engine asks for is handed to a TrafficRadarHttpRequest bound to the current engine
 * instance.
 */
package com.autonavi.v2.protocol.trafficradar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.trafficradar.IFrameForTrafficRadar;
import com.autonavi.trafficradar.TrafficRadar;
import com.autonavi.v2.common.Util;
import com.autonavi.v2.protocol.ErrorCode;
import com.autonavi.v2.protocol.RequestManager;
import com.autonavi.v2.protocol.ability.net.TrafficRadarHttpRequest;

public class RoadCondition implements IFrameForTrafficRadar {

	private static final int FAIL = 1;
	private static final int RECEIVED_TIB_ID = 3;
	private static final int ROUTE_CONDITION_CHANGED = 2;

	static {
		// The native library is loaded once, when the class is first used and before any
		// TrafficRadar object is made.
		System.loadLibrary("TrafficRadar");
	}

	/**
	 * This is null before init and after destory; most methods check it and either report a
	 * failure or do nothing.
	 */
	private TrafficRadar mTrafficRadar;

	private RoadConditionListener mListener;

	public RoadCondition(RoadConditionListener listener) {
		this.mListener = listener;
	}

	public boolean init(String sUsercode) {
		if (this.mTrafficRadar != null) {
			// Calling init again releases the old engine first, so only one instance stays open.
			destory();
		}
		mTrafficRadar = new TrafficRadar();
		// An empty user code returns false without raising an ERROR event, unlike a failed native
		// init.
		if (mTrafficRadar != null && !TextUtils.isEmpty(sUsercode)) {
			boolean bRet = false;
			try {
				bRet = mTrafficRadar.init(this, sUsercode, "0",
						Util.getIMEI(RequestManager.getAppContext()));
			} catch (Exception e) {
			}
			// Both an exception and a false return from the native init end here and report
			// RC_INIT.
			if (bRet == false) {
				dispatchEvent(FAIL, ErrorCode.RC_INIT);
				return false;
			}

			mTrafficRadar.setLogPath(Util.getExternalStroragePath(RequestManager
					.getAppContext()));

			mTrafficRadar.openTrafficRadio();
			return true;
		}
		return false;
	}

	public void destory() {
		if (this.mTrafficRadar != null) {
			mTrafficRadar.closeTrafficRadio();
			try {
				mTrafficRadar.destroy();
			} catch (Exception e) {
			}
			mTrafficRadar = null;
		}
	}

	public void requestFrontMessageByManual() {
		if (mTrafficRadar == null) {
			dispatchEvent(FAIL, "没有初始化，请先调用init()方法!");
		} else {
			int resType = mTrafficRadar.playTrafficRadarManual(0, null);
			// Only -1 and 2 are mapped to errors; any other result is treated as accepted.
			if (resType == -1) {
				dispatchEvent(FAIL, ErrorCode.RC_FRONT_REQUEST);
			} else if (resType == 2) {
				dispatchEvent(FAIL, ErrorCode.RC_FRONT_REQUEST_NOGPS);
			}
		}
	}

	public void requestAroundMessageByManual(double longitude, double latitude) {
		if (mTrafficRadar == null) {
			dispatchEvent(FAIL, "没有初始化，请先调用init()方法!");
		} else {
			int resType = mTrafficRadar.playTrafficRadarAround(2, longitude,
					latitude, 100000);
			// Only -1 is reported as an error here.
			if (resType == -1) {
				dispatchEvent(FAIL, ErrorCode.RC_AROUND_REQUEST);
			}
		}
	}

	public void setGPSInfo(double longitude, double latitude, double speed,
			double direction, int year, int month, int day, int hour,
			int minute, int second) {
		if (mTrafficRadar != null) {
			mTrafficRadar.setGPSInfor(2, longitude, latitude, speed, direction,
					year, month, day, hour, minute, second);
		}
	}

	/**
	 * Maps the message code to an EventType. ERROR uses toString, so non-String payloads such as
	 * the ErrorCode constants also work.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			if (msg.what == ROUTE_CONDITION_CHANGED) {
				notifyListener(mListener,
						RoadConditionListener.EventType.RECEIVE_MESSAGE,
						(String) msg.obj, null);
			} else if (msg.what == RECEIVED_TIB_ID) {
				notifyListener(mListener,
						RoadConditionListener.EventType.RECEIVE_TIB_ID,
						(String) msg.obj, null);
			} else if (msg.what == FAIL) {
				notifyListener(mListener,
						RoadConditionListener.EventType.ERROR,
						msg.obj.toString(), null);
			}
		}
	};


	protected void notifyListener(final RoadConditionListener tempListener,
			final RoadConditionListener.EventType event, final String data,
			final String attach) {
		// An Activity listener gets the call on its UI thread; any other listener is called on
		// whatever thread raised the event.
		if(tempListener instanceof Activity) {
			((Activity)tempListener).runOnUiThread(new Runnable(){

				@Override
				public void run() {
					tempListener.onRouteConditionChange(event, data);
				}
				
			});
		} else {
			tempListener.onRouteConditionChange(event, data);
		}
	}

	private void dispatchEvent(int event, Object data) {
		Message msg = Message.obtain();
		msg.what = event;
		msg.obj = data;
		// dispatchMessage runs handleMessage at once on the calling thread instead of queuing it,
		// so the listener is reached before dispatchEvent returns.
		handler.dispatchMessage(msg);
	}


	@Override
	public void showTrafficPanel(String strPicID) {
		// The picture id is forwarded as a RECEIVE_TIB_ID event.
		dispatchEvent(RECEIVED_TIB_ID, strPicID);
	}

	@Override
	public void hideTrafficPanel() {

	}

	@Override
	public void requestTrafficInfor() {
		double[] dDest = { 0 };
		mTrafficRadar.requestTrafficRadar(0, dDest);
	}

	@Override
	public void playNaviSound(String filePath) {
		// The sound file path is delivered as a RECEIVE_MESSAGE event.
		dispatchEvent(ROUTE_CONDITION_CHANGED, filePath);
	}

	@Override
	public void notifyTrafficRequestState(int iRequestType, int iStateResult) {
		// States 1 to 6 become ERROR events with a text reason; any other state is ignored.
		if (iStateResult == 1) {
			dispatchEvent(FAIL, "网络请求失败。");
		} else if (iStateResult == 2) {
			dispatchEvent(FAIL, "鉴权失败或是会话超时。");
		} else if (iStateResult == 3) {
			dispatchEvent(FAIL, "鉴权失败或是会话超时.");
		} else if (iStateResult == 4) {
			dispatchEvent(FAIL, "当前处于禁止播报的状态.");
		} else if (iStateResult == 5) {
			dispatchEvent(FAIL, "没有可播报路况.");
		} else if (iStateResult == 6) {
			dispatchEvent(FAIL, "自动请求时，过滤了重复性质的路况内容.");
		}

	}

	@Override
	public void netRequestHttp(int clientType, int connectID, int serverType,
			String url, String method, byte[] postData, int dataType) {

		// Each engine request becomes its own TrafficRadarHttpRequest, started at once, carrying
		// the engine and connectID along with the request fields.
		TrafficRadarHttpRequest request = new TrafficRadarHttpRequest(
				mTrafficRadar, connectID, serverType, url, method, postData,
				dataType);
		request.start();
	}

}
