/*
 * Sends a BaseRequest with Apache HttpClient on a new worker thread and reports the outcome back
 * through a Handler. The worker turns the request's parameter map into form pairs and sends a POST
 * or GET. It then decodes a 200 reply, lets the request parse it with dealBusinessData, and posts
 * SUCCESS or FAIL depending on isBusinessSuccess. The handler is bound to the looper of the thread
 * that built this object and calls doReqSuccess or doReqFail there, so those callbacks never run
 * on the worker.
 */
package com.autonavi.v2.protocol.ability.net;

import android.os.Handler;
import android.os.Message;

import com.autonavi.server.aos.serverkey;
import com.autonavi.v2.common.GzipTool;
import com.autonavi.v2.protocol.BaseRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientRequest implements INetAbility {

	/**
	 * Each call's worker reads its own request and hands it to the handler in the message.
	 */
    public void doRequest(final String method,final BaseRequest req,String tag){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Pairs are built for every method but are used only by the unzipped POST branch.
				final Map<String, String> paramsMap = req.getParams();
				
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				
				final  Set<Map.Entry<String, String>> entries = paramsMap.entrySet();
				
				
				final Iterator<Map.Entry<String, String>> iter = entries.iterator();
				while (iter.hasNext()) {
					final  Map.Entry<String, String> entry = iter.next();
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}

			    final DefaultHttpClient client = new DefaultHttpClient();  
			    // If execute or reading the body throws, FAIL is sent.
			    try {  
			    	
			    	HttpResponse response = null;
			    	if(method.equals(METHOD_POST)){
			    		HttpPost httppost = new HttpPost(req.getDecoratedUrl());
    				    
			    		// A zipped POST sends the gzipped wrapParams() text, passed through
			    		// serverkey.amapEncodeBinary, as a raw byte body instead of the form
			    		// pairs.
			    		if(req.isZipParams()){
    				    	httppost.setEntity(new ByteArrayEntity(serverkey.amapEncodeBinary(GzipTool.Zip(req.wrapParams().toString()))));
    				    }else{
    				    	httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
    				    }
				        response = client.execute(httppost);  
			    	}else if(method.equals(METHOD_GET)){
			    		// GET sends only the decorated URL; the parameter map is not appended.
			    		HttpGet httpGet = new HttpGet(req.getDecoratedUrl());  
				        response = client.execute(httpGet);  
			    	}
			    	

			        // A method other than POST or GET leaves response null and lands in the FAIL
			        // branch with no HTTP code recorded; any other non-200 status has its code
			        // stored first.
			        if(response != null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			        	
			        		final byte[] data = EntityUtils.toByteArray(response.getEntity());
			        		String values;
			        		// Zipped replies are unzipped and read as UTF-8; plain replies are
			        		// read as GBK.
			        		if(req.isZipParams()){
			        			byte[] unzipped = GzipTool.UnZip(data);
			        			values = new String(unzipped, "UTF-8");
			        		}else{
			        			values = new String(data, "GBK");
			        		}
			        		// Parsing happens here on the worker, before the message is sent, so
			        		// the handler only reports the result.
			        		req.setResponseContent(values);
			        		req.dealBusinessData(values);
			        		final Message msg = Message.obtain();
			        		msg.obj = req;
			        		if(req.isBusinessSuccess()){
			    				msg.what = SUCCESS;
			    			}else{
			    				msg.what = FAIL;
			    			}
			        		handler.sendMessage(msg);
			        }else{
			        	if(response != null){
			        		req.setHttpReturnCode(response.getStatusLine().getStatusCode());
			        	}
			        	Message msg = handler.obtainMessage();
	    				msg.what = FAIL;
	    				msg.obj = req;
	    				handler.sendMessage(msg);
			        }
			    } catch (UnsupportedEncodingException e) { 
			    	handler.obtainMessage(FAIL, req).sendToTarget();
			    } catch (IOException e) {  
			    	handler.obtainMessage(FAIL, req).sendToTarget();
			    } 
				
				
			}
		}).start();
    	
    	
    }
	
	private static final int SUCCESS = 1;
	private static final int FAIL = -1;
	/**
	 * Built with the object, so it uses the creating thread's looper, and that thread must have
	 * one.
	 */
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
