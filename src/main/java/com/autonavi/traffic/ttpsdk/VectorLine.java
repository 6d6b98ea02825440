/*
 * Polyline from parseVectorLine; m_LineBkColorIndex is read only when m_IsBackground is 1.
 */
package com.autonavi.traffic.ttpsdk;

import java.util.Vector;

class VectorLine {
	public Vector<VectorPoint> m_vPoints;
	public byte m_LineWidth;
	public byte m_IsDashLine;
	public int m_IsBackground;
	public int m_LineBkColorIndex;
	public int m_LineColorIndex;
	
	public VectorLine()
	{
		m_vPoints = new Vector<VectorPoint>();
	}
}
