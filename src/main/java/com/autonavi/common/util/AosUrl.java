/*
 * Builds a form-style request body in which each params entry becomes key=value& and the string
 * ends with sign= holding the signature that Sign computes from the concatenated signList.
 */
package com.autonavi.common.util;

import java.util.List;
import java.util.Map;

/**
 * 服务器请求布包包装类
 * 
 *
 */
public class AosUrl {

	private static String baseUrl = "http://m5.amap.com";

	private static String channel = "trafficard";

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static String getChannel() {
		return channel;
	}

	private static StringBuffer buffer = null;

	public static String getRequestBody(Map<String, Object> params,
			List<String> signList) {

		String paramSign = Sign.getSign(signList);

		buffer = new StringBuffer();
		for (String key : params.keySet()) {
			Object value = params.get(key);

			String k = String.format("%s", key.toString());
			// A null value in params throws NullPointerException here, because toString is called
			// on it directly.
			String v = String.format("%s", value.toString());

			// No URL encoding is applied, and the pairs appear in the map's own iteration order.
			buffer.append(k + "=" + v + "&");
		}

		buffer.append(String.format("sign=%s", paramSign));
		return buffer.toString();
	}
}
