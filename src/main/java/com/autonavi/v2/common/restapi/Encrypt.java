/*
 * Provides the two steps the X-INFO header needs: RSA encryption of one block with a given key,
 * and single-line Base64 of the result.
 */
package com.autonavi.v2.common.restapi;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Base64 and RSA used to build the X-INFO header.
 */
public class Encrypt {

	/**
	 * Standard Base64 on one line (no line breaks, so it fits an HTTP header).
	 */
	public static String encodeBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * RSA with PKCS#1 v1.5 padding: at most 117 bytes in for a 1024-bit key, 128 bytes out.
	 */
	public static byte[] rsaEncrypt(byte[] data, Key key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		// PKCS#1 v1.5 padding takes 11 bytes, which leaves 117 of a 1024-bit key's 128. Longer
		// input makes doFinal throw IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
