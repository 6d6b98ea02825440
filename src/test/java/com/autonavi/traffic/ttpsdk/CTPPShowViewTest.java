/*
 * Builds traffic-board packets byte by byte with Panel, decodes them with CTPDecoder and draws
 * them with CTPPShowView, then probes pixels at known positions to check lines, areas, frames and
 * text. One test inspects the decoded CTPData directly for every flag and for a long text. The
 * background colour set on one view applies to panels drawn later, so tearDown sets it back to BG.
 */
package com.autonavi.traffic.ttpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A traffic-board panel decoded by CTPDecoder and drawn by CTPPShowView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CTPPShowViewTest {

	/**
	 * The first six colours are written as the packet's palette in this order, so palette index 0
	 * is BG, 1 RED, 2 GREEN, 3 BLUE, 4 AMBER and 5 SLATE.
	 */
	static final int BG = 0xFF041831, RED = 0xFFE53935, GREEN = 0xFF00C853, BLUE = 0xFF0D47A1, AMBER = 0xFFFFC107,
			SLATE = 0xFF607D8B, WHITE = 0xFFFFFFFF;

	/** Bytes of the panel layout CTPDecoder reads (little-endian; coordinates in 3 bytes, 11 bits each). */
	static class Panel {
		/**
		 * Writes the lowest byte first and keeps only the given number of bytes; for example,
		 * le(600, 2) gives 0x58, 0x02.
		 */
		static byte[] le(int n, int bytes) {
			byte[] b = new byte[bytes];
			for (int i = 0; i < bytes; i++) {
				b[i] = (byte) (n >> (8 * i));
			}
			return b;
		}

		/**
		 * Byte 0 holds x bits 0 to 7, byte 1 holds x bits 8 to 10 in its low 3 bits and y bits 0
		 * to 4 above them, and byte 2 holds y bits 5 to 10; for example, xy(600, 50) gives 0x58,
		 * 0x92, 0x01.
		 */
		static byte[] xy(int x, int y) {
			return new byte[] { (byte) x, (byte) (((x >> 8) & 7) | ((y & 0x1F) << 3)), (byte) ((y >> 5) & 0x3F) };
		}

		/** A shape: point count, first point, the others relative to it. */
		static byte[] shape(int... pts) {
			// shape(100, 100, 300, 100) writes the count 2, then xy(100, 100), then xy(200, 0).
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(le(pts.length / 2, 2));
			out.writeBytes(xy(pts[0], pts[1]));
			for (int i = 2; i < pts.length; i += 2) {
				out.writeBytes(xy(pts[i] - pts[0], pts[i + 1] - pts[1]));
			}
			return out.toByteArray();
		}

		/**
		 * Writes a one-point shape as the anchor, then the size, a flag byte (bit 0 vertical, bit
		 * 1 set when frame colour indices follow), a zero byte and the GBK length, then the text,
		 * its colour index and the frame colour indices.
		 */
		static byte[] text(int x, int y, String text, int size, boolean vertical, int... frame) throws Exception {
			byte[] raw = text.getBytes("GBK");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(shape(x, y));
			// The length takes a single byte, so only texts of up to 255 GBK bytes are described
			// correctly.
			out.writeBytes(new byte[] { (byte) size, (byte) ((vertical ? 1 : 0) | (frame.length > 0 ? 2 : 0)), 0, (byte) raw.length });
			out.writeBytes(raw);
			out.write(0); // text colour index 0: white
			for (int f : frame) {
				out.write(f);
			}
			return out.toByteArray();
		}

		static byte[] cat(byte[]... parts) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (byte[] p : parts) {
				out.writeBytes(p);
			}
			return out.toByteArray();
		}

		/**
		 * Each section is the byte 0x33, a two-byte item count and the items back to back.
		 */
		static byte[] section(byte[]... items) {
			return cat(new byte[] { 0x33 }, le(items.length, 2), cat(items));
		}

		/** Palette BG, RED, GREEN, BLUE, AMBER, SLATE; then text, line and area sections. */
		static byte[] build(byte[] texts, byte[] lines, byte[] areas) {
			return build(0x41, new byte[0], 0x0E, texts, lines, areas);
		}

		/** Head byte, the sections before the vector info, then the vector info with the flag's sections. */
		static byte[] build(int head, byte[] before, int flag, byte[]... sections) {
			// The body is a zero byte, the flag, the palette size 6, six three-byte colours, one
			// three-byte length per section and then the sections themselves.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.writeBytes(new byte[] { 0, (byte) flag, 6 });
			for (int c : new int[] { BG, RED, GREEN, BLUE, AMBER, SLATE }) {
				// Three bytes keep the RGB part and drop the alpha byte.
				body.writeBytes(le(c, 3));
			}
			for (byte[] section : sections) {
				body.writeBytes(le(section.length, 3));
			}
			body.writeBytes(cat(sections));
			// The length written before the body counts its own 3 bytes, as the length of each
			// earlier section does.
			return cat(new byte[] { (byte) head }, before, le(3 + body.size(), 3), body.toByteArray());
		}
	}

	/**
	 * The title is framed with palette indices 4 and 5, the amber and slate probed by the first
	 * test; each line's last byte is its palette index, 1 for RED and 2 for GREEN.
	 */
	static byte[] panel() throws Exception {
		return Panel.build(
				Panel.section(Panel.text(600, 50, "路况", 32, false, 4, 5), Panel.text(50, 300, "西二环", 20, true)),
				Panel.section(Panel.cat(Panel.shape(100, 100, 300, 100), new byte[] { 6, 0, 1 }), // solid red
						Panel.cat(Panel.shape(100, 200, 400, 200), new byte[] { 6, 2, 2 })), // dashed green
				Panel.section(Panel.cat(Panel.shape(400, 300, 500, 300, 500, 400, 400, 400), new byte[] { 1, 2, 3 }))); // green, blue outline
	}

	/**
	 * Counts pixels exactly equal to the colour; right and bottom are exclusive.
	 */
	static int count(Bitmap bmp, int colour, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				n += bmp.getPixel(x, y) == colour ? 1 : 0;
			}
		}
		return n;
	}

	@After
	public void tearDown() {
		// The view's background setting outlives the view, so a fresh view puts BG back for the
		// next test.
		new CTPPShowView().SetBgColor(BG);
	}

	@Test
	public void panelShowsItsLinesAreasAndText() throws Exception {
		// The red line at y 100 leaves y 105 at background, so it is under 10 px thick; 298 lies
		// just above the square's top edge at 300, so the outline reaches outward. The empty strip
		// at x 80 to 110 shows the second text stays in a narrow vertical column.
		Bitmap bmp = new CTPPShowView().ShowPanle(panel());
		assertEquals(960, bmp.getWidth());
		assertEquals(600, bmp.getHeight());
		assertEquals(BG, bmp.getPixel(10, 580));
		assertEquals(RED, bmp.getPixel(200, 100));
		assertEquals(BG, bmp.getPixel(200, 105));
		assertEquals(GREEN, bmp.getPixel(104, 200)); // a dash
		assertEquals(BG, bmp.getPixel(111, 200)); // a gap
		assertEquals(GREEN, bmp.getPixel(450, 350));
		assertEquals(BLUE, bmp.getPixel(450, 298));
		assertEquals(AMBER, bmp.getPixel(594, 66)); // the text's frame
		assertEquals(SLATE, bmp.getPixel(597, 66)); // inside the frame
		assertTrue(count(bmp, WHITE, 600, 50, 680, 82) > 20);
		assertTrue(count(bmp, WHITE, 50, 300, 72, 362) > 20);
		assertEquals(0, count(bmp, WHITE, 80, 300, 110, 362));
	}

	@Test
	public void backgroundColourAppliesToPanelsDrawnAfterIt() throws Exception {
		CTPPShowView view = new CTPPShowView();
		Bitmap before = view.ShowPanle(panel());
		// SetBgColor reports success with true, and the new colour fills only panels drawn after
		// the call.
		assertTrue(view.SetBgColor(0xFF336699));
		Bitmap after = view.ShowPanle(panel());
		assertEquals(0xFF336699, after.getPixel(10, 580));
		assertEquals(RED, after.getPixel(200, 100));
		assertEquals(BG, before.getPixel(10, 580)); // a panel already handed out stays as it was
	}

	@Test
	public void decoderSkipsEarlierSectionsAndReadsEveryFlag() throws Exception {
		// The one-byte length 132 is above 127, so the label decodes whole only if that byte is
		// read unsigned.
		String label = "长安街".repeat(22); // 132 bytes in GBK
		// traffic info and event sections (each length counts its own 3 bytes) come before the vector info
		byte[] before = Panel.cat(Panel.le(7, 3), new byte[] { 9, 9, 9, 9 }, Panel.le(5, 3), new byte[] { 9, 9 });
		// flag: two-byte colour indices, text, line, icon
		byte[] packet = Panel.build(0x41 | 0x08 | 0x10 | 0x20, before, 0x01 | 0x02 | 0x04 | 0x10,
				Panel.section(Panel.cat(Panel.text(50, 20, label, 20, false), new byte[] { 0 })),
				Panel.section(Panel.cat(Panel.shape(100, 100, 300, 100), new byte[] { 6, 0, 1, 0 }),
						Panel.cat(Panel.shape(100, 200, 400, 200), new byte[] { 6, 0, 2, 0 })),
				Panel.section(new byte[0], new byte[0]));
		// With two-byte colour indices every item carries one extra zero byte: the text's colour
		// becomes 0, 0 and the lines' colours 1, 0 and 2, 0, which read little-endian as RED and
		// GREEN, as the pixels below confirm.
		CTPData data = new CTPData(null);
		assertTrue(new CTPDecoder().Decoder(ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN), packet.length, data));
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList((int) data.m_IsTrafficInfo, (int) data.m_IsTrafficEvent, (int) data.m_IsLineWidth));
		assertEquals(label, data.m_VectorInfo.m_vTextList.get(0).m_TextData);
		// The icon section's two empty items still count as two icons.
		assertEquals(2, data.m_VectorInfo.m_vIconList.size());
		Bitmap bmp = new CTPPShowView().ShowPanle(packet);
		assertEquals(RED, bmp.getPixel(200, 100));
		assertEquals(GREEN, bmp.getPixel(200, 200));
	}

	@Test
	public void badBytesGiveNoBitmap() throws Exception {
		CTPPShowView view = new CTPPShowView();
		byte[] good = panel();
		// A null, empty or truncated packet gives a null bitmap rather than an exception; cutting
		// off 10 bytes leaves fewer bytes than the packet's length field states.
		assertNull(view.ShowPanle(null));
		assertNull(view.ShowPanle(new byte[0]));
		assertNull(view.ShowPanle(Arrays.copyOf(good, good.length - 10))); // shorter than its length says
	}
}
