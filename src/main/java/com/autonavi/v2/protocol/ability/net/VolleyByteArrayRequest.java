/*
 * Sends a BaseRequest through the shared Volley queue from RequestManager as a ByteArrayRequest. A
 * reply is stored as bytes at once, then decoded as GBK, parsed and reported through mHandler. A
 * network error goes to req.netError instead.
 */
package com.autonavi.v2.protocol.ability.net;

import android.os.Handler;
import android.text.TextUtils;

import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class VolleyByteArrayRequest implements INetAbility {

	private Handler mHandler = new Handler();
	@Override
	public void doRequest(String method, final BaseRequest req, String tag) {
		
		// POST maps to Volley POST; any other string, including null, becomes GET.
		int iMethod = METHOD_POST.equals(method)?Request.Method.POST:Request.Method.GET;
		
		ByteArrayRequest request = new ByteArrayRequest(iMethod, req.getDecoratedUrl(), new Response.Listener<byte[]>() {
			

	    	public void onResponse(final byte[] response) {
	    		req.setResponseData(response);
	    		mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						try {
				    		// If GBK is unsupported the exception is ignored and whatever content
				    		// the request already held is parsed.
				    		req.setResponseContent(new String(response, "gbk"));
						} catch (UnsupportedEncodingException e) {
						}
						
						req.dealBusinessData(req.getResponseContent());
		    			if(req.isBusinessSuccess()){
		    				req.doReqSuccess();
		    			}else{
		    				req.doReqFail(null);
		    			}
					}
				});
	    		
	    	}

	    	public void onEventMainThread(BaseRequest receivedReq){
	    		if(receivedReq == req){
	    			if(req.isBusinessSuccess()){
	    				req.doReqSuccess();
	    			}else{
	    				req.doReqFail(null);
	    			}
	    		}
	    	};
	    }, new Response.ErrorListener() {
	        public void onErrorResponse(VolleyError error) {
	        	req.netError(error);
	        }
	    }){
	    	@Override
	    	protected Map<String,String>getParams(){
	    		return req.getParams();
	    	}
	    };
	    // A non-empty tag cancels queued requests with the same tag before this one is added: two
	    // searches tagged "search" leave only the second live.
	    if(!TextUtils.isEmpty(tag)){
	    	request.setTag(tag);
	    	RequestManager.getRequestQueue().cancelAll(tag);
	    }
	    RequestManager.getRequestQueue().add(request);
		
	}

}
