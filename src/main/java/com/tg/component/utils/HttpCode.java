/*
 * Integer result codes: 0 for success, 1 for an API error, 101 for an expired token, and negative
 * values for network and JSON failures.
 */
package com.tg.component.utils;

public class HttpCode {
    public static final int SUCCESS = 0;
    public static final int API_ERROR = 1;
    //token过期（响应体中的token字段为null）
    public static final int TOKEN_EXPIRE = 101;
    public static final int NET_ERROR = -10;
    public static final int JSON_ERROR = -11;

}
