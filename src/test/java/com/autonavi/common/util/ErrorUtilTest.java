/*
 * Checks that ErrorUtil.getErrorName maps each listed server code to its ErrorResult constant and
 * returns null for codes that have no name.
 */
package com.autonavi.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Server codes to ErrorResult: what TrafficRemind hands to onError. */
public class ErrorUtilTest {

	@Test
	public void codesMapToTheirNamesAndSuccessOrUnknownToNull() {
		// The two arrays are parallel: codes[i] must map to names[i], so an entry added to one
		// needs its partner in the other.
		int[] codes = { 0, 2, 3, 4, 5, 7, 12 };
		ErrorResult[] names = { ErrorResult.UNKNOWN_ERROR, ErrorResult.FAILURE, ErrorResult.PARAMETERS_ERROR,
				ErrorResult.SIGNATURE_ERROR, ErrorResult.LICENSE_IS_EXPIRED, ErrorResult.NOT_FOUND,
				ErrorResult.PERMISSION_DENIED };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(names[i], ErrorUtil.getErrorName(codes[i]));
		}
		// Code 1 is the success code (the proxy reply in TrafficRemindTest uses it); 6 and 8 fill
		// gaps between mapped codes, and -1 and 99 lie outside the range.
		for (int code : new int[] { 1, 6, 8, -1, 99 }) {
			assertNull(ErrorUtil.getErrorName(code));
		}
	}
}
