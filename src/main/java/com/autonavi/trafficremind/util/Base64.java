/*
 * Wraps the JDK's standard Base64 decoder so callers only ever see IOException, for null or for
 * malformed input.
 */
package com.autonavi.trafficremind.util;

import java.io.IOException;

/**
 * Base64 解码（标准字母表）
 */
public class Base64 {

	/**
	 * @param s 标准 Base64 字符串
	 * @return 解码后的字节
	 * @throws IOException s 为 null 或不是合法的 Base64
	 */
	public static byte[] decode(String s) throws IOException {
		if (s == null) {
			throw new IOException("null Base64 input");
		}
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad Base64 input", e);
		}
	}
}
