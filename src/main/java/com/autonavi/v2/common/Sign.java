/*
 * Builds request signatures. getSign joins the list values in order, appends "@" and the
 * application key, strips "null", and hashes the result through OldURL.getURL with "MD5".
 * getTrafficSign hashes the user id, password and the current date, joined by commas, with
 * Util.createMD5.
 */
package com.autonavi.v2.common;

import com.autonavi.minimap.net.OldURL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 获取请求的sign
 */
public class Sign {
	/**
	 * The date is formatted in the default time zone, so a traffic sign changes at local midnight.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
	"yyyy-MM-dd");
	
	/**
	 * application key for request data
	 */
	private static final String AOS_KEY = "YOUR_AOS_KEY";
	public static String getSign(List<String> signParam) {
		String signStr = "";
		if (signParam != null && signParam.size() > 0) {
			for (String key : signParam) {
				// Values are joined with no separator, so ["ab","c"] and ["a","bc"] sign the same.
				// A null or empty list signs just "@" plus the key.
				signStr += key;
			}
		}
		return getSign(signStr);
	}

	public static String getTrafficSign(String userId, String password) {
		StringBuffer sb = new StringBuffer();
		sb.append(userId);
		sb.append(',');
		sb.append(password);
		sb.append(',');
		sb.append(DATE_FORMAT.format(new Date()));

		return Util.createMD5(sb.toString());
	}

	/**
	 * 
	 * @param params
	 *            拼接好的参数串
	 * @return 参数串加key后的MD5
	 */
	private static String getSign(String params) {
		String signStr = params + "@" + AOS_KEY;
		// Removes every "null" substring, both those produced by null list entries and any that
		// occur inside a real value.
		signStr = signStr.replace("null", "");
		return OldURL.getURL(signStr, "MD5");
	}

}
