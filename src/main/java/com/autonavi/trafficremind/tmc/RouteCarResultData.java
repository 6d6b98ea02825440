/*
 * Decodes a navidata byte array into the focus route's length and its traffic per group and
 * segment, and keeps the raw bytes for the engine. parseTBTData reads the layout with a
 * DataInputStream and builds a NavigationPath for every route. Only the focus route is kept; the
 * others are read just to move past them. The getters return whatever the last successful parse
 * stored, and null or 0 before one has succeeded.
 */
package com.autonavi.trafficremind.tmc;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 由 navidata 解码的驾车路线。布局（大端 int，见 README）：
 * magic "NAVI", routeCount, focusIndex，每条路线 routeId, pathLength, groupCount，
 * 每组 segCount 和 segCount 对 (status, length)，从组的终点存到起点。
 */
public class RouteCarResultData implements ICarRouteResult {

	private static final int MAGIC = 0x4E415649; // "NAVI"

	private byte[] mTbtData;
	private int mFocusIndex;
	private NavigationPath mFocusPath;

	/**
	 * 路线类型字符串转为引擎的算路类型，非数字时为 0
	 */
	public static int getNaviType(String method) {
		try {
			// Example: "2" gives 2, while "abc" or null gives 0, because parseInt throws
			// NumberFormatException for both.
			return Integer.parseInt(method);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 推送给引擎的数据标记：navidata 总是带路况，故为 1（带 TMC），与路线类型无关
	 */
	public static int getNaviFlags(String method) {
		return 1;
	}

	@Override
	public boolean parseTBTData(Context context, byte[] data) {
		if (data == null) {
			return false;
		}
		ByteArrayInputStream bytes = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bytes);
		try {
			int routeCount;
			int focusIndex;
			// The checks run in order and stop early, so a bad magic ends the parse before any
			// count is read. focusIndex must fall in 0..routeCount-1; for example, routeCount 3
			// allows 0, 1 or 2.
			if (in.readInt() != MAGIC || (routeCount = in.readInt()) < 1
					|| (focusIndex = in.readInt()) < 0 || focusIndex >= routeCount) {
				return false;
			}
			NavigationPath focusPath = null;
			for (int r = 0; r < routeCount; r++) {
				in.readInt(); // routeId，只有引擎用到
				NavigationPath path = new NavigationPath();
				path.mPathlength = in.readInt();
				path.location_code_result = new LocationCodeResult();
				int groupCount = in.readInt();
				if (groupCount < 0) {
					return false;
				}
				for (int g = 0; g < groupCount; g++) {
					// A corrupt count is caught before anything is allocated: with 80 bytes left
					// at most 10 pairs fit, so a segCount of 11 fails the check below.
					int segCount = in.readInt();
					// 每段 8 字节，计数超出剩余数据即为坏数据
					if (segCount < 0 || segCount > bytes.available() / 8) {
						return false;
					}
					SegLocationCodeStatus status = new SegLocationCodeStatus();
					status.m_State = new int[segCount];
					status.m_Length = new int[segCount];
					for (int j = 0; j < segCount; j++) {
						status.m_State[j] = in.readInt();
						status.m_Length[j] = in.readInt();
					}
					// Keys are the group's position written as text, "0" for the first.
					path.location_code_result.res_hash.put(String.valueOf(g), status);
				}
				if (r == focusIndex) {
					focusPath = path;
				}
			}
			// Fields are set only after every route has been read, so a failure anywhere leaves
			// the previous parse in place. The caller's array is stored itself, so later changes
			// to it show through getBackUpTbtData.
			mTbtData = data;
			mFocusIndex = focusIndex;
			mFocusPath = focusPath;
			// Any bytes after the last route are not checked.
			return true;
		} catch (IOException e) {
			// 数据不完整
			return false;
		}
	}

	@Override
	public NavigationPath getFocusNavigationPath() {
		return mFocusPath;
	}

	@Override
	public int getFocusRouteIndex() {
		return mFocusIndex;
	}

	@Override
	public byte[] getBackUpTbtData() {
		return mTbtData;
	}
}
