/*
 * Mutable integer point whose equals takes a PNT, so code calling equals(Object) does not use it.
 */
package com.autonavi.traffic.ttpsdk;

class PNT
{
	public PNT(int _x,int  _y)
	{
		X = _x;
		Y = _y;
	}
	
	public int X = 0,Y = 0;
	
	public void SetData(int _x, int _y)
	{
		X = _x;
		Y = _y;
	}
	
	public boolean equals(PNT A)
	{
		if(X == A.X && Y == A.Y)
			return true;
		else 
			return false;
	}
}
