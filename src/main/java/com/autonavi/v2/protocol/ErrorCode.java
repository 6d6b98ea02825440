/*
 * Error categories for request results. getResponseCode maps six numeric server codes onto them
 * and returns null for any other code.
 */
package com.autonavi.v2.protocol;

public enum ErrorCode {
    RC_INIT, // 初始化错误
    RC_FRONT_REQUEST,
    RC_FRONT_REQUEST_NOGPS, // 没有GPS
    RC_FRONT_NOMESS,
    RC_FRONT_MESS_REPETITION,
    RC_AROUND_REQUEST,
    NET_ERROR,
    XML_PARSER_ERROR,
    IO_ERROR,
    HTTP_NOT_RESPONSE,
    URL_ERROR,
    UNKNOWN_ERROR,
    CORE_SERVICE_ERROR, // 其它核心服务错误
    START_POINT_ERROR,
    END_POINT_ERROR,
    START_POINT_ARROUND_NO_ROUTE,
    END_POINT_ARROUND_NO_ROUTE,
    REQUEST_PARAM_OR_SERVICE_ERROR, // 请求参数错误/服务不可使用
    REQUEST_WITH_ERROR_PARAMS, // 请求了错误的参数
    USERNAME_OR_USERPASSWORD_ERROR, // 用户名密码错误
    USER_CANNOT_ACCESS, // 用户权限不足，服务请求被拒绝
    BEYOND_THE_SERVICE_PERIOD, // 当前日期已超过服务日期
    REQUEST_FREQUENCY_TOO_HIGH, // 请求并发数超出限制
    SERVICE_BUSY, // 后台服务返回错误
    USER_SESSION_TIMEOUT, // session服务异常
    UNSUPPORT_CITY_SEARCH, // 不支持城市内搜索

    FAILURE,  //搜索结果失败（本地搜索）
    PARAMETERS_ERROR,  //请求参数非法
    SIGNATURE_ERROR,  //秘钥错误
    LICENSE_IS_EXPIRED,  //服务权限过期
    NOT_FOUND,  //搜索结果不存在
    PERMISSION_DENIED,  //权限不够
    LOCATION_FAIL; //定位失败





    /**
     * Declared as an instance method but ignores the constant it is called on, so every constant
     * gives the same answer, e.g. NET_ERROR.getResponseCode(100200) returns SERVICE_BUSY. Codes
     * other than 100001 to 100005 and 100200 yield null, which callers must check for.
     */
    public ErrorCode getResponseCode(int code) {
        switch (code) {
            case 100001:
                return USER_CANNOT_ACCESS;
            case 100002:
                return USERNAME_OR_USERPASSWORD_ERROR;
            case 100003:
                return BEYOND_THE_SERVICE_PERIOD;
            case 100004:
                return REQUEST_WITH_ERROR_PARAMS;
            case 100005:
                return REQUEST_FREQUENCY_TOO_HIGH;
            case 100200:
                return SERVICE_BUSY;
            default:
                return null;
        }
    }
}
