/*
 * Builds navidata bytes for the route parser tests. route() appends each route's body to a shared
 * buffer and counts it. bytes() then writes the header (magic, route count, focus index) in front
 * of that buffer, so every route must be added before bytes() or base64() is called.
 */
package com.autonavi.trafficremind.tmc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * Test data: route bytes in the README's navidata layout. Groups are given in travel order as
 * {status, length} pairs; they are written from the group's end back to its start, as the layout says.
 */
public class Navidata {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private int routes;

	public Navidata route(int id, int pathLength, int[][]... groups) throws IOException {
		routes++;
		out.writeInt(id);
		out.writeInt(pathLength);
		out.writeInt(groups.length);
		for (int[][] group : groups) {
			out.writeInt(group.length);
			// Pairs go out last first: a group {{2,200},{3,300}} is written as 3,300 then 2,200.
			for (int j = group.length - 1; j >= 0; j--) {
				out.writeInt(group[j][0]);
				out.writeInt(group[j][1]);
			}
		}
		return this;
	}

	public byte[] bytes(int focus) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(all);
		// The magic number the parser checks; a test breaks its first byte to get a rejected
		// input.
		head.writeInt(0x4E415649);
		head.writeInt(routes);
		head.writeInt(focus);
		all.write(bytes.toByteArray());
		return all.toByteArray();
	}

	public String base64(int focus) throws IOException {
		return Base64.getEncoder().encodeToString(bytes(focus));
	}
}
