/*
 * Gathers device, telephony, Wi-Fi, cell and display details for LogXInfo's report. Each getter
 * checks the permission it needs first and returns an empty string, null or -1 when the permission
 * is missing. Most getters catch Throwable and print the stack trace, so callers get a fallback
 * value instead of an exception. The UTDID, MAC address, device ID, subscriber ID and resolution
 * are cached in static fields once a non-empty value is found, and later calls return the cache
 * without querying again. The UTDID comes from system settings first and then from an XML file on
 * external storage, parsed by a nested SAX handler that writes into the same static fields.
 */
package com.autonavi.v2.common.restapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceInfo {

	private static final String WIFISTATE = "android.permission.ACCESS_WIFI_STATE";
	private static final String PHONESTATE = "android.permission.READ_PHONE_STATE";
	private static final String NETSTATE = "android.permission.ACCESS_NETWORK_STATE";
	private static final String CELLSTATE = "android.permission.ACCESS_COARSE_LOCATION";
	/**
	 * Key looked up in system settings as the first UTDID source.
	 */
	private static final String UM_SETTINGS_STORAGE_NEW = "mqBRboGZkQPcAkyk";
	/**
	 * Appended to the external storage root to locate the fallback UTDID XML file.
	 */
	private static final String UTID_FILE = "/.UTSystemConfig/Global/Alvin2.xml";
	/**
	 * Cache for getUTDID, also written by UTDXMLHandler during parsing; null or empty means
	 * nothing has been found yet.
	 */
	private static String mUtdid = "";
	/**
	 * True only while the parser is inside the matching UTDID element, so characters stores text
	 * only from that element.
	 */
	private static boolean isUtdidFlag = false;

	/**
	 * Captures the text of an element whose local name is string and whose name attribute is
	 * UTDID, and stores it in mUtdid through the shared static flag.
	 */
	static class UTDXMLHandler extends DefaultHandler {

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attributes) throws SAXException {
			if (localName.equals("string")
					&& "UTDID".equals(attributes.getValue("name"))) {
				isUtdidFlag = true;
			}
		}

		/**
		 * The parser may deliver one element's text in several calls. Each call replaces mUtdid,
		 * so only the last chunk is kept.
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (isUtdidFlag) {
				mUtdid = new String(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Clears the flag on any closing tag, so text after the UTDID element, even text in
			// its parent, is not captured.
			isUtdidFlag = false;
		}
	}

	public static String getUTDID(Context context) {
		try{
		// Returns the cached value once an earlier call found a non-empty one; null or empty
		// triggers a fresh lookup.
		if (mUtdid != null && !"".equals(mUtdid)) {
			return mUtdid;
		}
		
		// The settings value is read only when WRITE_SETTINGS is granted; otherwise the lookup
		// goes straight to the file.
		if (checkPermission(context, "android.permission.WRITE_SETTINGS")) {
			try {
				mUtdid = Settings.System.getString(context.getContentResolver(),
						UM_SETTINGS_STORAGE_NEW);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// A null or empty settings value falls through to the file lookup, and mUtdid keeps
			// what getString returned.
			if(mUtdid != null && !"".equals(mUtdid)){
				return mUtdid;
				}
		}
		}catch(Throwable e){
			e.printStackTrace();
		}
		// Fall back to the UTDID stored in the config file on external storage
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String xmlPath = dir + UTID_FILE;
				File xmlFile = new File(xmlPath);
				// With no file, mUtdid keeps whatever the settings lookup left, which may be
				// null.
				if (xmlFile.exists()) {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// The handler matches elements by their local name, which only a
					// namespace-aware parser reports
					spf.setNamespaceAware(true);
					// The file lives on shared storage, so external entities are not resolved
					try {
						spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					SAXParser saxParser = spf.newSAXParser();
					UTDXMLHandler xmlHandler = new UTDXMLHandler();
					// Parsing fills mUtdid through the handler; if the file has no matching
					// element, mUtdid is left as it was.
					saxParser.parse(xmlFile, xmlHandler);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Throwable e){
			e.printStackTrace();
		}

		// May be null or empty when neither source had a value; LogXInfo turns null into an empty
		// string.
		return mUtdid;
	}
	/**
	 * A null context throws here, and the surrounding catch blocks in the callers absorb that.
	 */
	private static boolean checkPermission(Context context, String permissionName){
        if(context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }
	
	/**
	 * Returns the BSSID of the connected access point, or null when there is no context, no Wi-Fi
	 * state permission, Wi-Fi is disabled, or a call throws.
	 */
	static String getConnectWifi(Context context) {
		String wifi = null;
		try{
		if (context == null
				|| !checkPermission(context, WIFISTATE)) {
			return wifi;
		}
		
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			boolean isWifiEnable = wifiManager.isWifiEnabled();
			if (isWifiEnable) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				wifi = wifiInfo.getBSSID();
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return wifi;
	}

	/**
	 * Joins the BSSIDs of up to seven scan results with semicolons, in the order sortByLevel
	 * leaves them; three results give a;b;c with no trailing separator. Returns an empty string
	 * when the permission, Wi-Fi or scan results are missing.
	 */
	static String getWifiMacs(Context context) {
		StringBuilder sBuilder = new StringBuilder();
		try{
		if (context == null
				|| !checkPermission(context, WIFISTATE)) {
			return sBuilder.toString();
		}
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			boolean isWifiEnable = wifiManager.isWifiEnabled();

			if (isWifiEnable) {

				List<ScanResult> scanResults = wifiManager.getScanResults();
				if (scanResults == null || scanResults.size() == 0) {
					return sBuilder.toString();
				}

				scanResults = sortByLevel(scanResults);

				int size = 7;
				int i = 0;
				// True only before the first entry, so a separator goes between entries and never
				// before the first one.
				boolean end = true;
				while (i < scanResults.size() && i < size) {
					ScanResult result = scanResults.get(i);
					if (end) {
						end = false;
					} else {
						sBuilder.append(";");
					}
					String mac = result.BSSID;
					sBuilder.append(mac);
					i++;
				}
			}

		}catch(Throwable e){
			e.printStackTrace();
		}
		return sBuilder.toString();
	}
	private static String mMacAddress = "";
	/**
	 * Caches the MAC from the current connection info; a null result leaves the cache null, so the
	 * next call queries again.
	 */
	public static String getDeviceMac(Context context) {
		try{
		if (mMacAddress != null && !"".equals(mMacAddress)) {
			return mMacAddress;
		}

		if (!checkPermission(context, WIFISTATE)) {
			return mMacAddress;
		}
		WifiManager wifiManger = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mMacAddress = wifiManger.getConnectionInfo().getMacAddress();
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return mMacAddress;
	}
	
	/**
	 * Returns a two-element array of cell identity and network kind. GSM gives lac||cid, so LAC
	 * 4321 and CID 98765 give 4321||98765 with type gsm. CDMA gives
	 * systemId||networkId||baseStationId with type cdma. Both entries stay empty when either
	 * permission is missing, for other location types, or when getCellLocation returns null, since
	 * instanceof fails on null.
	 */
	static String[] getCellInfo(Context context) {
		String info = "";
		String type = "";
		try{
		if (!checkPermission(context, PHONESTATE)
				|| !checkPermission(context, CELLSTATE)) {
			return new String[] { info, type };
		}
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = tm.getCellLocation();
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
				int gsmCellId = gsmCellLocation.getCid();
				int gsmLac = gsmCellLocation.getLac();
				info = gsmLac + "||" + gsmCellId;

				type = "gsm";
			} else if (location instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
				int systemId = cdmaCellLocation.getSystemId();
				int networkId = cdmaCellLocation.getNetworkId();
				int baseStationId = cdmaCellLocation.getBaseStationId();
				
				info = systemId + "||" + networkId + "||" + baseStationId;
				type = "cdma";
			}

		}catch(Throwable e){
			e.printStackTrace();
		}
		return new String[] { info, type };
	}

	static String getMNC(Context context) {
		String mnc = "";
		try{
		if (!checkPermission(context, PHONESTATE)) {
			return mnc;
		}

		
			TelephonyManager tm = getTelephonyManager(context);
			String networkOperator = tm.getNetworkOperator();
			if (TextUtils.isEmpty(networkOperator)
					|| networkOperator.length() < 3) {
				return mnc;
			}
			// Drops the first three characters, the mobile country code, so 46000 yields 00; a
			// code of exactly three characters yields an empty string.
			mnc = networkOperator.substring(3);

		}catch(Throwable e){
			e.printStackTrace();
		}
		return mnc;
	}

	/**
	 * Returns the telephony network type code, or -1 when phone-state permission is missing or a
	 * call throws.
	 */
	public static int getNetWorkType(Context context) {

		int type = -1;
		try{
		type = getPrivateNetWorkType(context);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return type;
	}
	
	/**
	 * Returns the type of the active connection, or -1 when there is no context, no permission, no
	 * manager or no active network, or on an exception.
	 */
	public static int getActiveNetWorkType(Context context){
		int type = -1;
		try{
			type = getPrivateActiveNetWorkType(context);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return type;
	}
	private static int getPrivateActiveNetWorkType(Context context){
		int type = -1;
		if (context == null
				|| !checkPermission(context, NETSTATE)) {
			return type;
		}
		ConnectivityManager connManager = getConnectivityManager(context);
		if(connManager == null){
			return type;
		}
		
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		if(netInfo == null){
			return type;
		}
		type = netInfo.getType();
		return type;
	}
	
	private static ConnectivityManager getConnectivityManager(Context context){
		return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private static int getPrivateNetWorkType(Context context){
		int type = -1;
		if (!checkPermission(context, PHONESTATE)) {
			return type;
		}

		
		TelephonyManager tm = getTelephonyManager(context);	
		
		type = tm.getNetworkType();
		
		return type;
	}
	


	private static String mResolution = "";
	/**
	 * Puts the smaller dimension first, so a 1080 by 1920 display gives 1080*1920 in either
	 * orientation; equal sides take the else branch with the same result. The value is cached
	 * after the first success.
	 */
	static String getResolution(Context context) {
		try{
		if (mResolution != null && !"".equals(mResolution)) {
			return mResolution;
		}

			DisplayMetrics dmMetrics = new DisplayMetrics();
			WindowManager winManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			winManager.getDefaultDisplay().getMetrics(dmMetrics);

			int widthPixels = dmMetrics.widthPixels;
			int heightPixels = dmMetrics.heightPixels;
			if (heightPixels > widthPixels) {
				mResolution = widthPixels + "*" + heightPixels;
			} else {
				mResolution = heightPixels + "*" + widthPixels;
			}

		}catch(Throwable e){
			e.printStackTrace();
		}
		return mResolution;
	}

	private static String mDeviceId = "";
	/**
	 * Caches the telephony device ID; a null from the platform becomes an empty string, so a later
	 * call queries again.
	 */
	public static String getDeviceID(Context context) {
		try{
		if (mDeviceId != null && !"".equals(mDeviceId)) {
			return mDeviceId;
		}
		if (!checkPermission(context, PHONESTATE)) {
			return mDeviceId;
		}
		
			mDeviceId = getTelephonyManager(context).getDeviceId();

			if (mDeviceId == null) {
				mDeviceId = "";
			}

		}catch(Throwable e){
			e.printStackTrace();
		}
		return mDeviceId;
	}

	/**
	 * Wraps the cached subscriber lookup so that any exception yields an empty string.
	 */
	public static String getSubscriberId(Context context) {
		String subscriberId = "";
		try{
			subscriberId = getPrivateSubscriberId(context);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return subscriberId;
	}

	/**
	 * Returns an empty string only on an exception; without phone-state permission the private
	 * lookup returns null, which passes through.
	 */
	static String getNetworkOperatorName(Context context) {
		try{
		return getPrivateNetworkOperatorName(context);
		}catch(Throwable e){
			e.printStackTrace();
		}
		return "";
	}

	private static String mSubscriberId = "";
	/**
	 * Caches like getDeviceID but has no catch of its own, so it relies on getSubscriberId to
	 * absorb exceptions.
	 */
	private static String getPrivateSubscriberId(Context context) {
		
		if (mSubscriberId != null && !"".equals(mSubscriberId)) {
			return mSubscriberId;
		}
		if (!checkPermission(context, PHONESTATE)) {
			return mSubscriberId;
		}

		
			mSubscriberId = getTelephonyManager(context).getSubscriberId();

			if (mSubscriberId == null) {
				mSubscriberId = "";
			}

		
		return mSubscriberId;
	}
	
	private static String getPrivateNetworkOperatorName(Context context){
		String networkOperatorName = null;
		if(!checkPermission(context, PHONESTATE)){
			return networkOperatorName;
		}
		
		
		// Prefers the SIM operator name and falls back to the network operator name when the SIM
		// name is null or empty.
		networkOperatorName = getTelephonyManager(context).getSimOperatorName();

			if (TextUtils.isEmpty(networkOperatorName)) {
				networkOperatorName = getTelephonyManager(context)
						.getNetworkOperatorName();
			}

		return networkOperatorName;
	}
	private static  TelephonyManager getTelephonyManager(Context context){
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Bubble-sorts the given list in place by ascending level and returns that same list. Each
	 * pass moves the largest remaining level to the end.
	 */
	private static List<ScanResult> sortByLevel(List<ScanResult> list) {
		int length = list.size();
		for (int i = 0; i < length - 1; ++i) {
			for (int j = 1; j < length - i; ++j) {
				ScanResult scr1 = list.get(j - 1);
				ScanResult scr2 = list.get(j);
				if (scr1.level > scr2.level) {
					ScanResult temp = list.get(j - 1);
					list.set(j - 1, list.get(j));
					list.set(j, temp);
				}
			}
		}
		return list;
	}
}
