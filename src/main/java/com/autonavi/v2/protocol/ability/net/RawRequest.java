/*
 * Sends a BaseRequest over HttpURLConnection on a new worker thread, always writing wrapParams()
 * as the body, and reports the result through a Handler. The worker reads a 200 reply into memory,
 * stores it as text on the request, lets dealBusinessData parse it, and posts SUCCESS or FAIL
 * depending on isBusinessSuccess. Connection and read errors post FAIL directly.
 */
package com.autonavi.v2.protocol.ability.net;

import android.os.Handler;
import android.os.Message;

import com.autonavi.v2.common.GzipTool;
import com.autonavi.v2.protocol.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RawRequest implements INetAbility {

    public void doRequest(final String method,final BaseRequest req,String tag){
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				URL postUrl = null;
				HttpURLConnection connection = null;
				ByteArrayOutputStream responseByteArrayOutputStream = null;
				InputStream response = null;
				try {
					postUrl = new URL(req.getDecoratedUrl());
					connection = (HttpURLConnection) postUrl.openConnection();

			        // The caller's method is used as given with output enabled, so a body is
			        // written whatever the method.
			        connection.setRequestMethod(method);
			        connection.setDoInput(true); 
			        connection.setDoOutput(true);
			        connection.setUseCaches(false);
			        connection.setInstanceFollowRedirects(true);

			        connection.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
	                connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接  
	                connection.setRequestProperty("Keep-Alive", "2000");  

			        OutputStream outputStream = connection.getOutputStream();
			        // Zipped bodies are gzipped bytes; plain bodies use the platform default
			        // charset, while Content-Type still says form-urlencoded in both cases.
			        if(req.isZipParams()){
			        	outputStream.write(GzipTool.Zip(req.wrapParams().toString()));
			        }else{
			        	outputStream.write(req.wrapParams().toString().getBytes());
			        }
			        outputStream.flush();
			        outputStream.close();
			        
					// Connect and receive the response from the server
			        connection.connect();
					responseByteArrayOutputStream = new ByteArrayOutputStream();

					// The input stream contains the result of the HTTP request
					response = connection.getInputStream();

					// For error statuses getInputStream already throws, so those replies reach the
					// IOException branch; this check catches other non-200 codes such as 204.
					if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
						handler.obtainMessage(FAIL, req).sendToTarget();
						return;
					}
					
					int len = 0;
					byte[] buffer = new byte[1024];
					// Copies the stream in 1024-byte chunks until read returns -1.
					while((len = response.read(buffer)) > -1){
						responseByteArrayOutputStream.write(buffer, 0, len);
					}
					responseByteArrayOutputStream.close();
					response.close();
				} catch (MalformedURLException e) {
					handler.obtainMessage(FAIL, req).sendToTarget();
					return;
				} catch (IOException e) {
					handler.obtainMessage(FAIL, req).sendToTarget();
					return;
				}
				byte[] data = null;
				
				if(responseByteArrayOutputStream == null){
					handler.obtainMessage(FAIL, req).sendToTarget();
					return ;
				}
				
				data = responseByteArrayOutputStream.toByteArray();
				if(data == null){
					handler.obtainMessage(FAIL, req).sendToTarget();
					return;
				}
				
				// Decoded with the platform default charset and not unzipped, even when the
				// request body was zipped.
				String value = new String(data);
				
				req.setResponseContent(value);
				req.dealBusinessData(value);
				final Message msg = Message.obtain();
				msg.obj = req;
				if(req.isBusinessSuccess()){
					msg.what = SUCCESS;
				}else{
					msg.what = FAIL;
				}
				handler.sendMessage(msg);
			}
		}).start();
    	
    	
    }
	
	private static final int SUCCESS = 1;
	private static final int FAIL = -1;
	/**
	 * Runs on the looper of the thread that created this object; each message carries its request.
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
