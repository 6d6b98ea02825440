// A stand-in for the maker's parameter encoder and signer (server.aos.serverkey), which cannot be
// had here. Its plain scheme is the one the stand-in servers in stubs/server decode:
// amapEncode = standard Base64 of the UTF-8 text, amapEncodeBinary = the ASCII bytes of standard
// Base64, sign = upper-case MD5 hex.
package com.autonavi.server.aos;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class serverkey {

	public static String amapEncode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] amapEncodeBinary(byte[] b) {
		return Base64.getEncoder().encode(b);
	}

	public static String sign(byte[] b) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02X", x & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
