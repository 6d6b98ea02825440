/*
 * A mutable, serializable pair of integer x and y coordinates, both starting at zero.
 */
package com.autonavi.common.model;

import java.io.Serializable;

/**
 * 整数坐标点（如 TILE 坐标、像素坐标）
 */
public class GeoPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public GeoPoint() {
	}
}
