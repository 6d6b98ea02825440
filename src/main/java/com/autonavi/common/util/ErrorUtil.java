/*
 * Translates numeric server error codes into ErrorResult constants through a fixed switch. Any
 * code not listed, such as 1 or 6, yields null.
 */
package com.autonavi.common.util;

/**
 * 错误返回码
 * 
 *
 */
public class ErrorUtil {

	/**
	 * These values are the only codes the switch recognises; 1, 6 and 8 through 11 fall through to
	 * null.
	 */
	private static final int UNKNOWN_ERROR = 0;
	private static final int FAILURE = 2;
	private static final int PARAMETERS_ERROR = 3;
	private static final int SIGNATURE_ERROR = 4;
	private static final int LICENSE_IS_EXPIRED = 5;
	private static final int NOT_FOUND = 7;
	private static final int PERMISSION_DENIED = 12;

	public static Enum<ErrorResult> getErrorName(int errorCode) {
		switch (errorCode) {
		case UNKNOWN_ERROR:
			return ErrorResult.UNKNOWN_ERROR;
		case FAILURE:
			return ErrorResult.FAILURE;
		case PARAMETERS_ERROR:
			return ErrorResult.PARAMETERS_ERROR;
		case SIGNATURE_ERROR:
			return ErrorResult.SIGNATURE_ERROR;
		case LICENSE_IS_EXPIRED:
			return ErrorResult.LICENSE_IS_EXPIRED;
		case NOT_FOUND:
			return ErrorResult.NOT_FOUND;
		case PERMISSION_DENIED:
			return ErrorResult.PERMISSION_DENIED;
		}
		// Callers must expect null for every unmapped code, including negative ones.
		return null;
	}

}
