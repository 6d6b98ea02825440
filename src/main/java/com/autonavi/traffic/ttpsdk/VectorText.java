/*
 * Text label from parseVectorText: m_Point holds the anchor and m_TextData the GBK string with CR
 * and LF removed. The frame colors are read only when m_IsFrame is 1.
 */
package com.autonavi.traffic.ttpsdk;

class VectorText {
	public VectorPoint m_Point;
	public byte m_TextSize;
	public byte m_Direction;
	public byte m_IsFrame;
	public byte m_TextAngle;
	public byte m_TextLen;
	public String m_TextData;
	public int m_TextColorIndex;
	public int m_FrmColorIndex;
	public int m_FrmBkColorIndex;
	
	public VectorText()
	{
		m_Point = new VectorPoint();
		m_TextData = new String();
	}
}
