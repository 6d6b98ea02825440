/*
 * Builds request headers and a signed POST body. getPostBody flattens the map into "k=v" pairs,
 * sorts them and makes a ts timestamp. It then computes scode as the MD5 of the app SHA1/package
 * string, ts without its last three digits, and the sorted pairs, joined by ":". The sort and
 * signature run before ts and scode are put into the map, so those two keys are not part of what
 * is signed.
 */
package com.autonavi.v2.common.restapi;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口签名
 */

public class APIUtil {

    public static Map<String, String> getHeader(Context context, String platform, String version) {
        Map<String, String> header = new HashMap<String, String>();
        // X-INFO comes from LogXInfo, and platinfo embeds the version and platform arguments as
        // given.
        String xInfo = LogXInfo.getXInfo(context);
        header.put("X-INFO", xInfo);
        header.put("logversion", "2.1");
        header.put("platinfo", String.format("platform=Android&sdkversion=%s&product=%s", version, platform));
        return header;
    }

    public static Map<String, String> getPostBody(Context context, Map<String, String> params) {
        // params must not be null: a null map signs as an empty string, but the put calls below
        // would throw.
        String paramsStr = sortParamas(params);
        String ts = getTS();
        String sCode = getScode(context, ts, paramsStr);
        // The caller's own map is filled in and returned, not a copy.
        params.put("ts", ts);
        params.put("scode", sCode);
        return params;
    }

    /**
     * scode参数：应用SHA1与包名、去掉末尾3位的时间戳、排序后的参数串以“:”分割拼接后取MD5
     *
     * @param context
     * @param ts      时间戳
     * @param uri     排序后的请求参数串
     * @return
     */
    public static String getScode(Context context, String ts, String uri) {
        String scode = null;
        try {
            String appSha1 = AppInfo.getSHA1AndPackage(context);
            // Drops the last three digits of ts, so "1234567890113" contributes "1234567890". If
            // anything fails here, such as a null ts, scode stays null.
            String sb = appSha1 + ":" + ts.substring(0, ts.length() - 3) + ":" + uri;
            scode = MD5.getMd5StandardString(sb);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return scode;
    }

    /**
     * 获取时间戳（ts），格式为“当前毫秒数去掉末尾2位+服务编号+末尾1位”
     * //这里是服务编号固定为1
     *
     * @return
     */
    public static String getTS() {
        String newts = null;
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String serviceid = "1";
            int tslength = ts.length();
            // Replaces the second-to-last digit with service id "1", keeping the length:
            // "1234567890123" becomes "1234567890113".
            newts = ts.substring(0, tslength - 2) + serviceid + ts.substring(tslength - 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return newts;
    }

    /**
     * 拼参数串
     *
     * @param params
     * @return
     */
    public static String sortParamas(Map<String, String> params) {
        String requestString = getParamString(params);
        return sortParams(requestString);
    }

    /**
     * 将以“&”分隔的接口参数按字符串顺序排列
     *
     * @param requestData
     * @return
     */
    public static String sortParams(String requestData) {
        try {
            if (TextUtils.isEmpty(requestData)) {
                return "";
            }
            // Whole "k=v" tokens sort by char code, so uppercase sorts before lowercase, and since
            // '=' sorts before letters, "a=1" precedes "ab=2".
            String[] tokens = requestData.split("&");
            Arrays.sort(tokens);
            StringBuffer sb = new StringBuffer();
            for (String item : tokens) {
                sb.append(item);
                sb.append("&");
            }
            String requestString = sb.toString();
            // Whenever there is a token this holds, since each one adds "&"; the trailing "&" is
            // then cut off.
            if (requestString.length() > 1) {
                requestString = (String) requestString.subSequence(0, requestString.length() - 1);
                return requestString;
            }
            return requestData;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return requestData;
    }

    public static void setKey(String key) {
        AppInfo.setKey(key);
    }

    public static String getKey(Context context) {
        return AppInfo.getKey(context);
    }

    /**
     * Generate the parameter string.
     *
     * @param amapParams the Amap parameters
     * @return
     */
    public static String getParamString(Map<String, String> amapParams) {
        if (amapParams != null) {
            StringBuilder strBuffer = new StringBuilder();
            for (Map.Entry<String, String> entry : amapParams.entrySet()) {
                if (strBuffer.length() > 0) {
                    strBuffer.append("&");
                }
                // Values are appended without URL encoding, and a null value appears as "null".
                // HashMap order is arbitrary, which is why sortParams sorts the result afterwards.
                strBuffer.append(entry.getKey()).append("=").append(entry.getValue());
            }
            return strBuffer.toString();
        }
        // A null map gives null, which sortParams then turns into "".
        return null;
    }
}
