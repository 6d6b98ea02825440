/*
 * Vector section state filled by parseVectorInfo. The flags say which of the text, line, area and
 * icon blocks follow, and the lengths are their declared sizes. m_ColorIndexLen, which is 1 or 2,
 * sets the width of every color index read afterwards.
 */
package com.autonavi.traffic.ttpsdk;

import java.util.Vector;

class VectorInfo {
	public byte m_BGColorIndex;
	public Vector<Integer> m_vRGBData;
	public byte m_ColorIndexLen;
	public byte m_IsText;
	public byte m_IsLine;
	public byte m_IsArea;
	public byte m_IsIcon;
	public int m_TextDataLen;
	public int m_LineDataLen;
	public int m_AreaDataLen;
	public int m_IconDataLen;
	public Vector<VectorText> m_vTextList;
	public Vector<VectorLine> m_vLineList;
	public Vector<VectorArea> m_vAreaList;
	public Vector<VectorIcon> m_vIconList;
	
	/**
	 * The lists start empty, and the decoder only appends to them.
	 */
	public VectorInfo()
	{
		m_vRGBData = new Vector<Integer>();
		
		m_vTextList = new Vector<VectorText>();
		
		m_vLineList = new Vector<VectorLine>();
		
		m_vAreaList = new Vector<VectorArea>();
		
		m_vIconList = new Vector<VectorIcon>();
	}
	
}
