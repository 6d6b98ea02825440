/*
 * Supplies the device id used in requests, a writable storage root and an MD5 helper. getIMEI and
 * getDiu both start from DeviceInfo. getDiu works through a chain of fallbacks, caches the first
 * non-empty id in a static field for the life of the process, and persists a generated id so it
 * survives restarts.
 */
package com.autonavi.v2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.autonavi.v2.common.restapi.DeviceInfo;
import com.autonavi.v2.common.restapi.MD5;

import java.io.File;
import java.util.Random;

/**
 * 设备标识、存储路径和MD5等公用方法
 */
public class Util {

	/**
	 * Same store and key as AutoNaviEngine keeps its generated diu in.
	 */
	private static final String PREFS_NAME = "SharedPreferences";
	private static final String PREFS_DIU = "diu";

	/**
	 * Shared by all callers, and written only inside the synchronized getDiu.
	 */
	private static String mDiu = null;

	/**
	 * The IMEI as DeviceInfo reads it. Without the permission or a radio (getDeviceId gives null
	 * or throws) it falls back to getDiu, so it is never empty.
	 */
	public static String getIMEI(Context context) {
		String imei = DeviceInfo.getDeviceID(context);
		if (TextUtils.isEmpty(imei)) {
			// When the IMEI is empty getDiu skips it too, and gives the Android ID or a stored or
			// generated id instead.
			imei = getDiu(context);
		}
		return imei;
	}

	/**
	 * Device unique id, looked up once and cached: the IMEI, then the Android ID, then the id kept
	 * in SharedPreferences, then a new id that is stored there for the next start.
	 */
	public static synchronized String getDiu(Context context) {
		// The cache check sits inside the lock, so two concurrent first calls create at most one
		// new id.
		if (!TextUtils.isEmpty(mDiu)) {
			return mDiu;
		}
		String diu = DeviceInfo.getDeviceID(context);
		if (TextUtils.isEmpty(diu)) {
			try {
				diu = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
				diu = null;
			}
		}
		if (TextUtils.isEmpty(diu)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			diu = sp.getString(PREFS_DIU, null);
			if (TextUtils.isEmpty(diu)) {
				// "AND" + 1000..9998 + current milliseconds, as AutoNaviEngine generates it
				int rint = (new Random().nextInt() >>> 1) % 8999 + 1000;
				diu = "AND" + rint + System.currentTimeMillis();
				// commit writes synchronously, so the id is stored before it is returned.
				sp.edit().putString(PREFS_DIU, diu).commit();
			}
		}
		mDiu = diu;
		return mDiu;
	}

	/**
	 * Root of the external storage when it is mounted, otherwise the app's own files folder.
	 */
	public static String getExternalStroragePath(Context context) {
		File dir = null;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dir = Environment.getExternalStorageDirectory();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// getFilesDir is also the fallback when the storage state check throws.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; null for null or on failure.
	 */
	public static String createMD5(String text) {
		return MD5.getMd5StandardString(text);
	}
}
