/*
 * Produces request signatures. The list overload concatenates its strings in order; the string
 * overload then appends "@" and the key, strips every "null" substring, and passes the result with
 * "MD5" to OldURL.getURL.
 */
package com.autonavi.common.util;

import com.autonavi.minimap.net.OldURL;

import java.util.List;

/**
 * 
 * 签名认证类，用来获取服务器需要的sign签名
 *
 */
public class Sign {
    private static final String AOS_KEY="YOUR_AOS_KEY";

	/**
	 * 获取请求签名（参数）
	 * @param signParam 待签名参数集合
	 * @return 签名
	 */
	public static String getSign(List<String> signParam)
	{
        String signStr = "";
        // A null or empty list signs just "@" plus the key.
        if (signParam != null && signParam.size() > 0) {	
	        for (String string : signParam)
				signStr += string;
        }
		return Sign.getSign(signStr);
	}

    /**
     * 获取请求签名（参数）
     * @param signStr 待签名参数拼接成的字符串
     * @return 签名
     */
    public static String getSign(String signStr)
    {
        String tmp=signStr+"@"+AOS_KEY;
		// 签名时从字符串中去掉"null"
        tmp = tmp.replace("null", "");
        return OldURL.getURL(tmp,"MD5");
    }
}
