/*
 * Base class for one HTTP request. Subclasses supply getType, getUrl and dealBusinessData, while
 * callers fill in parameters and headers, pick GET or POST, and start the request with one of the
 * doRequest overloads. doRequest stores the tag and callback, fires onStart and hands the whole
 * object to the INetAbility, which is a VolleyStringRequest by default. Outcomes come back through
 * netError, doReqFail and doReqSuccess, which resend up to mRetryCount more times before the
 * callback's onNetError or onFail runs. getDecoratedUrl turns the URL and parameters into the
 * final query string and appends deviceId.
 */
package com.autonavi.v2.protocol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.server.aos.serverkey;
import com.autonavi.v2.common.Sign;
import com.autonavi.v2.common.Util;
import com.autonavi.v2.protocol.ability.net.INetAbility;
import com.autonavi.v2.protocol.ability.net.VolleyStringRequest;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议栈基类
 *
 */
public abstract class BaseRequest {

    private static final int DEFAULT_RETRY_COUNT = 3;// 默认重发次数
    /**
     * Counts down on each retry in doRetry. onStart fires only while this still equals
     * DEFAULT_RETRY_COUNT, so a request left at the default reports onStart once, on its first
     * attempt, and not on retries.
     */
    private int mRetryCount = DEFAULT_RETRY_COUNT; // 重发次数
    private Exception mException = null;
    private String mResponseContent = "";
    private byte[] mResponseData;
    private String mMsg = null;
    private int mCode = -1; // 默认值-1
    private int mHttpReturnCode;
    /**
     * Starts false and can only be changed by subclasses, through setIsBusinessSuccess.
     */
    private boolean mIsBusinessSuccess = false;

    /**
     * Request parameters keyed by name. A repeated name overwrites the earlier value, and HashMap
     * ordering means the order of pairs in built query strings is not fixed.
     */
    private Map<String, String> mParams = new HashMap<String, String>();
    private Map<String, String> mHeader = new HashMap<String, String>();
    /**
     * The callback is held weakly by default so the request does not keep it alive.
     * mCallbackStrongRef also holds it only when a doRequest overload set mIsStrongRef, and
     * getCallback picks between the two.
     */
    private WeakReference<ReqCallback> mCallback;
    private ReqCallback mCallbackStrongRef;
    private boolean mIsStrongRef = false;
    /**
     * Transport used by doRequest; subclasses may swap it through setNetAbility before sending.
     */
    private INetAbility mNetAbility = new VolleyStringRequest();
    private boolean mIsZipParams = false;
    private String mTag;
    private String mMethod = "POST";
    /**
     * True by default, so getDecoratedUrl folds all parameters into one encoded value unless a
     * caller turns this off.
     */
    private boolean mIsEncrypt = true;
    private Bitmap mBitmap;

    /**
     * 返回消息唯一标识，与url相对应
     *
     * @return
     */
    public abstract String getType();

    public abstract String getUrl();

    /**
     * 增加统计参数
     *
     * @param sbUrl
     */
    public void addStatisticsParams(StringBuffer sbUrl) {
        // Separator rules for POST: if the buffer ends with a '?' past index 0, deviceId follows
        // it directly. Otherwise '?' is added when there is none and '&' when there is one, e.g.
        // ".../p" becomes ".../p?deviceId=..." and ".../p?a=1" becomes ".../p?a=1&deviceId=...".
        String url = sbUrl.toString();
        int qIndex = url.indexOf('?');
        if ("POST".equals(getMethod())) {
            if (qIndex > 0 && qIndex == url.length() - 1) {
                // 最后一个字符是"?"
            } else {
                sbUrl.append(qIndex < 0 ? '?' : '&');
            }
        } else {
            // For other methods the rules match preprocessUrl: no '?' adds '?', a '?' in the
            // middle adds '&', and a '?' at the end or at index 0 adds nothing.
            if (qIndex < 0) {
                sbUrl.append('?');
            } else if (qIndex > 0 && qIndex < url.length() - 1) {
                sbUrl.append('&');
            }
        }
        // The device identifier is appended as it is, without URL encoding.
        sbUrl.append("deviceId=" + Util.getIMEI(RequestManager.getAppContext()));
    }

    protected INetAbility getNetAbility() {
        return mNetAbility;
    }

    protected void setNetAbility(INetAbility mNetAbility) {
        this.mNetAbility = mNetAbility;
    }

    public String getTag() {
        return mTag;
    }

    public BaseRequest setTag(String tag) {
        this.mTag = tag;
        return this;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public BaseRequest setException(Exception mException) {
        this.mException = mException;
        return this;
    }

    public Exception getException() {
        return mException;
    }

    public BaseRequest setResponseContent(String responseContent) {
        this.mResponseContent = responseContent;
        return this;
    }

    public String getResponseContent() {
        return this.mResponseContent;
    }

    public BaseRequest setResponseData(byte[] responseData) {
        this.mResponseData = responseData;
        return this;
    }

    public byte[] getResponseData() {
        return this.mResponseData;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public BaseRequest setRetryCount(int mRetryCount) {
        this.mRetryCount = mRetryCount;
        return this;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public BaseRequest addParams(String name, double value) {
        mParams.put(name, String.valueOf(value));
        return this;
    }

    /**
     * Null or empty strings are skipped, so the name keeps any earlier value or stays absent. The
     * numeric and boolean overloads always store.
     */
    public BaseRequest addParams(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            mParams.put(name, value);
        }
        return this;
    }

    public BaseRequest addParams(String name, int value) {
        mParams.put(name, String.valueOf(value));
        return this;
    }

    public BaseRequest addParams(String name, boolean value) {
        mParams.put(name, value ? "true" : "false");
        return this;
    }

    /**
     * Copies each entry into the existing map, overwriting equal names; null or empty input
     * changes nothing.
     */
    public BaseRequest addParams(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                mParams.put(key, params.get(key));
            }
            return this;
        }

        return this;
    }

    /**
     * Replaces the map object itself instead of copying it, so later changes to either side show
     * in both. Null or empty input keeps the current map.
     */
    protected BaseRequest setParams(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            mParams = params;
        }
        return this;
    }

    /**
     * Builds a signature from the non-null args in their given order through Sign.getSign and
     * stores it under name. A null array adds nothing, and an empty signature is dropped by
     * addParams.
     */
    public BaseRequest addSignParams(String name, String... args) {
        if (args == null) {
            return this;
        }

        List<String> listArgs = new ArrayList<String>();
        for (String arg : args) {
            if (arg != null) {
                listArgs.add(arg);
            }
        }

        String paramSign = Sign.getSign(listArgs);

        addParams(name, paramSign);
        return this;
    }

    /**
     * Copies every parameter into a new JSONObject as string values. If put throws, the object
     * built so far is returned instead of failing.
     */
    public JSONObject wrapParams() {
        Map<String, String> params = getParams();
        JSONObject params_json = new JSONObject();
        try {
            for (Iterator<String> eKey = params.keySet().iterator(); eKey
                    .hasNext(); ) {
                String key = eKey.next();
                params_json.put(key, params.get(key));
            }
            return params_json;
        } catch (JSONException e) {
            return params_json;
        }
    }

    /**
     * Joins parameters as "k=v" pairs separated by '&', with values not URL-encoded. For example,
     * {a=1, b=2} gives "a=1&b=2" or "b=2&a=1" depending on map order, and an empty map gives an
     * empty string.
     */
    private String wrapGetParams() {
        Map<String, String> params = getParams();
        StringBuffer params_buf = new StringBuffer();
        for (Iterator<String> eKey = params.keySet().iterator(); eKey.hasNext(); ) {
            if (!TextUtils.isEmpty(params_buf)) {
                params_buf.append("&");
            }
            String key = eKey.next();
            params_buf.append(key);
            params_buf.append("=");
            params_buf.append(params.get(key));
        }
        return params_buf.toString();
    }

    public boolean isZipParams() {
        return mIsZipParams;
    }

    public void setIsZipParams(boolean mIsZipParams) {
        this.mIsZipParams = mIsZipParams;
    }

    public boolean isEncrypt() {
        return mIsEncrypt;
    }

    public void setIsEncrypt(boolean mIsEncrypt) {
        this.mIsEncrypt = mIsEncrypt;
    }

    /**
     * Returns null when the name was never stored or its string value was skipped.
     */
    public String lookUpParameter(String key) {
        return mParams.get(key);
    }

    protected void setIsBusinessSuccess(boolean mIsBusinessSuccess) {
        this.mIsBusinessSuccess = mIsBusinessSuccess;
    }

    public boolean isBusinessSuccess() {
        return mIsBusinessSuccess;
    }

    public String getMsg() {
        return mMsg;
    }

    protected void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    public int getCode() {
        return mCode;
    }

    protected void setCode(int mCode) {
        this.mCode = mCode;
    }

    public int getHttpReturnCode() {
        return mHttpReturnCode;
    }

    public void setHttpReturnCode(int mHttpReturnCode) {
        this.mHttpReturnCode = mHttpReturnCode;
    }

    /**
     * In strong mode the strong field is returned, which is null after unregisterListener.
     * Otherwise the weak reference is read and may yield null once the callback has been
     * collected.
     */
    public ReqCallback getCallback() {
        if (mIsStrongRef) {
            if (mCallbackStrongRef == null) {
                return null;
            }
            return mCallbackStrongRef;
        }
        if (mCallback == null) {
            return null;
        }
        return mCallback.get();
    }

    /**
     * A null callback leaves the previous one in place, so a resend from doRetry with an
     * unreachable callback keeps the old weak reference. The strong field is filled only while
     * mIsStrongRef is true.
     */
    private void setCallback(ReqCallback callback) {
        if (callback != null) {
            mCallback = new WeakReference<ReqCallback>(callback);
            if (mIsStrongRef) {
                mCallbackStrongRef = callback;
            }
        }
    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void doSpecDeal() {

    }

    /**
     * 发起请求
     *
     * @param callback
     */
    public void doRequest(ReqCallback callback) {
        this.doRequest(getMethod(), callback, getTag());
    }

    /**
     * 发起请求
     *
     * @param callback
     */
    public void doRequest(ReqCallback callback, boolean strongRef) {
        // The strong-reference choice stays on the object and also applies to retries and to later
        // doRequest calls that do not set it.
        this.mIsStrongRef = strongRef;
        this.doRequest(getMethod(), callback, getTag());
    }

    /**
     * 发起请求
     *
     * @param callback
     * @param tag
     */
    public void doRequest(ReqCallback callback, String tag) {
        this.doRequest(getMethod(), callback, tag);
    }

    /**
     * 发起请求
     *
     * @param callback
     * @param tag
     */
    public void doRequest(ReqCallback callback, String tag, boolean strongRef) {
        this.mIsStrongRef = strongRef;
        this.doRequest(getMethod(), callback, tag);
    }

    /**
     * Every attempt, the first and each retry, passes through here. The tag and callback are
     * stored first because onStart and the transport read them back through the getters.
     */
    private void doRequest(String method, ReqCallback callback, String requestTag) {
        setTag(requestTag);
        setCallback(callback);

        if (getRetryCount() == DEFAULT_RETRY_COUNT && getCallback() != null) {
            // An Activity callback gets onStart posted to its UI thread; any other callback runs
            // onStart on the calling thread.
            if (getCallback() instanceof Activity) {
                ((Activity) getCallback()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onStart(BaseRequest.this);
                    }
                });
            } else {
                getCallback().onStart(this);
            }
        }
        // The transport receives this request object and reaches the URL, parameters, headers and
        // method through it.
        getNetAbility().doRequest(method, this, requestTag);
    }

    /**
     * With no retries left, the callback gets onNetError and the strong reference is dropped;
     * otherwise doRetry resends. With the default of 3, the first three failures each resend and
     * the fourth reports onNetError.
     */
    public void netError(VolleyError volleyError) {
        setException(volleyError);
        if (getRetryCount() == 0) {
            if (getCallback() != null) {
                getCallback().onNetError(this);
                unregisterListener();
            }
        }
        doRetry();
    }

    /**
     * Same countdown as netError but ends in onFail. The exception is recorded on every attempt,
     * so getException holds the latest one.
     */
    public void doReqFail(Exception exception) {
        setException(exception);
        if (getRetryCount() == 0) {
            if (getCallback() != null) {
                getCallback().onFail(this);
                unregisterListener();
            }
        }
        doRetry();
    }

    /**
     * Decrements before resending, so a count of zero ends the chain. The method and tag of the
     * last attempt are reused.
     */
    private void doRetry() {
        if (getRetryCount() > 0) {
            setRetryCount(getRetryCount() - 1);
            doRequest(getMethod(), getCallback(), getTag());
        }
    }

    public abstract void dealBusinessData(String content);

    /**
     * Unlike the failure paths, the strong reference is dropped even when no callback is
     * reachable.
     */
    public void doReqSuccess() {
        if (getCallback() != null) {
            getCallback().onSuccess(this);
        }
        unregisterListener();
    }

    /**
     * Parameters are folded into the URL first and deviceId last. For example, a URL ending in '?'
     * with encryption on and one parameter becomes
     * "...?ent=2&in=<encoded>&is_bin=1&deviceId=<id>", and with no parameters it becomes
     * "...?deviceId=<id>".
     */
    public String getDecoratedUrl() {
        return addStatisticsParams(getEncryptParamUrl(getUrl()));
    }

    public String addStatisticsParams(String url) {
        StringBuffer sbUrl = preprocessUrl(url);
        sbUrl.append("deviceId=" + Util.getIMEI(RequestManager.getAppContext()));
        return sbUrl.toString();
    }

    /**
     * Leaves the buffer ready for another pair: '?' if the URL has none, '&' if a '?' sits between
     * the start and the end, and nothing if the URL already ends with '?' or starts with one.
     */
    private StringBuffer preprocessUrl(String url) {
        StringBuffer sbUrl = new StringBuffer(url);

        int qIndex = url.indexOf('?');
        if (qIndex < 0) {
            sbUrl.append('?');
        } else if (qIndex > 0 && qIndex < url.length() - 1) {
            sbUrl.append('&');
        }
        return sbUrl;
    }

    /**
     * With encryption on and at least one parameter, pairs are built, empty names are dropped, the
     * joined string goes through the serverkey encoder and the result is URL-encoded as the in
     * value. Without encryption the plain pairs are appended. An empty map leaves the URL
     * unchanged, and an encoding failure returns the bare URL.
     */
    private String getEncryptParamUrl(String url) {
        if (isEncrypt()) {
            Map<String, String> paramMap = getParams();
            if (paramMap.size() > 0) {
                List<NameValuePair> temp = new ArrayList<NameValuePair>();
                for (Iterator<Map.Entry<String, String>> iter = paramMap
                        .entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    NameValuePair nvp = new BasicNameValuePair(key,
                            Uri.decode(val));
                    if (nvp.getName().length() > 0) {
                        temp.add(nvp);
                    }
                }
                String paraStr = format(temp, Charset.forName("UTF-8"));
                try {

                    String encodeParaStr = serverkey.amapEncode(paraStr);
                    StringBuffer preProcessUrl = preprocessUrl(url);
                    preProcessUrl.append("ent=2&in="
                            + URLEncoder.encode(encodeParaStr, "UTF-8")
                            + "&is_bin=1");
                    return preProcessUrl.toString();
                } catch (UnsupportedEncodingException e) {
                    return url;
                }
            }
        } else {
            String getParams = wrapGetParams();
            if (!TextUtils.isEmpty(getParams)) {
                return preprocessUrl(url).append(getParams).toString();
            }
        }

        return url;
    }


    /**
     * Joins pairs as "name=value" separated by '&', with names and values written as given. A null
     * value gives just the name, e.g. [(a,1),(b,null)] gives "a=1&b".
     */
    private String format(final Iterable<? extends NameValuePair> parameters,
                          final Charset charset) {

        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters) {
            final String encodedName = parameter.getName();
            final String encodedValue = parameter.getValue();
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            if (encodedValue != null) {
                result.append("=");
                result.append(encodedValue);
            }
        }
        return result.toString();
    }

    /**
     * 解除监听
     */
    public void unregisterListener() {
        // Only the strong reference is cleared. The weak reference stays, so a callback that is
        // still alive remains reachable through getCallback when mIsStrongRef is false.
        mCallbackStrongRef = null;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * Returned as the live map, so callers may add headers to it directly; setHeader replaces it.
     */
    public Map<String, String> getHeader() {
        return mHeader;
    }

    public void setHeader(Map<String, String> mHeader) {
        this.mHeader = mHeader;
    }

}
