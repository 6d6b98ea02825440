/*
 * Sends a BaseRequest as a Volley text request. The raw body is stored with setResponseContent. A
 * Handler then runs dealBusinessData on it and calls doReqSuccess or doReqFail(null), according to
 * isBusinessSuccess. Volley errors go straight to netError. Headers and params come from the
 * request, and a non-empty tag cancels earlier queued requests with the same tag before this one
 * is added.
 */
package com.autonavi.v2.protocol.ability.net;

import android.os.Handler;
import android.text.TextUtils;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyStringRequest implements INetAbility {
	/**
	 * Created with the constructing thread's Looper, so parsing and the success or fail call run
	 * on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void doRequest(String method, final BaseRequest req, final String tag) {
		// Any method other than the exact text "POST" falls back to GET.
		int expect_method = Request.Method.GET;
        if ("POST".equals(method)) {
            expect_method = Request.Method.POST;
        }
		StringRequest request = new StringRequest(expect_method,
				req.getDecoratedUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						req.setResponseContent(response);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// dealBusinessData must run first, because it sets the flag that
								// picks success or failure.
								req.dealBusinessData(response);
								if (req.isBusinessSuccess()) {
									//返回success 状态
									req.doReqSuccess();
								} else {
									req.doReqFail(null);
								}
							}
						});
					}

					public void onEventMainThread(BaseRequest receivedReq) {
						if (receivedReq == req) {
							if (req.isBusinessSuccess()) {
								//返回success 状态
								req.doReqSuccess();
							} else {
								req.doReqFail(null);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						req.netError(error);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley reads these only for requests that have a body, such as POST; a GET sends
				// only what getDecoratedUrl holds.
				return req.getParams();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return req.getHeader();
			}
		};

		// Cancelling before adding leaves only the newest request with this tag.
		if (!TextUtils.isEmpty(tag)) {
			request.setTag(tag);
			RequestManager.getRequestQueue().cancelAll(tag);
		}
		RequestManager.getRequestQueue().add(request);
	}

}
