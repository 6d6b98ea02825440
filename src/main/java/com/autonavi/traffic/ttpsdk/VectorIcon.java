/*
 * Icon record; parseVectorIcon reads no icon bytes, so these fields keep their zero defaults.
 */
package com.autonavi.traffic.ttpsdk;

class VectorIcon {
	public int m_AreaBkColorIndex;
	public int m_AreaColorIndex;
	public byte m_IsBackground;
}
