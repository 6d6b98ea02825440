/*
 * Maps geographic coordinates onto a square Mercator pixel grid and converts between pixels,
 * 256-pixel tiles and quadkey strings. LatLongToPixels turns latitude and longitude into pixels at
 * a zoom level. PixelsToPixels rescales pixels between levels by bit shifts, and PixelsToTile
 * divides by the tile size. TileToQuadKey and QuadKeyToTile interleave the tile x and y bits as
 * one base-4 digit per level. TileSplitLevel is zero, so it adds no extra digits.
 */
package com.autonavi.trafficremind.util;

import android.graphics.Point;

import com.autonavi.common.model.GeoPoint;

/**
 * Defines the Mercator projection.
 */
public class VirtualEarthProjection {
	public final static int MAXZOOMLEVEL = 20;

	public final static int PixelsPerTile = 256;

	public static double Clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}

	public static int getTileWidth() {
		return PixelsPerTile;
	}

	/**
	 * At ±85.0511287798 degrees the projected y extent equals the x extent, so the world is
	 * square; at ±90 the log in LatLongToPixels would diverge.
	 */
	public final static double MinLatitude = -85.0511287798;
	public final static double MaxLatitude = 85.0511287798;
	public final static double MinLongitude = -180;
	public final static double MaxLongitude = 180;
	public final static int EarthRadiusInMeters = 6378137;
	public final static double EarthCircumferenceInMeters = 2 * Math.PI
			* EarthRadiusInMeters;
	public final static int TileSplitLevel = 0;
	/**
	 * 1 << 20 << 8 = 268,435,456, the world width in pixels at MAXZOOMLEVEL.
	 */
	public final static int MaxPixel = 1 << (MAXZOOMLEVEL - TileSplitLevel) << 8;

	/**
	 * 根据经纬度(单位为1/3600000度)获得像素点位置
	 * 
	 * @return Point 根据缩放等级而定的像素坐标!
	 * 
	 */
	public static Point LatLongToPixels(int longitude, int latitude, int zoom) {
		// Integer inputs are in units of 1/3600000 degree, so 419940000 becomes 116.65 degrees.
		// This overload takes longitude first and swaps the order when it calls the double
		// overload.
		double la = latitude / 3600000.;
		double lo = longitude / 3600000.;
		return LatLongToPixels(la, lo, zoom);
	}

	/**
	 * 根据经纬度获得像素点位置, 缩放等级
	 * 
	 * @return Point 根据缩放等级而定的像素坐标!
	 * 
	 */
	public static Point LatLongToPixels(double latitude, double longitude,
			int zoom) {
		Point rPnt = new Point();
		latitude = Clip(latitude, MinLatitude, MaxLatitude) * Math.PI / 180.0;
		longitude = Clip(longitude, MinLongitude, MaxLongitude) * Math.PI
				/ 180.0;

		double sinLatitude = Math.sin(latitude);
		double xMeters = EarthRadiusInMeters * longitude;
		// This is the Mercator northing R/2·ln((1+sin φ)/(1−sin φ)); it is positive north of the
		// equator.
		double yMeters = EarthRadiusInMeters / 2.0
				* Math.log((1 + sinLatitude) / (1 - sinLatitude));

		// 256 pixels per tile at level 0, doubled for each zoom level
		long numPixels = (long) PixelsPerTile << zoom;
		// At zoom 0 this is about 40,075,017 m / 256 ≈ 156,543 m per pixel, and each zoom level
		// halves it.
		double metersPerPixel = EarthCircumferenceInMeters / numPixels;

		// Moves the origin from the equator and prime meridian to the top-left corner, so x grows
		// eastward and y grows southward. The long cast on y drops fractional meters.
		double left_xMeters = xMeters + EarthCircumferenceInMeters / 2;
		long top_yMeters = (long) (EarthCircumferenceInMeters / 2 - yMeters);

		// Adding 0.5 rounds to the nearest pixel, and the result is clamped to [0, numPixels−1].
		// At zoom 0, longitude 0 gives 128.5 and so pixel 128, while longitude 180 gives 256.5,
		// clamped to 255.
		rPnt.x = (int) Clip(left_xMeters / metersPerPixel + 0.5, 0,
				numPixels - 1);
		rPnt.y = (int) Clip(top_yMeters / metersPerPixel + 0.5, 0,
				numPixels - 1);

		return rPnt;
	}

	/**
	 * 缩放等级像素转缩放等级像素
	 * 
	 * @param srcLevel
	 * @param toLevel
	 * 
	 */
	public static Point PixelsToPixels(long xPixel, long yPixel, int srcLevel,
			int toLevel) {
		// Each level doubles pixel coordinates, so going from level 10 to 12 shifts left by 2
		// (×4). Going down shifts right, which drops the low bits.
		int off = toLevel - srcLevel;
		if (off > 0) {
			xPixel = xPixel << off;
			yPixel = yPixel << off;
		} else if (off < 0) {
			xPixel = xPixel >> (-off);
			yPixel = yPixel >> (-off);
		}

		Point c = new Point();
		c.x = (int) xPixel;
		c.y = (int) yPixel;

		return c;
	}

	/**
	 * 像素坐标转TILE坐标
	 * 
	 */
	public static GeoPoint PixelsToTile(long xPixel, long yPixel) {
		GeoPoint rPnt = new GeoPoint();
		// Division floors non-negative pixels, so pixel 300 lies in tile 1.
		rPnt.x = (int) (xPixel / PixelsPerTile);
		rPnt.y = (int) (yPixel / PixelsPerTile);

		return rPnt;
	}

	/**
	 * TILE 转 QUADKEY
	 * 
	 * @return a reference of quadKey, which indicate the position of the tile
	 * 
	 */
	public static String TileToQuadKey(long xTile, long yTile, int zoom) {
		StringBuffer quadKey = new StringBuffer();
		int levelOfDetail = zoom;
		// Emits one digit per level, starting from the highest bit; an x bit adds 1 and a y bit
		// adds 2. Tile (3,5) at zoom 3 gives mask 4 → '2', mask 2 → '1', mask 1 → '3', so "213".
		// Zoom 0 yields an empty string.
		for (int i = levelOfDetail + TileSplitLevel; i > 0; i--) {
			char digit = '0';
			long mask = 1 << (i - 1);
			if ((xTile & mask) != 0) {
				digit++;
			}

			if ((yTile & mask) != 0) {
				digit++;
				digit++;
			}

			quadKey.append(digit);
		}

		return quadKey.toString();
	}

	/**
	 * 带级别的QUADKEY转TILE
	 * 
	 */
	public static Point QuadKeyToTile(String quadKey) {
		long tileX = 0;
		long tileY = 0;
		int levelOfDetail = quadKey.length();
		// The key length gives the level, and the first character sets the highest bit, so "213"
		// gives back (3,5).
		for (int i = levelOfDetail; i > 0; i--) {
			char digit = quadKey.charAt(levelOfDetail - i);
			long mask = 1 << (i - 1);
			// Characters other than '0'–'3' match no case, so that bit stays zero, as both
			// coordinates start cleared.
			switch (digit) {
			case '0':
				tileX = tileX & ~mask;
				tileY = tileY & ~mask;
				break;
			case '1':
				tileX = tileX | mask;
				tileY = tileY & ~mask;
				break;
			case '2':
				tileX = tileX & ~mask;
				tileY = tileY | mask;
				break;
			case '3':
				tileX = tileX | mask;
				tileY = tileY | mask;
				break;
			}
		}
		Point rpnt = new Point();
		rpnt.x = (int) tileX;
		rpnt.y = (int) tileY;
		return rpnt;
	}
}
