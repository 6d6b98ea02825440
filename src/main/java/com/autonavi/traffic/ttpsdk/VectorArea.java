/*
 * Polygon filled by parseVectorArea: an absolute first point, later points already offset by it,
 * plus color indices.
 */
package com.autonavi.traffic.ttpsdk;

import java.util.Vector;

class VectorArea {
	public int m_AreaBkColorIndex;
	public int m_AreaColorIndex;
	public byte m_IsBackground;
	
	public Vector<VectorPoint> m_vPoints;
	
	public VectorArea()
	{
		m_vPoints = new Vector<VectorPoint>();
	}
}
