// A stand-in for the maker's digest helper (minimap.util.MD5Util), which cannot be had here:
// hexdigest(text) = lower-case MD5 hex of the text's UTF-8 bytes, as the OldURL stand-in computes it.
package com.autonavi.minimap.util;

import com.autonavi.minimap.net.OldURL;

public class MD5Util {

	public static String hexdigest(String text) {
		return OldURL.getURL(text, "MD5");
	}
}
