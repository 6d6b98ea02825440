package com.autonavi.v2.protocol;

/**
 * 协议栈发送请求回调
 *
 */
public interface ReqCallback {

    /**
     * 请求开始时调用
     *
     * @param request
     */
    public void onStart(BaseRequest request);

    /**
     * 请求成功时调用
     *
     * @param request
     */
    public void onSuccess(BaseRequest request);

    /**
     * 请求失败时调用
     *
     * @param request
     */
    public void onFail(BaseRequest request);

    /**
     * 网络出错时调用
     *
     * @param request
     */
    public void onNetError(BaseRequest request);

}
