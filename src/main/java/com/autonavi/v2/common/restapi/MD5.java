/*
 * Returns the MD5 digest of a string as hex text through Utils, or null for null input.
 */
package com.autonavi.v2.common.restapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String getMd5StandardString(String srcString) {
		if (srcString == null) {
			return null;
		}
		byte[] srcBytes = Utils.stringToBytes(srcString);
		byte[] md5Bytes = getMd5Bytes(srcBytes);
		return Utils.standardBytes2HexString(md5Bytes);
	}

	/**
	 * Returns null when the digest cannot be computed.
	 */
	private static byte[] getMd5Bytes(byte[] srcBytes) {
		byte[] mdBytes = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(srcBytes);

			mdBytes = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return mdBytes;
	}
}
