package com.autonavi.v2.protocol.ability.net;

import com.autonavi.v2.protocol.BaseRequest;

/**
 * Transport that sends a BaseRequest; method is METHOD_POST or METHOD_GET.
 */
public interface INetAbility {
	String METHOD_POST = "POST";
	String METHOD_GET = "GET";
	void doRequest(String method,BaseRequest req,String tag);
	
}
