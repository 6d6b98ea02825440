/*
 * Holds the service's response code values, which the request classes compare against the JSON
 * "code" field.
 */
package com.autonavi.v2.protocol.aos;

public class AOSErrorCode {
	public static final int RETURN_CODE_SUCCESS = 1;
	public static final int RETURN_CODE_NOT_FOUND = 7;
}
