/*
 * Low-level helpers for the restapi header and sign: UTF-8 bytes, lower-case hex, gzip,
 * length-prefixed fields and the RSA public key. The key is read from a certificate resource on
 * first use and cached in a static field. getPublicKey is synchronized, so only one thread reads
 * the certificate.
 */
package com.autonavi.v2.common.restapi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.zip.GZIPOutputStream;

/**
 * Byte, hex, gzip and key helpers for the restapi header and sign.
 */
public class Utils {

	/**
	 * X.509 certificate (PEM) that carries the 1024-bit RSA public key for X-INFO; it ships as a
	 * resource beside this class.
	 */
	private static final String PUBLIC_KEY_CERT = "xinfo.cer";

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static PublicKey mPublicKey = null;

	/**
	 * UTF-8 bytes of the string; null gives an empty array.
	 */
	public static byte[] stringToBytes(String str) {
		if (str == null) {
			return new byte[0];
		}
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always provides UTF-8, so this branch exists only to satisfy the checked
			// exception.
			return str.getBytes();
		}
	}

	/**
	 * Two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0"; null gives null.
	 */
	public static String standardBytes2HexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask undoes sign extension: (byte) 0xa0 is -96, >> 4 gives -6, and & 0x0f gives
			// 10, the digit 'a'.
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	public static byte[] gZip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		try {
			gzip.write(data);
			// finish writes the gzip trailer before the bytes are taken, and close in finally
			// releases the deflater even if write throws.
			gzip.finish();
		} finally {
			gzip.close();
		}
		return bos.toByteArray();
	}

	/**
	 * Writes the length byte, then the first (len & 0xff) bytes of data, so a reader that takes
	 * the length as unsigned always finds the next field.
	 */
	public static void writeField(ByteArrayOutputStream outputStream, byte len, byte[] data) {
		// len & 0xff reads the byte as 0..255, so (byte) 0xc8 is 200. With only 150 data bytes,
		// the length written is 150, matching what follows it.
		int n = Math.min(len & 0xff, data.length);
		outputStream.write(n);
		outputStream.write(data, 0, n);
	}

	/**
	 * The public key of the certificate shipped as a class path resource; read once and cached.
	 */
	public static synchronized PublicKey getPublicKey(Context context)
			throws CertificateException, IOException {
		if (mPublicKey != null) {
			return mPublicKey;
		}
		// The name is relative, so it is looked up in this class's package directory.
		InputStream in = Utils.class.getResourceAsStream(PUBLIC_KEY_CERT);
		if (in == null) {
			throw new IOException("missing resource " + PUBLIC_KEY_CERT);
		}
		try {
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
			// The key is cached only when parsing succeeds, so a failure is retried on the next
			// call.
			mPublicKey = cert.getPublicKey();
		} finally {
			in.close();
		}
		return mPublicKey;
	}
}
