/*
 * Callback contract for traffic radar events, each carrying an event type and text.
 */
package com.autonavi.v2.protocol.trafficradar;

public interface RoadConditionListener {

	public static enum EventType {
		RECEIVE_MESSAGE, RECEIVE_TIB_ID, ERROR
	}

	void onRouteConditionChange(EventType eventType, String data);
}
