/*
 * Formats a remaining distance in meters and a remaining time in seconds as short Chinese display
 * strings. Distances switch to kilometers with one decimal from 1000 m, and times switch to hours
 * plus minutes from 60 minutes.
 */
package com.autonavi.trafficremind.util;

public class TimeAndDistanceUtil {
	/**
	 * 距离文字
	 */
	public static String getDistanceStr(int restDistance) {
		String restDistanceStr;
		if (restDistance >= 1000) {
			float fdis = restDistance / 1000F;
			// Rounds to one decimal: 12345 m gives 12.345, then 123.45 rounds to 123, giving
			// "12.3公里"; 2000 m prints as "2.0公里".
			fdis = Math.round(fdis * 10F) / 10F;
			restDistanceStr = fdis + "公里";
		} else {
			restDistanceStr = restDistance + "米";
		}
		return restDistanceStr;
	}

	/**
	 * 时间文字
	 */
	public static String getTimeStr(int second) {
		String restTime = "";
		// Integer division drops leftover seconds, so 59 s gives "<1分钟", and 3725 s gives 62
		// minutes, shown as "1时2分".
		int minute = second / 60;
		if (minute < 60) {
			if (minute == 0) {
				restTime = "<1分钟";
			} else {
				restTime = minute + "分钟";
			}
		} else {
			int hour = minute / 60;
			restTime = hour + "时";
			minute = minute % 60;
			if (minute > 0) {
				restTime += minute + "分";
			}
		}

		return restTime;
	}
}
