/*
 * Holds the traffic-bar rules shared by both bar producers: items builds TmcBarItem arrays from
 * status and length pairs, runs expands colour runs into a pixel row, and assertRow compares one
 * row of a 6 px high bitmap. assertBarRules takes the unknown-bar and create functions as
 * arguments, so any producer can be run against the same cases; here it is TrafficRemind's.
 */
package com.autonavi.trafficremind;

import static com.autonavi.trafficremind.TrafficRemindTest.GREEN;
import static com.autonavi.trafficremind.TrafficRemindTest.GREY;
import static com.autonavi.trafficremind.TrafficRemindTest.ORANGE;
import static com.autonavi.trafficremind.TrafficRemindTest.RED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.autonavi.tbt.TmcBarItem;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The traffic bar drawn from the engine's bar items (TrafficReminder's bar follows the same rules). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficBarTest {

	/**
	 * Status 0 is drawn in this blue on the engine's bar, while grey marks the part of the 280 px
	 * that no item covers.
	 */
	public static final int BLUE = 0xFF1AA6EF; // an unknown item, on the engine's bar

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads status and length in pairs; an odd trailing value is ignored.
	 */
	public static TmcBarItem[] items(int... statusLength) {
		TmcBarItem[] items = new TmcBarItem[statusLength.length / 2];
		for (int i = 0; i < items.length; i++) {
			items[i] = new TmcBarItem();
			items[i].m_Status = statusLength[2 * i];
			items[i].m_Length = statusLength[2 * i + 1];
		}
		return items;
	}

	/** Runs of colour: {colour, width, colour, width, ...}. */
	public static int[] runs(int... colourWidth) {
		int n = 0;
		for (int i = 1; i < colourWidth.length; i += 2) {
			n += colourWidth[i];
		}
		int[] px = new int[n];
		for (int i = 0, x = 0; i < colourWidth.length; i += 2) {
			for (int w = 0; w < colourWidth[i + 1]; w++) {
				px[x++] = colourWidth[i];
			}
		}
		return px;
	}

	/**
	 * Compares row 2 over the bitmap's full width, so the expected row must be exactly as wide as
	 * the bitmap.
	 */
	public static void assertRow(int[] expected, Bitmap bmp) {
		assertEquals(6, bmp.getHeight());
		int[] row = new int[bmp.getWidth()];
		bmp.getPixels(row, 0, row.length, 0, 2, row.length, 1);
		assertArrayEquals(expected, row);
	}

	/**
	 * Worked numbers for the 10001 m case: 3000 × 280 / 10001 = 83, 10 m gives 0 and is raised to
	 * 1, 2000 m gives 55, and the uncovered 4991 m gives 139 green, which totals 278 and leaves 2
	 * px of grey.
	 */
	public static void assertBarRules(Supplier<Bitmap> unknown, BiFunction<TmcBarItem[], Integer, Bitmap> create) {
		assertRow(runs(GREY, 280), unknown.get());
		// widths in proportion to 10001 m (rounded down), 1 px at least, the rest of the route green, grey to 280
		assertRow(runs(ORANGE, 83, RED, 1, BLUE, 55, GREEN, 139, GREY, 2),
				create.apply(items(2, 3000, 3, 10, 0, 2000), 10001));
		// In the next case the status-9 item draws nothing and status 1 takes 5000 × 280 / 10000 =
		// 140 px; the items already cover the 10000 m, so no green rest follows and grey fills the
		// other 140 px.
		unknown.get();
		// a status outside 0-3 draws nothing: its share ends up in the grey
		assertRow(runs(GREEN, 140, GREY, 140), create.apply(items(9, 5000, 1, 5000), 10000));
		unknown.get();
		// 300 items of 1 px each: past 280 px, the bar is scaled to 90 %
		int[] many = new int[600];
		// Each 1 m item gives 1 × 280 / 300 = 0 px and is raised to 1 px, so the items need 300
		// px, more than the 280 px bar; the expected 252 px is 90 % of 280.
		for (int i = 0; i < 600; i += 2) {
			many[i] = 3;
			many[i + 1] = 1;
		}
		assertRow(runs(RED, 252), create.apply(items(many), 300));
		assertNull(create.apply(null, 100));
	}

	@Test
	public void trafficRemindBars() {
		TrafficRemind remind = new TrafficRemind();
		// Plugs TrafficRemind's unknown-bar and create methods into the shared rules.
		assertBarRules(() -> remind.getUnknowTmcBar(context), remind::createTmcBar);
	}
}
