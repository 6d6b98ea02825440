/*
 * Holds the static context and Volley queue that requests share. init must run before
 * getRequestQueue, CancelRequest or any request that reads the context.
 */
package com.autonavi.v2.protocol;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 请求管理器，必须先调用init(Context context)方法得到上下文引用
 *
 */
public class RequestManager {
    
    // 获取上下文环境信息，取appContext
    private static Context mContext;
    // 采用单例模式
    private static RequestQueue mRequestQueue;
    
    private RequestManager() {
    }
    
    /**
     * Stores the given context as it is and creates a new queue on each call, replacing the
     * previous reference.
     */
    public static void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }
    
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("Not initialized Volley");
        }
    }
    
    /**
     * Cancels every queued request whose tag equals the given one; like getRequestQueue, it throws
     * before init.
     */
    public static void CancelRequest(Object tag){
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        } else {
            throw new IllegalStateException("Not initialized Volley");
        }
    }
    
    /**
     * Returns null before init.
     */
    public static Context getAppContext() {
        return mContext;
    }
    
}
