/*
 * Sends a BaseRequest as an HTTPS POST on a new worker thread, hands the raw reply bytes to the
 * request, and reports the result through a Handler. The body comes from APIUtil.getPostBody over
 * the request's parameters and the app context, and the request's own headers are added before it
 * is written. A 200 reply is stored with setResponseData and parsed by dealBusinessData(null). The
 * handler then calls doReqSuccess or doReqFail on the looper of the thread that built this object.
 */
package com.autonavi.v2.protocol.ability.net;

import android.os.Handler;
import android.os.Message;

import com.autonavi.v2.common.restapi.APIUtil;
import com.autonavi.v2.protocol.BaseRequest;
import com.autonavi.v2.protocol.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RestBineryRequest implements INetAbility{

	public void doRequest(final String method,final BaseRequest req,String tag){
		
		new Thread(new Runnable() {
	    	public void run(){
	    		// The body map is derived from getParams with RequestManager's app context once,
	    		// before the connection opens.
	    		Map<String, String> requestParams = APIUtil.getPostBody(RequestManager.getAppContext(), req.getParams());
	    		//获取Header,如果有的话
	    		Map<String, String> requestHeaders = req.getHeader();
	    		
	    		// Any exception, including a failed cast for a non-HTTPS URL, ends here and sends
	    		// FAIL.
	    		try {  
	    			
		    		// Uses getUrl(), not getDecoratedUrl() as the other senders do.
		    		URL url = new URL(req.getUrl());
		    		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		            // add request header  
		            for(String headerName : requestHeaders.keySet()){
		            	// Each header from getHeader() is added; a null map throws inside the try
		            	// and ends as FAIL.
		            	connection.addRequestProperty(headerName, requestHeaders.get(headerName));
		            }
		    		
		    		//设置请求方法
		    		connection.setRequestMethod("POST");
		    		
		    		// The request is POST whatever method doRequest was given.
		    		connection.setUseCaches(false);  
		    		// 设置是否向connection输出，因为这个是post请求，参数要放在  
		    		// http正文内，因此需要设为true  
		    		connection.setDoInput(true);  
		    		connection.setDoOutput(true);  
		    		
		    		// doSpecDeal runs after the connection is configured and before the body is
		    		// written.
		    		req.doSpecDeal();
	

		            // 发送URL请求参数  
		            byte[] datas = APIUtil.getParamString(requestParams).getBytes();  
		            // An empty parameter string writes no body at all; the bytes use the platform
		            // default charset.
		            if (datas != null && datas.length > 0) {  
		                DataOutputStream out = new DataOutputStream(connection.getOutputStream());  
		                out.write(datas);  
		                out.close();  
		            }  
		            
		            connection.connect();
		            final int responseCode = connection.getResponseCode();
		            
			        // The status is checked before getInputStream, so a non-200 reply posts FAIL
			        // without reading the body.
			        if(responseCode != HttpsURLConnection.HTTP_OK){
			        	handler.obtainMessage(FAIL, req).sendToTarget();
	    				return;
			        }
		            
		            int len = 0;
		            byte[] buffer = new byte[1024];
		            InputStream response = connection.getInputStream();
		            ByteArrayOutputStream responseByteArrayOutputStream = new ByteArrayOutputStream();
		            while((len = response.read(buffer)) > -1){
		            	responseByteArrayOutputStream.write(buffer, 0, len);
		            }
		            responseByteArrayOutputStream.close();
		            response.close();
		            
		            connection.disconnect();
			    		
		            byte[] data = responseByteArrayOutputStream.toByteArray();
					if(data == null){
						handler.obtainMessage(FAIL, req).sendToTarget();
						return;
					}
					// Only the bytes are stored and dealBusinessData receives null, so parsing has
					// to work from the stored response data.
					req.setResponseData(data);
		        	req.dealBusinessData(null);
		        	
		        	final Message msg = Message.obtain();
		        	msg.obj = req;
	        		if(req.isBusinessSuccess()){
	    				msg.what = SUCCESS;
	    			}else{
	    				msg.what = FAIL;
	    			}
	        		handler.sendMessage(msg);
		        	
		        } catch (Exception e) {  
		        	handler.obtainMessage(FAIL, req).sendToTarget();
		        }
	    	}

			
		}).start();
	}
	
	private static final int SUCCESS = 1;
	private static final int FAIL = -1;
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS){
				((BaseRequest) msg.obj).doReqSuccess();
			}else if(msg.what == FAIL){
				((BaseRequest) msg.obj).doReqFail(null);
			}
			super.handleMessage(msg);
		}
    	
    };	

}
