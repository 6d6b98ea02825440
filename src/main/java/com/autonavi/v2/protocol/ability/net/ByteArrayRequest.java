/*
 * A Volley request whose result is the raw response body, passed unchanged to the listener
 * together with cache headers parsed from the reply.
 */
package com.autonavi.v2.protocol.ability.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley请求，原样返回服务器应答的字节；POST参数由调用者覆盖getParams()提供
 */
public class ByteArrayRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> mListener;

	/**
	 * @param method Request.Method.GET (0) or Request.Method.POST (1)
	 */
	public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// Nothing is parsed here, so every response that reaches this method counts as a success.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		// A null listener means the result is dropped without notice.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
