/*
 * Decodes one binary traffic panel buffer into a CTPData. Decoder reads a header byte of flags,
 * skips the traffic info and event sections using their 3-byte little-endian lengths, and passes
 * the vector section to parseVectorInfo. parseVectorInfo reads the color table and the section
 * lengths, then calls the text, line, area and icon parsers in that order. Those parsers read
 * m_pstTPData.m_VectorInfo.m_ColorIndexLen for the width of every color index, so Decoder must run
 * first to set it. Every read moves the buffer position, so field order and byte order must match
 * the stream exactly.
 */
package com.autonavi.traffic.ttpsdk;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class CTPDecoder 
{
	/**
	 * Declared length of the traffic info section from the last Decoder call, counting its own
	 * 3-byte length field; it is 0 when the flag is clear.
	 */
	private int m_TrafficInfoLeng ;
	private int m_TPEventLeng ;
	private int m_VectorInfoLeng ;
	
	public boolean Decoder(ByteBuffer pBuf, int iSize, CTPData pstTPData)
	{
		// Stored before the argument checks because the text, line and area parsers read the color
		// index width through this field.
		m_pstTPData = pstTPData;
		if(pBuf == null || iSize <= 0 || pstTPData == null)
		{
			return false;
		}
		
		// Header bits: 0-2 are the version, 3 is traffic info, 4 is traffic event, 5 is line width
		// and 6 is vector info. For example, 0x48 gives version 0 with traffic info and vector
		// info present.
		byte nHead = pBuf.get();
		pstTPData.m_Version = (byte) (nHead & 0x07);
		pstTPData.m_IsTrafficInfo = (byte) ((nHead & 0x08) >> 3);
		pstTPData.m_IsTrafficEvent = (byte) ((nHead & 0x10) >> 4);
		// The line width flag is only recorded; no section is read for it here.
		pstTPData.m_IsLineWidth = (byte) ((nHead & 0x20) >> 5);
		pstTPData.m_IsVectorInfo = (byte) ((nHead & 0x40) >> 6);
		
		m_TrafficInfoLeng = 0;
		byte[] tmpBuffer = new byte[3];
		if(pstTPData.m_IsTrafficInfo != 0)
		{			
			pBuf.get(tmpBuffer);
			m_TrafficInfoLeng = bytes2Int(tmpBuffer);
			// The length counts its own 3 bytes, so only length minus 3 more bytes are skipped; a
			// length of 10 reads 3 bytes and moves 7 further.
			pBuf.position(pBuf.position() + m_TrafficInfoLeng - 3);
		}
		
		m_TPEventLeng = 0;
		if(pstTPData.m_IsTrafficEvent != 0)
		{
			
			pBuf.get(tmpBuffer);		
			m_TPEventLeng = bytes2Int(tmpBuffer);
			pBuf.position(pBuf.position() + m_TPEventLeng - 3);
		}
		
		
		
		m_VectorInfoLeng = 0;
		if(pstTPData.m_IsVectorInfo != 0)
		{
			
			pBuf.get(tmpBuffer);
			m_VectorInfoLeng = bytes2Int(tmpBuffer);
			
			// The declared lengths plus the header byte must fit in the input. With lengths 10, 0
			// and 20 the input needs at least 31 bytes.
			if(iSize < m_TrafficInfoLeng + m_TPEventLeng + m_VectorInfoLeng + 1)
			{
				return false;
			}

			// The vector length also includes its 3-byte field, so the body size passed on leaves
			// it out.
			if(!parseVectorInfo(pBuf, m_VectorInfoLeng - 3, pstTPData.m_VectorInfo))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reads the bytes as an unsigned little-endian number: {0x10, 0x02, 0x00} gives 0x10 + 0x0200
	 * = 528. Arrays of up to 3 bytes always give a non-negative result, and an empty array gives
	 * 0.
	 */
	private static int bytes2Int(byte[] intByte) {
		int fromByte = 0;
		for (int i = 0; i < intByte.length; i++) {
			int n = (intByte[i] & 0xff) << (8 * i);
			System.out.println(n);
			fromByte += n;
		}
		return fromByte;
	}

	private int m_RelativeCoordDataLen ;
	private int m_TrafficInfoDataCount ;
	private int m_RegionMaxX ;
	private int m_RegionMaxY ;
	/**
	 * CTPData being filled by the current Decoder call; the section parsers use it to look up the
	 * color index width.
	 */
	private CTPData m_pstTPData = null;
	private boolean parseTrafficInfoData(ByteBuffer pBuf, int iSize, CTPData pstTPData)
	{
		return true;
	}
	
	private boolean parseVectorInfo(ByteBuffer pBuf, int iSize, VectorInfo pstVectorInfo)
	{
		
		if(pBuf.remaining() <= 0 || pstVectorInfo == null)
		{
			return false;
		}
		
		// Stream order is the background color index, the flag byte, the color count, the RGB
		// table, the lengths of the present sections, and then the section bodies.
		pstVectorInfo.m_BGColorIndex = pBuf.get();
		
		byte Flag = pBuf.get();
		// Bit 0 selects 1- or 2-byte color indices for every later color field. Bits 1 to 4 mark
		// the text, line, area and icon blocks.
		pstVectorInfo.m_ColorIndexLen = (byte) (Flag & 0x01);
		if(pstVectorInfo.m_ColorIndexLen == 0)
		{
			pstVectorInfo.m_ColorIndexLen = 1;//one byte;
		}
		else
		{
			pstVectorInfo.m_ColorIndexLen = 2;
		}
		pstVectorInfo.m_IsText = (byte) ((Flag & 0x02) >> 1);
		pstVectorInfo.m_IsLine = (byte) ((Flag & 0x04) >> 2);
		pstVectorInfo.m_IsArea = (byte) ((Flag & 0x08) >> 3);
		pstVectorInfo.m_IsIcon = (byte) ((Flag & 0x10) >> 4);
		
		// The count is masked so values from 128 to 255 stay positive. Each color is 3
		// little-endian bytes, so 2 colors take 6 bytes.
		int RGBCount = pBuf.get() & 0xff;
		byte[] tmpBuffer = new byte[3];
		for(int i = 0;i< RGBCount;i++)
		{
			pBuf.get(tmpBuffer);
			int color = bytes2Int(tmpBuffer);
			pstVectorInfo.m_vRGBData.add(color);
		}

		// All present section lengths are read before any section body, in the same text, line,
		// area, icon order that the bodies use.
		pstVectorInfo.m_TextDataLen = 0;
		if(pstVectorInfo.m_IsText != 0)
		{
			pBuf.get(tmpBuffer);
			pstVectorInfo.m_TextDataLen = bytes2Int(tmpBuffer);
		}
		
		pstVectorInfo.m_LineDataLen = 0;
		if(pstVectorInfo.m_IsLine != 0)
		{
			pBuf.get(tmpBuffer);
			pstVectorInfo.m_LineDataLen = bytes2Int(tmpBuffer);
		}

		pstVectorInfo.m_AreaDataLen = 0;
		if(pstVectorInfo.m_IsArea != 0)
		{
			pBuf.get(tmpBuffer);
			pstVectorInfo.m_AreaDataLen = bytes2Int(tmpBuffer);
		}

		pstVectorInfo.m_IconDataLen = 0;
		if(pstVectorInfo.m_IsIcon != 0)
		{
			pBuf.get(tmpBuffer);
			pstVectorInfo.m_IconDataLen = bytes2Int(tmpBuffer);
		}
		
		// Each parser moves the buffer past its own data, so this call order must match the
		// stream.
		if(pstVectorInfo.m_IsText != 0)
		{
			parseVectorText(pBuf, pstVectorInfo.m_TextDataLen, pstVectorInfo.m_vTextList);
		}
		
		if(pstVectorInfo.m_IsLine != 0)
		{
			parseVectorLine(pBuf, pstVectorInfo.m_LineDataLen, pstVectorInfo.m_vLineList);
		}
		
		if(pstVectorInfo.m_IsArea != 0)
		{
			parseVectorArea(pBuf, pstVectorInfo.m_AreaDataLen, pstVectorInfo.m_vAreaList);
		}
		
		if(pstVectorInfo.m_IsIcon != 0)
		{
			parseVectorIcon(pBuf, pstVectorInfo.m_IconDataLen, pstVectorInfo.m_vIconList);
		}
		
		return true;
	}
	
	/**
	 * Decoded 3-byte panel coordinate. x and y are signed 11-bit values in -1024..1023, and
	 * reverse is a signed 2-bit value in -2..1.
	 */
	class PanelCoord{
		int x;
		int y;
		int reverse;
	}
	private boolean parseVectorText(ByteBuffer pBuf, int iSize, Vector<VectorText> vTextList){
		if(pBuf.remaining() <= 0 || iSize <= 0)
		{
			return false;
		}
		
		byte temp = pBuf.get();
		// The low nibble is CoordLen and the high nibble is the byte width of each relative
		// coordinate value; 0x21 gives CoordLen 1 and width 2.
		byte CoordLen = (byte) (temp & 0x0f);
		byte RelativeCoordLen = (byte) ((temp & 0xf0) >> 4);
		
		// Counts are signed little-endian shorts, because the caller sets the buffer's order. A
		// negative count runs no iterations.
		int DataCount = pBuf.getShort();
		byte[] tmpBytes = new byte[3];
		byte[] tmpRelativeCoord = new byte[RelativeCoordLen];
		for(int i = 0;i< DataCount;i++)
		{
			
			VectorText stVectorText = new VectorText();
			
			
			int PointCount = pBuf.getShort();
			// The first point is an absolute packed panel coordinate, used as the text anchor.
			pBuf.get(tmpBytes);
			PanelCoord stPanelCoord = parsePanelCoord(tmpBytes);
			stVectorText.m_Point.m_X = stPanelCoord.x;
			stVectorText.m_Point.m_Y = stPanelCoord.y;
			// The remaining points are pairs of relative x and y values, each RelativeCoordLen
			// bytes wide. They are read so the buffer reaches the text fields that follow.
			for(int j = 0;j < PointCount-1;j++)
			{

				VectorPoint trailingPoint = new VectorPoint();
				
				trailingPoint.m_X = 0;
				pBuf.get(tmpRelativeCoord);
				trailingPoint.m_X = bytes2Int(tmpRelativeCoord);
				
				trailingPoint.m_Y = 0;
				pBuf.get(tmpRelativeCoord);
				trailingPoint.m_Y = bytes2Int(tmpRelativeCoord);
			}
			
			stVectorText.m_TextSize = pBuf.get();
			
			// Attribute bit 0 is the direction, and bit 1 says whether frame colors follow.
			byte TextAttri = pBuf.get();
			stVectorText.m_Direction = (byte) (TextAttri & 0x01);
			stVectorText.m_IsFrame = (byte) ((TextAttri & 0x02) >> 1);
			
			
			stVectorText.m_TextAngle = pBuf.get();
			
			stVectorText.m_TextLen = pBuf.get();
			stVectorText.m_TextData = "";
			// The length byte is masked so 0 to 255 bytes are read. The bytes are decoded as GBK,
			// and CR and LF characters are then dropped.
			byte[] tmpTextData = new byte[stVectorText.m_TextLen & 0xff];
			pBuf.get(tmpTextData);
			try {
				stVectorText.m_TextData = new String(tmpTextData,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}
			
			stVectorText.m_TextData = stVectorText.m_TextData.replace("\r","").replace("\n", "");
			stVectorText.m_TextColorIndex = 0;

			// The index width comes from the flag byte parsed in parseVectorInfo: 1 or 2 bytes,
			// read little-endian.
			byte[] tmpTextColorIndex = new byte[m_pstTPData.m_VectorInfo.m_ColorIndexLen];
			pBuf.get(tmpTextColorIndex);
			stVectorText.m_TextColorIndex = bytes2Int(tmpTextColorIndex);
			// With a frame, two more indices follow: first the frame color, then the frame
			// background color.
			if(stVectorText.m_IsFrame != 0)
			{
				stVectorText.m_FrmColorIndex = 0;

				byte[] tmpFrmColorIndex = new byte[m_pstTPData.m_VectorInfo.m_ColorIndexLen];
				pBuf.get(tmpFrmColorIndex);
				stVectorText.m_FrmColorIndex = bytes2Int(tmpFrmColorIndex);
				
				stVectorText.m_FrmBkColorIndex = 0;

				byte[] tmpFrmBkColorIndex = new byte[m_pstTPData.m_VectorInfo.m_ColorIndexLen];
				pBuf.get(tmpFrmBkColorIndex);
				stVectorText.m_FrmBkColorIndex = bytes2Int(tmpFrmBkColorIndex);
			}
			
			vTextList.add(stVectorText);
		}
		
		return true;
	}
	/**
	 * x is byte 0 plus the low 3 bits of byte 1 as bits 8-10. y is the high 5 bits of byte 1 plus
	 * the low 6 bits of byte 2 shifted up by 5. reverse is the top 2 bits of byte 2.
	 */
	private PanelCoord parsePanelCoord(byte[] buf){
		PanelCoord stPanelCoord = new PanelCoord();
		stPanelCoord.x = 0;
		stPanelCoord.y = 0;
		stPanelCoord.reverse = 0;
		
		stPanelCoord.x += (buf[0] & 0xff);
		stPanelCoord.x += ((buf[1] << 8) & 0x700);
		// A value above 1023 has the sign bit of the 11-bit field set, so 2048 is subtracted.
		// Bytes {0xFF, 0x07, 0x00} give x = 2047 - 2048 = -1 and y = 0.
		if(stPanelCoord.x > 1023)
		{
			stPanelCoord.x -= 0x800;
		}
		
		stPanelCoord.y += ((buf[1] >> 3) & 0x1f);
		stPanelCoord.y += ((buf[2] << 5) & 0x7e0);
		if(stPanelCoord.y > 1023)
		{
			stPanelCoord.y -= 0x800;
		}
		
		stPanelCoord.reverse = ((buf[2] & 0xc0) >> 6);
		// The same sign rule applies to the 2-bit field: top bits 11 give 3 - 4 = -1.
		if(stPanelCoord.reverse > 1)
		{
			stPanelCoord.reverse -= 0x4;
		}
		
		return stPanelCoord;
	}
	
	private boolean parseVectorLine(ByteBuffer pBuf, int iSize, Vector<VectorLine> vLineList){
		if(pBuf.remaining() <= 0 || iSize <= 0)
		{
			return false;
		}
		
		byte temp = pBuf.get();
		byte CoordLen = (byte) (temp & 0x0f);
		byte RelativeCoordLen = (byte) ((temp & 0xf0) >> 4);
		
		int DataCount = pBuf.getShort();
		byte[] tmpBytes = new byte[3];
		for(int i = 0;i< DataCount;i++)
		{
			
			VectorLine stVectorLine = new VectorLine();
			
			// The first coordinate is absolute; a count of 0 or below still yields this one point.
			int PointCount = pBuf.getShort();
			pBuf.get(tmpBytes);
			VectorPoint startPoint = new VectorPoint();
			
			PanelCoord stPanelCoord = parsePanelCoord(tmpBytes);
			startPoint.m_X = stPanelCoord.x;
			startPoint.m_Y = stPanelCoord.y;
			
			stVectorLine.m_vPoints.add(startPoint);
			
			// Every later coordinate is an offset from the start point, not from the previous
			// point. Start (100, 50) with an offset of (-5, 10) gives (95, 60).
			for(int j = 0;j < PointCount-1;j++)
			{
				pBuf.get(tmpBytes);
				stPanelCoord = parsePanelCoord(tmpBytes);
				VectorPoint trailingPoint = new VectorPoint();
				trailingPoint.m_X = stPanelCoord.x;
				trailingPoint.m_Y = stPanelCoord.y;
				
				trailingPoint.m_X += startPoint.m_X;
				trailingPoint.m_Y += startPoint.m_Y;
				
				stVectorLine.m_vPoints.add(trailingPoint);
			}
			
			stVectorLine.m_LineWidth = pBuf.get();
			// Bit 0 says a background color index follows the line color, and bit 1 marks a dashed
			// line.
			byte LineAttri = pBuf.get();
			stVectorLine.m_IsBackground = LineAttri & 0x01;
			stVectorLine.m_IsDashLine = (byte) ((LineAttri & 0x02) >> 1);
			
			stVectorLine.m_LineColorIndex = 0;
			byte[] tmpLineColorIndex = new byte[m_pstTPData.m_VectorInfo.m_ColorIndexLen];
			pBuf.get(tmpLineColorIndex);
			stVectorLine.m_LineColorIndex = bytes2Int(tmpLineColorIndex);
			if(stVectorLine.m_IsBackground != 0)
			{
				stVectorLine.m_LineBkColorIndex = 0;
				// The background index reuses the same array because it has the same width as the
				// line color index.
				pBuf.get(tmpLineColorIndex);
				stVectorLine.m_LineBkColorIndex = bytes2Int(tmpLineColorIndex);
			}
			vLineList.add(stVectorLine);
		}
		
		return true;
	}
	private boolean parseVectorArea(ByteBuffer pBuf, int iSize, Vector<VectorArea> vAreaList){
		if(pBuf.remaining() <= 0 || iSize <= 0)
		{
			return false;
		}
		
		byte temp = pBuf.get();
		byte CoordLen = (byte) (temp & 0x0f);
		byte RelativeCoordLen = (byte) ((temp & 0xf0) >> 4);
		
		int DataCount = pBuf.getShort();
		byte[] tmpBytes = new byte[3];
		for(int i = 0;i< DataCount;i++)
		{
			
			VectorArea stVectorArea = new VectorArea();
			
			
			// Polygon points follow the same rule as lines: one absolute start, then offsets from
			// that start.
			int PointCount = pBuf.getShort();
			VectorPoint startPoint = new VectorPoint();
			pBuf.get(tmpBytes);
			PanelCoord stPanelCoord = parsePanelCoord(tmpBytes);
			startPoint.m_X = stPanelCoord.x;
			startPoint.m_Y = stPanelCoord.y;
			
			stVectorArea.m_vPoints.add(startPoint);
			
			for(int j = 0;PointCount > 0 && j < PointCount-1;j++)
			{
				pBuf.get(tmpBytes);
				stPanelCoord = parsePanelCoord(tmpBytes);
				VectorPoint trailingPoint = new VectorPoint();
				trailingPoint.m_X = stPanelCoord.x;
				trailingPoint.m_Y = stPanelCoord.y;
				
				trailingPoint.m_X += startPoint.m_X;
				trailingPoint.m_Y += startPoint.m_Y;
				
				stVectorArea.m_vPoints.add(trailingPoint);
			}
			
			// Only bit 0 of the area attribute is read; when set, a background color index follows
			// the fill color.
			byte AreaAttri = pBuf.get();
			stVectorArea.m_IsBackground = (byte) (AreaAttri & 0x01);
			
			byte[] tmpLineColorIndex = new byte[m_pstTPData.m_VectorInfo.m_ColorIndexLen];

			stVectorArea.m_AreaColorIndex = 0;
			pBuf.get(tmpLineColorIndex);
			stVectorArea.m_AreaColorIndex = bytes2Int(tmpLineColorIndex);
			
			if(stVectorArea.m_IsBackground != 0)
			{
				stVectorArea.m_AreaBkColorIndex = 0;
				pBuf.get(tmpLineColorIndex);
				stVectorArea.m_AreaBkColorIndex = bytes2Int(tmpLineColorIndex);
			}
			vAreaList.add(stVectorArea);
		}
		
		return true;
	}
	private boolean parseVectorIcon(ByteBuffer pBuf, int iSize, Vector<VectorIcon> vIconList){
		if(pBuf.remaining() <= 0 || iSize <= 0)
		{
			return false;
		}
		
		byte temp = pBuf.get();
		byte CoordLen = (byte) (temp & 0x0f);
		byte RelativeCoordLen = (byte) ((temp & 0xf0) >> 4);
		
		int DataCount = pBuf.getShort();
		
		// No per-icon bytes are read. The list receives this same VectorIcon object DataCount
		// times, so every entry shares its fields.
		VectorIcon stVectorIcon = new VectorIcon();
		for(int i = 0;i< DataCount;i++)
		{
			vIconList.add(stVectorIcon);
		}
		
		return true;
	}
}
