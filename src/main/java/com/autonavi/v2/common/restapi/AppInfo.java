/*
 * Reads facts about the calling app for request headers, using its Context and PackageManager, and
 * holds the restapi key in a static field set by setKey. The label, version and signature readers
 * catch every Throwable, print it and fall back to an empty string. A failed lookup therefore
 * gives "" (or an empty SHA1 part) rather than an exception.
 */
package com.autonavi.v2.common.restapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The calling app's package, name, version, signing SHA1 and the restapi key.
 */
public class AppInfo {

	/**
	 * Static, so one key serves every request in the process.
	 */
	private static String mKey = "";

	/**
	 * Null is kept as "", so a request without a key sends none rather than the previous one.
	 */
	public static void setKey(String key) {
		mKey = key == null ? "" : key;
	}

	/**
	 * The key last given to setKey, "" before that.
	 */
	public static String getKey(Context context) {
		return mKey;
	}

	/**
	 * "SHA1;package": the SHA1 of the app's first signing certificate as upper-case hex pairs
	 * joined by ':' (as keytool prints it), e.g. "AB:01:...;com.example.app". An app with no
	 * signature gives ";com.example.app".
	 */
	public static String getSHA1AndPackage(Context context) {
		String sha1 = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// Only the first certificate is hashed; any other signers are ignored.
			if (signatures != null && signatures.length > 0) {
				byte[] digest = MessageDigest.getInstance("SHA1").digest(
						signatures[0].toByteArray());
				// Example: a 20-byte SHA1 digest gives 40 hex digits, which are upper-cased here.
				String hex = Utils.standardBytes2HexString(digest).toUpperCase();
				StringBuilder sb = new StringBuilder();
				// Stepping two digits at a time puts ':' only between pairs, so 20 bytes give 20
				// pairs with 19 colons, 59 characters in all.
				for (int i = 0; i < hex.length(); i += 2) {
					if (i > 0) {
						sb.append(':');
					}
					sb.append(hex, i, i + 2);
				}
				sha1 = sb.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The package name is appended even when hashing failed, so the result always contains
		// ';'.
		return sha1 + ";" + context.getPackageName();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The application label; "" when it cannot be read.
	 */
	public static String getApplicationName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			CharSequence label = pm.getApplicationLabel(info);
			return label == null ? "" : label.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The versionName from the package; "" when it has none.
	 */
	public static String getApplicationVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
}
