// Stand-in for the maker's URL/digest helper: getURL(text, "MD5") is the lower-case hex MD5 of text's UTF-8 bytes.
package com.autonavi.minimap.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OldURL {

	/**
	 * @return lower-case hex digest of text's UTF-8 bytes, null for a null text or an unknown algorithm
	 */
	public static String getURL(String text, String algorithm) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
