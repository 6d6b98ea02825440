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

/**
 * HttpURLConnection transport. It writes the wrapped params as the body whatever the method is.
 */
public class RawRequest implements INetAbility {

	private BaseRequest mReq;
    public void doRequest(final String method,BaseRequest req,String tag){
    	mReq = req;
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				URL postUrl = null;
				HttpURLConnection connection = null;
				ByteArrayOutputStream responseByteArrayOutputStream = null;
				InputStream response = null;
				try {
					postUrl = new URL(mReq.getDecoratedUrl());
					connection = (HttpURLConnection) postUrl.openConnection();

			        connection.setRequestMethod(method);
			        connection.setDoInput(true); 
			        connection.setDoOutput(true);
			        connection.setUseCaches(false);
			        connection.setInstanceFollowRedirects(true);

			        connection.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
	                connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接  
	                connection.setRequestProperty("Keep-Alive", "2000");  

			        OutputStream outputStream = connection.getOutputStream();
			        // Zipped mode writes the gzipped wrapped params; otherwise their bytes in the
			        // platform default charset.
			        if(mReq.isZipParams()){
			        	outputStream.write(GzipTool.Zip(mReq.wrapParams().toString()));
			        }else{
			        	outputStream.write(mReq.wrapParams().toString().getBytes());
			        }
			        outputStream.flush();
			        outputStream.close();
			        
					// Connect and receive the response from the server
			        connection.connect();
					responseByteArrayOutputStream = new ByteArrayOutputStream();

					// The input stream contains the result of the HTTP request
					response = connection.getInputStream();

					if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
						handler.sendEmptyMessage(FAIL);
						return;
					}
					
					int len = 0;
					byte[] buffer = new byte[1024];
					while((len = response.read(buffer)) > -1){
						responseByteArrayOutputStream.write(buffer, 0, len);
					}
					responseByteArrayOutputStream.close();
					response.close();
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
				byte[] data = null;
				
				// After an exception the buffer keeps whatever was read, or is null if it was
				// never created; only the null case sends FAIL.
				if(responseByteArrayOutputStream == null){
					handler.sendEmptyMessage(FAIL);
					return ;
				}
				
				data = responseByteArrayOutputStream.toByteArray();
				if(data == null){
					handler.sendEmptyMessage(FAIL);
					return;
				}
				
				// Decoded with the platform default charset, unlike the GBK used by
				// HttpClientRequest.
				String value = new String(data);
				
				mReq.setResponseContent(value);
				mReq.dealBusinessData(value);
				final Message msg = Message.obtain();
				if(mReq.isBusinessSuccess()){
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
	 * Runs on the looper of the thread that created this object.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS){
				mReq.doReqSuccess();
			}else if(msg.what == FAIL){
				mReq.doReqFail(null);
			}
			super.handleMessage(msg);
		}
    	
    };


}
