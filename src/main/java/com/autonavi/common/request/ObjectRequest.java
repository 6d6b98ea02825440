/*
 * Fetches a URL with a Volley GET, decodes the body as text and maps it onto the class given to
 * the constructor, using one Gson shared by all requests. A parsed object goes to the listener
 * together with cache headers taken from the response. A null result, or any runtime failure
 * inside Gson, becomes a ParseError for the error listener. The listener is dropped in onFinish,
 * so nothing is delivered after the request has ended.
 */
package com.autonavi.common.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

/**
 * GET 请求：用 Gson 把 JSON 回复映射为指定类的对象
 * @param <T> 回复对应的类
 */
public class ObjectRequest<T> extends Request<T> {

	/**
	 * JSON 中不会有 Android 框架对象；结果类里这类字段（如 TrafficInfo 的路况光柱 Bitmap）由本地生成，
	 * 跳过它们，否则 Gson 会反射进 Bitmap 的内部而失败。
	 */
	private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return false;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			// Any class in an android. package is skipped wherever it appears as a field type, so
			// such fields are neither read nor written.
			return clazz.getName().startsWith("android.");
		}
	}).create();

	private Response.Listener<T> mListener;
	private final Class<T> mClazz;

	public ObjectRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
		super(Method.GET, url, errorListener);
		mListener = listener;
		mClazz = clazz;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String json;
		// 与 Volley 的 StringRequest 相同：按 Content-Type 中的 charset 解码
		try {
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset falls back to the platform default rather than failing the
			// request.
			json = new String(response.data);
		}
		try {
			T result = GSON.fromJson(json, mClazz);
			// 空回复不算结果，交给 ErrorListener
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		// After this the request no longer holds the listener, and deliverResponse skips a null
		// one.
		mListener = null;
	}
}
