/*
 * Serializable record of one congestion point: latitude, longitude, a GeoPoint and a speed.
 */
package com.autonavi.tbt;

import java.io.Serializable;

public class JamInfo implements Serializable {
	private static final long serialVersionUID = 7804841960512744397L;
	public double lat;
	public double lon;
	public com.autonavi.common.model.GeoPoint gPoint;
	public int speed;
}
