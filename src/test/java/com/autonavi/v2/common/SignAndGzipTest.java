/*
 * Checks the request signing helpers and GzipTool. The AOS sign is the MD5 of the parts joined
 * without separators plus a fixed key suffix, and both Sign classes must compute it alike. The
 * traffic sign is the MD5 of account, password and today's date. Zip yields Base64 text of gzip
 * bytes, while UnZip takes raw gzip.
 */
package com.autonavi.v2.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.autonavi.v2.protocol.aos.ReqAroundSearch;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AOS signs (both Sign classes), the traffic sign, and the zipping of the ETS body. */
@RunWith(RobolectricTestRunner.class)
public class SignAndGzipTest {

	/**
	 * Lower-case hex MD5, padded to 32 digits because BigInteger drops leading zeros.
	 */
	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void aosSignIsMd5OfThePartsInOrderWithNullDropped() throws Exception {
		List<String> parts = Arrays.asList("trafficard", "天安门");
		String expected = md5("trafficard天安门@YOUR_AOS_KEY");
		assertEquals(expected, Sign.getSign(parts));
		assertEquals(expected, com.autonavi.common.util.Sign.getSign(parts));
		// Order matters because the parts are joined before hashing.
		assertNotEquals(expected, Sign.getSign(Arrays.asList("天安门", "trafficard")));
		// Parts are joined with no separator, so where they split does not matter, and a part
		// equal to the text null is dropped, as the match with the two-part list shows.
		assertEquals(expected, Sign.getSign(Arrays.asList("traffic", "null", "ard天安门")));
		assertEquals(md5("@YOUR_AOS_KEY"), com.autonavi.common.util.Sign.getSign((List<String>) null));
		// a request leaves null parts out of its sign (here the keyword)
		assertEquals(Sign.getSign(Arrays.asList("trafficard", "116.5", "39.5")),
				new ReqAroundSearch(116.5, 39.5, null, null).lookUpParameter("sign"));
	}

	@Test
	public void trafficSignIsMd5OfAccountPasswordAndToday() throws Exception {
		// Today's date in the default time zone, formatted yyyy-MM-dd.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(md5("trafficard_demo,demo_pwd," + today), Sign.getTrafficSign("trafficard_demo", "demo_pwd"));
	}

	@Test
	public void gzipToolZipsToBase64AndUnzipsRawGzip() throws Exception {
		String text = "{\"userid\":\"trafficard_demo\",\"名\":\"西单\"}";
		byte[] zipped = GzipTool.Zip(text);
		// Zip's output is Base64 text, so it is decoded before UnZip.
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), GzipTool.UnZip(Base64.getDecoder().decode(zipped)));
		// UnZip wants raw gzip bytes; Base64 text is not gzip, so it throws.
		assertThrows(IOException.class, () -> GzipTool.UnZip(zipped));
		assertNull(GzipTool.UnZip(null));
	}
}
