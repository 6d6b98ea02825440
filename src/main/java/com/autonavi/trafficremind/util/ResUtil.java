/*
 * Converts dip and sp values to whole pixels using the context's display metrics, and reads string
 * resources. Only dipToPixel guards against a null context or a failed conversion, returning the
 * input unchanged; the other two methods use the context directly.
 */
package com.autonavi.trafficremind.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 像素转换、获取字符串等
 */
public class ResUtil {

	/**
	 * dip转成对应pixel
	 * 
	 * @Title: dipToPixel
	 * @param context
	 * @param dip
	 * @return 增加sdk兼容 ,如果没有上下文信息或转换失败,返回传入的值
	 */
	public static int dipToPixel(Context context, int dip) {
		// Without a context there are no display metrics, so one dip is taken as one pixel.
		if (context == null) {
			return dip;
		}
		try {
			// The int cast truncates toward zero, so at density 1.5 a value of 3 dip gives 4.5 and
			// then 4 pixels.
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
							.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
			return dip;
		}
	}

	/**
	 * sp转成对应pixel
	 * 
	 * @param context
	 * @param sp
	 * @return
	 */
	public static int spToPixel(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 获取string资源里的string字段值
	 * 
	 * @param context
	 * @param resID
	 *            R.string.xxx
	 * @return
	 */
	public static String getString(Context context, int resID) {
		return context.getResources().getString(resID);
	}

}
