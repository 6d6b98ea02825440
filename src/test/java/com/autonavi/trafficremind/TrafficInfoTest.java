/*
 * Checks the display strings TrafficInfo builds from its setters (departure suggestion, roads,
 * time, distance), and that Java serialisation keeps those fields but not the bar bitmap.
 */
package com.autonavi.trafficremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The texts a traffic reminder shows. */
@RunWith(RobolectricTestRunner.class)
public class TrafficInfoTest {

	@Test
	public void suggestionOnlyWhenWaitingSavesTime() {
		// The suggestion needs both a wait and a saving above zero: the saving starts at zero, and
		// setting the wait back to 0 brings null back.
		TrafficInfo info = new TrafficInfo();
		info.setWaitminutes(10);
		assertNull(info.getSaveTimeSuggest());
		info.setSavingminutes(5);
		assertEquals("建议10分钟后出发，少在路上堵5分钟", info.getSaveTimeSuggest());
		info.setWaitminutes(0);
		assertNull(info.getSaveTimeSuggest());
	}

	@Test
	public void roadsTimeAndDistance() {
		TrafficInfo info = new TrafficInfo();
		// With no roads set the text is null; several roads are joined with 、 after one prefix.
		assertNull(info.getRoadInfo());
		info.setViaroads(Arrays.asList("长安街"));
		assertEquals("途经:长安街", info.getRoadInfo());
		info.setViaroads(Arrays.asList("长安街", "西二环", "北二环"));
		assertEquals("途经:长安街、西二环、北二环", info.getRoadInfo());
		info.setTraveltime(90); // minutes
		// 90 minutes is split into 1 hour and 30 minutes; a distance under a kilometre stays in
		// metres, while 12000 m appears as kilometres in TrafficRemindTest.
		assertEquals("1时30分", info.getTimeInfo());
		info.setLength(800); // metres
		assertEquals("800米", info.getDistanceInfo());
	}

	@Test
	public void infoWithItsBarCanBeSerialized() throws Exception {
		TrafficInfo info = new TrafficInfo();
		info.setViaroads(Arrays.asList("长安街"));
		// The bitmap is set before writing, so serialising must succeed even with a bar attached.
		info.setTmcBitmap(Bitmap.createBitmap(280, 6, Bitmap.Config.ARGB_8888));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(info);
		TrafficInfo copy = (TrafficInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("途经:长安街", copy.getRoadInfo());
		assertNull(copy.getTmcBitmap()); // the bar is drawn again from the route data
	}
}
