// Stand-in for the maker's navigation engine (TBT): plain Java, reads the route bytes pushed to it
// (the navidata layout in README.md) and builds the traffic bar of the selected route.
package com.autonavi.tbt;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TBT {

	private static final int MAGIC = 0x4E415649; // "NAVI"

	private IFrameForTBT frame;
	private boolean tmcOpen;
	private int[] routeIds;
	// per route: the segments in travel order as {status, length}
	private List<List<int[]>> routes;
	private List<int[]> selected;

	/**
	 * @return 1 on success (a frame and a work path given), 0 otherwise
	 */
	public int init(IFrameForTBT frame, String workPath, String key, String param, String deviceId) {
		if (frame == null || workPath == null) {
			return 0;
		}
		this.frame = frame;
		return 1;
	}

	/**
	 * Reads the first length bytes of data as routes; calcType and flags are not used here.
	 * @return the number of routes read, 0 when the bytes do not follow the layout
	 */
	public int pushRouteData(int calcType, int flags, byte[] data, int length) {
		routeIds = null;
		routes = null;
		selected = null;
		if (data == null || length < 0 || length > data.length) {
			return 0;
		}
		ByteArrayInputStream bytes = new ByteArrayInputStream(data, 0, length);
		DataInputStream in = new DataInputStream(bytes);
		try {
			if (in.readInt() != MAGIC) {
				return 0;
			}
			int count = in.readInt();
			in.readInt(); // focus index: the caller selects the route
			if (count < 1) {
				return 0;
			}
			int[] ids = new int[count];
			List<List<int[]>> read = new ArrayList<List<int[]>>();
			for (int r = 0; r < count; r++) {
				ids[r] = in.readInt();
				in.readInt(); // path length
				int groups = in.readInt();
				if (groups < 0) {
					return 0;
				}
				List<int[]> segs = new ArrayList<int[]>();
				for (int g = 0; g < groups; g++) {
					int n = in.readInt();
					if (n < 0 || n > bytes.available() / 8) {
						return 0;
					}
					int[][] group = new int[n][];
					for (int j = 0; j < n; j++) {
						group[j] = new int[] { in.readInt(), in.readInt() };
					}
					// stored from the group's end back to its start
					for (int j = n - 1; j >= 0; j--) {
						segs.add(group[j]);
					}
				}
				read.add(segs);
			}
			routeIds = ids;
			routes = read;
			return count;
		} catch (IOException e) {
			return 0;
		}
	}

	public int[] getAllRouteID() {
		return routeIds;
	}

	/**
	 * @return id when a route of that id was pushed, -1 otherwise
	 */
	public int selectRoute(int id) {
		for (int i = 0; routeIds != null && i < routeIds.length; i++) {
			if (routeIds[i] == id) {
				selected = routes.get(i);
				return id;
			}
		}
		return -1;
	}

	public void openTMC() {
		tmcOpen = true;
	}

	public void closeTMC() {
		tmcOpen = false;
	}

	/**
	 * The selected route's segments in travel order, from start metres on and covering at most
	 * restLength metres (the last piece cut to fit). With TMC closed every status is 0 (unknown).
	 * @return null when no route is selected
	 */
	public TmcBarItem[] createTmcBar(int start, int restLength) {
		if (selected == null) {
			return null;
		}
		List<TmcBarItem> items = new ArrayList<TmcBarItem>();
		int pos = 0;
		int end = start + restLength;
		for (int[] seg : selected) {
			int from = Math.max(pos, start);
			int to = Math.min(pos + seg[1], end);
			pos += seg[1];
			if (to > from) {
				TmcBarItem item = new TmcBarItem();
				item.m_Status = tmcOpen ? seg[0] : 0;
				item.m_Length = to - from;
				items.add(item);
			}
		}
		return items.toArray(new TmcBarItem[items.size()]);
	}
}
