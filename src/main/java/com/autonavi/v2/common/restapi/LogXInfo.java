/*
 * Builds an encoded device report. getXInfo reads values through DeviceInfo, AppInfo and Build
 * into an XInfoEntity, then serializes the fields in a fixed order as length-prefixed byte runs.
 * The bytes are gzipped, the leading block is RSA-encrypted with the public key from Utils, and
 * the result is Base64-encoded. Any failure along the way is printed and makes the whole result
 * null.
 */
package com.autonavi.v2.common.restapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LogXInfo {

	/**
	 * Holds the report values as strings; the write order in the private getXInfo, not the field
	 * order here, sets the output layout.
	 */
	private static class XInfoEntity {
		String mImei;
		String mMac;
		String mUtd;
		String mPackageName;
		String mModel;
		String mManufacturer;
		String mDevice;
		String mAppname;
		String mAppversion;
		String mSysversion;
		String mSim;
		String mResolution;
		String mAnt;
		String mNt;
		String mNp;
		String mMnc;
		String mWifis;
		String mWifi;
		String mBts;
		String mBttype;
	}

	static String getXInfo(Context context) {
		try {
			XInfoEntity xInfoEntity = new XInfoEntity();
			xInfoEntity.mImei = DeviceInfo.getDeviceID(context);
			xInfoEntity.mMac = DeviceInfo.getDeviceMac(context);
			String utd = DeviceInfo.getUTDID(context);
			// getUTDID may return null when no source held a value; writeField treats null as
			// empty either way.
			if (utd == null) {
				utd = "";
			}
			xInfoEntity.mUtd = utd;
			xInfoEntity.mPackageName = AppInfo.getPackageName(context);
			xInfoEntity.mModel = Build.MODEL;
			xInfoEntity.mManufacturer = Build.MANUFACTURER;
			xInfoEntity.mDevice = Build.DEVICE;
			xInfoEntity.mAppname = AppInfo.getApplicationName(context);
			xInfoEntity.mAppversion = AppInfo.getApplicationVersion(context);
			xInfoEntity.mSysversion = String.valueOf(Build.VERSION.SDK_INT);
			xInfoEntity.mSim = DeviceInfo.getSubscriberId(context);
			xInfoEntity.mResolution = DeviceInfo.getResolution(context);
			// Network types are written as decimal text, so a missing value becomes -1.
			xInfoEntity.mAnt = DeviceInfo.getActiveNetWorkType(context) + "";
			xInfoEntity.mNt = DeviceInfo.getNetWorkType(context) + "";
			xInfoEntity.mNp = DeviceInfo.getNetworkOperatorName(context);
			xInfoEntity.mMnc = DeviceInfo.getMNC(context);
			xInfoEntity.mWifis = DeviceInfo.getWifiMacs(context);
			xInfoEntity.mWifi = DeviceInfo.getConnectWifi(context);

			String[] btsAndBttype = DeviceInfo.getCellInfo(context);
			xInfoEntity.mBts = btsAndBttype[0];
			xInfoEntity.mBttype = btsAndBttype[1];
			
			return getXInfo(context,xInfoEntity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes all twenty fields in the order a reader must follow, so reordering or dropping a call
	 * shifts every later field. Returns null if compression or encryption throws.
	 */
	private static String getXInfo(Context context,XInfoEntity xinfoEntity) {
		ByteArrayOutputStream output = null;
		try {

			output = new ByteArrayOutputStream();
			writeField(output, xinfoEntity.mImei);
			writeField(output, xinfoEntity.mMac);
			writeField(output, xinfoEntity.mUtd);
			writeField(output, xinfoEntity.mPackageName);
			writeField(output, xinfoEntity.mModel);
			writeField(output, xinfoEntity.mManufacturer);
			writeField(output, xinfoEntity.mDevice);
			writeField(output, xinfoEntity.mAppname);
			writeField(output, xinfoEntity.mAppversion);
			writeField(output, xinfoEntity.mSysversion);
			writeField(output, xinfoEntity.mSim);
			writeField(output, xinfoEntity.mResolution);
			writeField(output, xinfoEntity.mAnt);
			writeField(output, xinfoEntity.mNt);
			writeField(output, xinfoEntity.mNp);
			writeField(output, xinfoEntity.mMnc);
			writeField(output, xinfoEntity.mWifis);
			writeField(output, xinfoEntity.mWifi);
			writeField(output, xinfoEntity.mBts);
			writeField(output, xinfoEntity.mBttype);

			return encryptXInfo(context,output);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {

			if (output != null) {
				try {
					output.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}
		return null;
	}

	private static String encryptXInfo(Context context,ByteArrayOutputStream output)
			throws CertificateException, NoSuchAlgorithmException, IOException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException {
		
		byte[] datas = output.toByteArray();
		// Compression runs before the RSA step, so the encrypted prefix covers the start of the
		// gzip stream.
		byte[] gzipDatas = Utils.gZip(datas);
		byte[] encryptDatas = rsaPartData(context,gzipDatas);
		return Encrypt.encodeBase64(encryptDatas);
	}

	/**
	 * Encrypts only the first 117 bytes and copies 128 bytes of the cipher output, followed by the
	 * remaining bytes unencrypted. For 300 gzipped bytes the result is 128 + 183 = 311 bytes; data
	 * of 117 bytes or fewer is encrypted whole.
	 */
	private static byte[] rsaPartData(Context context,byte[] datas)
			throws CertificateException, InvalidKeySpecException,
			NoSuchAlgorithmException, NullPointerException, IOException,
			InvalidKeyException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		Key key = Utils.getPublicKey(context);
		byte[] resultDatas = null;
		if (datas.length > 117) {
			byte[] encrypDatas = new byte[117];
			System.arraycopy(datas, 0, encrypDatas, 0, 117);
			byte[] rsaDatas = Encrypt.rsaEncrypt(encrypDatas, key);
			resultDatas = new byte[128 + datas.length - 117];
			System.arraycopy(rsaDatas, 0, resultDatas, 0, 128);
			System.arraycopy(datas, 117, resultDatas, 128, datas.length - 117);
		} else {
			resultDatas = Encrypt.rsaEncrypt(datas, key);
		}
		return resultDatas;
	}

	/**
	 * Prefixes each value with a one-byte length: abc gets 3, and anything over 255 bytes is
	 * capped at 0xff. Lengths from 128 to 255 become negative Java bytes with the same bit
	 * pattern. Null or empty values write a zero length and no bytes.
	 */
	private static void writeField(ByteArrayOutputStream outputStream,
			String field) {
		if (!TextUtils.isEmpty(field)) {
			byte len = 0;
			if (field.getBytes().length > 255) {
				len = (byte) 0xff;
			} else {
				len = (byte) field.getBytes().length;
			}
			Utils.writeField(outputStream, len, Utils.stringToBytes(field));
		} else {
			Utils.writeField(outputStream, (byte) 0, new byte[0]);
		}
	}
	
}
