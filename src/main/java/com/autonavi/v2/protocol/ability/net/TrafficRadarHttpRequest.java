/*
 * Holds everything the engine passed for one request and, when start is called, runs it on a new
 * thread with HttpURLConnection. For each request the engine gets either the data followed by a
 * success state, or only a failure state. Both are keyed by the id the engine gave.
 */
package com.autonavi.v2.protocol.ability.net;

import com.autonavi.trafficradar.TrafficRadar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Does one HTTP request the road-condition engine asked for (IFrameForTrafficRadar.netRequestHttp)
 * on its own thread, then hands the reply back to the engine: receiveNetData with the reply bytes,
 * and setNetRequestState with STATE_SUCCESS, or STATE_FAIL on an exception or a non-200 status.
 */
public class TrafficRadarHttpRequest {

	/** TrafficRadar.setNetRequestState: 0 success, anything else failure. */
	private static final int STATE_SUCCESS = 0;
	private static final int STATE_FAIL = 1;

	/**
	 * In milliseconds, used for both connecting and reading, so a stalled server fails after 15
	 * seconds in either phase.
	 */
	private static final int TIMEOUT = 15000;

	private TrafficRadar mTrafficRadar;
	private int mId;
	private String mUrl;
	private String mMethod;
	private byte[] mPostData;

	/**
	 * @param radar the engine the reply goes back to
	 * @param id the request's id, handed back with the reply
	 * @param serverType the server type (not used)
	 * @param url the url to fetch
	 * @param method "POST" or "GET"
	 * @param postData the body of a POST, null for GET
	 * @param dataType the data type (not used: the reply is handed over as received)
	 */
	public TrafficRadarHttpRequest(TrafficRadar radar, int id, int serverType,
			String url, String method, byte[] postData, int dataType) {
		mTrafficRadar = radar;
		mId = id;
		mUrl = url;
		mMethod = method;
		mPostData = postData;
	}

	public void start() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] data = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(mUrl).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setUseCaches(false);
					// "post" in any letter case selects POST; anything else, null included, stays
					// a GET.
					if (INetAbility.METHOD_POST.equalsIgnoreCase(mMethod)) {
						connection.setRequestMethod(INetAbility.METHOD_POST);
						connection.setDoOutput(true);
						// The stream is opened and closed even when postData is null, which sends
						// a POST with an empty body.
						OutputStream out = connection.getOutputStream();
						if (mPostData != null) {
							out.write(mPostData);
						}
						out.close();
					}
					// getResponseCode waits for the reply. Only a 200 is read; any other code
					// leaves data null and counts as a failure.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						InputStream in = connection.getInputStream();
						byte[] buffer = new byte[1024];
						int len;
						// read returns -1 at the end of the stream, and each pass copies a chunk
						// of up to 1024 bytes.
						while ((len = in.read(buffer)) > -1) {
							bytes.write(buffer, 0, len);
						}
						in.close();
						data = bytes.toByteArray();
					}
				} catch (Exception e) {
					// Any exception, a timeout included, discards data that was partly read.
					data = null;
				} finally {
					if (connection != null) {
						// disconnect runs on both paths, so the connection is released before the
						// engine is called.
						connection.disconnect();
					}
				}
				// The engine is called on this worker thread, not on the thread that called start.
				// An empty 200 body still counts as a success, with length 0.
				if (data != null) {
					mTrafficRadar.receiveNetData(mId, data, data.length);
					mTrafficRadar.setNetRequestState(mId, STATE_SUCCESS);
				} else {
					mTrafficRadar.setNetRequestState(mId, STATE_FAIL);
				}
			}
		}).start();
	}
}
