/*
 * Owns the native TBT navigation engine as a lazily created singleton. The static block loads the
 * tbtv3312 library. initNaviEngine builds the TBT and its FrameForTBT callback object, then
 * initializes them with a storage directory and a device identifier. pushRouteDataToTbtForTmc
 * feeds route bytes in, selects one route and returns its traffic bar. Initialization must come
 * first, because the route and TMC methods check isInitTbtEngineSuccess and otherwise do nothing
 * or return null.
 */
package com.autonavi.navi.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.autonavi.common.util.FileUtil;
import com.autonavi.navi.FrameForTBT;
import com.autonavi.tbt.TBT;
import com.autonavi.tbt.TmcBarItem;

import java.util.Random;

public class AutoNaviEngine {
	private FrameForTBT frameForTbt;

	static{
		// 加载导航引擎库
		try{
			System.loadLibrary("tbtv3312");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile AutoNaviEngine instance = null;

	private int iTbt = 0;
	public TBT tbt = null;// 导航引擎

	private String diu;
		
		public boolean isInitTbtEngineSuccess(){
			// A nonzero return from TBT.init is treated as success, and all three fields must be
			// set.
			if(tbt!=null && iTbt!=0 && frameForTbt!=null){
				return true;
			}
			return false;
		}
	
	public static AutoNaviEngine getInstance() {
		if (instance == null)
			synchronized (AutoNaviEngine.class) {
				if (instance == null)
					instance = new AutoNaviEngine();
			}
		return instance;
	}
	
	public void initNaviEngine(Context context) {
		// Once init has succeeded, repeated calls are no-ops; if tbt.init returned 0, a later call
		// rebuilds the TBT and its callback object.
		if(!isInitTbtEngineSuccess()) {
			tbt = new TBT();
			//前置机服务类，为TBT引擎提供数据回调
			frameForTbt = new FrameForTBT(this, tbt);
			String filePath = FileUtil.createDir();
			iTbt = tbt.init(frameForTbt, filePath, "YOUR_APP_KEY", "0",getDiu(context));
		}
	}

	@SuppressLint("NewApi")
	private String getDiu(Context context){
		// The identifier is resolved once per instance and then cached. The fallback order is
		// IMEI, then Android ID, then the saved preference, then a newly generated value.
		if(diu != null) return diu;

		try {
			//从系统中获取imei
			TelephonyManager mTelephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw, for example SecurityException without the phone permission;
			// the exception is swallowed so the fallbacks still run.
			diu=mTelephonyManager.getDeviceId();
		} catch (Exception e) {
		}

		//获取不到，从系统中获取Android ID
		if (diu == null || diu.length() <= 0) {
			diu = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}


		//android_id也获取不到，读取本地保存的值里是否已经生成diu，没有就重新生成
		if (diu == null || diu.length() <= 0) {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("SharedPreferences",
					Context.MODE_PRIVATE);
			// Reads the value that genUid stored on an earlier run.
			diu = mSharedPreferences.getString("diu", null);
		}
		if (diu == null || diu.length() <= 0) {
			diu = genUid(context);
		}
		return diu;
	}

	@SuppressLint("NewApi")
	private String genUid(Context context) {
		Random rnd = new Random();
		// The unsigned shift clears the sign bit so the modulo is nonnegative. % 8999 gives 0 to
		// 8998, and adding 1000 gives 1000 to 9998; for example, 12345 becomes 3346, then 4346,
		// producing "AND4346" followed by the current millisecond time.
		int rint = (rnd.nextInt() >>> 1) % 8999;
		rint = rint + 1000;
		String uid = "AND" + rint + System.currentTimeMillis();
		final SharedPreferences.Editor sharePreEditor = context.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE).edit();
		sharePreEditor.putString("diu", uid);
		// apply writes asynchronously on API 9 and later; older devices fall back to the
		// synchronous commit.
		if (Build.VERSION.SDK_INT >= 9) {
			sharePreEditor.apply();
		} else {
			sharePreEditor.commit();
		}

		return uid;
	}
	
	
		/**
		 * 
		 * @param calcType 路径类型
		 * @param tmcType 路径数据标记
		 * @param data 路径内存数据
		 * @param routeID 要选中的路线在路线ID数组中的下标
		 * @param restRouteLength 剩余路线长度
		 * @return TmcBarItem[] 简单条柱
		 */
	public TmcBarItem[] pushRouteDataToTbtForTmc(int calcType,int tmcType,byte[] data,int routeID,int restRouteLength){
		if(isInitTbtEngineSuccess()){
			// The engine signals success with any result of 1 or more.
			int result = tbt.pushRouteData(calcType, tmcType, data,data.length);
			
			if (result >= 1) {
				int[] allRouteIdArray = tbt.getAllRouteID();
				// routeID is an index into the ID array, so it must be below the array's length.
				if (allRouteIdArray != null && allRouteIdArray.length > 0
						&& allRouteIdArray.length > routeID) {
					
					result =tbt.selectRoute(allRouteIdArray[routeID]);
					// Selection counts as successful only when selectRoute returns the same ID it
					// was given.
					if(result == allRouteIdArray[routeID]){
						
						// TMC is switched on before the traffic bar is built from position 0 over
						// restRouteLength.
						isOpenTmc(true);
						
						return tbt.createTmcBar(0,restRouteLength);
					}else{//规划路径失败
						
						return null;
					}
				}else{//规划路径失败
					
					return null;
				}
			}else{//规划路径失败
				
				return null;
			}
		}else{//tbt引擎未初始化
			
			return null;	
		}
	}
	
	/**
	 * @param isOpen 设置开启关闭tmc服务
	 */
	public void isOpenTmc(boolean isOpen) {
		// Does nothing when the engine is not initialized.
		if(isInitTbtEngineSuccess()){
		    if(isOpen) {
		    	tbt.openTMC();
		    } else {
		    	tbt.closeTMC();
		    }
		}
	    
	}
}
