/*
 * Enumerates the failure kinds reported to callers, with NET_ERROR last.
 */
package com.autonavi.common.util;

/**
 * 错误类型：ErrorUtil.getErrorName 按服务器返回码给出的值，另加网络失败 NET_ERROR
 */
public enum ErrorResult {
	UNKNOWN_ERROR,
	FAILURE,
	PARAMETERS_ERROR,
	SIGNATURE_ERROR,
	LICENSE_IS_EXPIRED,
	NOT_FOUND,
	PERMISSION_DENIED,
	// 网络请求失败（无响应、超时、HTTP 错误或无法解析的回复）
	NET_ERROR
}
