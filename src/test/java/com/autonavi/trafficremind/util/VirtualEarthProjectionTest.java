/*
 * Checks the tile-system math of VirtualEarthProjection: lat/long to pixels at a level, rescaling
 * pixels between levels, pixels to tiles, and tiles to quadkeys and back. Results of one method
 * are fed into another to check that the two agree.
 */
package com.autonavi.trafficremind.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.autonavi.common.model.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Mercator projection: lat/long to pixels, pixels between levels, tiles and quadkeys. */
@RunWith(RobolectricTestRunner.class)
public class VirtualEarthProjectionTest {

	static String xy(Point p) {
		return p.x + "," + p.y;
	}

	@Test
	public void latLongToPixels() {
		// At level 1 the map is 512 pixels square, so lat/long 0,0 lands at its centre.
		assertEquals("256,256", xy(VirtualEarthProjection.LatLongToPixels(0.0, 0.0, 1)));
		// The int form used next takes longitude first: 116.4074 × 3600000 = 419066640 and 39.9042
		// × 3600000 = 143655120, the reverse of the double form's order.
		assertEquals("215837,99333", xy(VirtualEarthProjection.LatLongToPixels(39.9042, 116.4074, 10)));
		// the int form takes 1/3600000 degree
		assertEquals("215837,99333", xy(VirtualEarthProjection.LatLongToPixels(419066640, 143655120, 10)));
		// past the poles and the date line: clipped to the map's edge pixels
		assertEquals("511,0", xy(VirtualEarthProjection.LatLongToPixels(90.0, 180.0, 1)));
		// 511 is the last pixel of the 512-pixel map.
		assertEquals("0,511", xy(VirtualEarthProjection.LatLongToPixels(-90.0, -180.0, 1)));
	}

	@Test
	public void pixelsBetweenLevels() {
		// one bit per level step: a higher level has twice the pixels, as in LatLongToPixels
		assertEquals("4000,8000", xy(VirtualEarthProjection.PixelsToPixels(1000, 2000, 10, 12)));
		// Going down two levels shifts right by two bits: 1000 / 4 = 250.
		assertEquals("250,500", xy(VirtualEarthProjection.PixelsToPixels(1000, 2000, 12, 10)));
		// At the same level the pixels are unchanged.
		assertEquals("1000,2000", xy(VirtualEarthProjection.PixelsToPixels(1000, 2000, 7, 7)));
		Point at10 = VirtualEarthProjection.LatLongToPixels(39.9042, 116.4074, 10);
		Point at12 = VirtualEarthProjection.LatLongToPixels(39.9042, 116.4074, 12);
		Point moved = VirtualEarthProjection.PixelsToPixels(at10.x, at10.y, 10, 12);
		// Rounding to whole pixels at level 10 is scaled by four when moved up two levels, hence
		// the tolerance of 4.
		assertEquals(at12.x, moved.x, 4);
		assertEquals(at12.y, moved.y, 4);
	}

	@Test
	public void tilesAndQuadKeys() {
		// Tiles are 256 pixels square: 700 / 256 = 2 and 300 / 256 = 1.
		GeoPoint tile = VirtualEarthProjection.PixelsToTile(700, 300);
		assertEquals("2,1", tile.x + "," + tile.y);
		// Digits run from the top level down, each adding 1 for the x bit and 2 for the y bit: x=3
		// (011) and y=5 (101) give 0+2, 1+0, 1+2, so 213.
		assertEquals("213", VirtualEarthProjection.TileToQuadKey(3, 5, 3));
		assertEquals("3,5", xy(VirtualEarthProjection.QuadKeyToTile("213")));
		// A level-10 key has ten digits and must map back to the same tile.
		String key = VirtualEarthProjection.TileToQuadKey(843, 387, 10);
		assertEquals(10, key.length());
		assertEquals("843,387", xy(VirtualEarthProjection.QuadKeyToTile(key)));
	}
}
