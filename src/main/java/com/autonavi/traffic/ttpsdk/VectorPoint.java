/*
 * A mutable integer point whose coordinates start at zero.
 */
package com.autonavi.traffic.ttpsdk;

/**
 * One point of a panel element, in panel pixels.
 */
class VectorPoint {
	public int m_X;
	public int m_Y;
	
	public VectorPoint()
	{
		m_X = 0;
		m_Y = 0;
	}
}
