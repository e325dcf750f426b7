/*
 * Holds shared preference file names, broadcast action strings, request and signing constants and
 * field or path exclusion lists as static values. All fields are constants except SUBMIT_TOKEN,
 * which is mutable and starts empty.
 */
package com.tg.baselib.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaseConstant {
    public static final String PREFS_FILE_LIB = "lib_preference";
    public static final String PREFS_FILE__REPORT = "report_preference";
    public static final String ACTION_REPORT = "com.zxkj.baselib.action.REPORT";
    public static final String ACTION_RESUME_REPORT = "com.zxkj.baselib.action.RESUME_REPORT";

    //Empty placeholder
    public static final String EMPTY_PARAMS_KEY = "EmptyParamsKey";

    /**
     * Immutable one-element list; any add, remove or set call throws.
     */
    public static final List<String> EXCLUDE_FIELD = Collections.singletonList(EMPTY_PARAMS_KEY);

    /**
     * Fixed-size list: set works, but add or remove throws.
     */
    public static final List<String> EXCLUDE_PATHS = Arrays.asList("path1", "path2", "path3");

    /**
     * signToken
     */
    public static String SUBMIT_TOKEN = "";
    public static final int APPLICATION_TYPE = 110;
    /**
     * APP请求验签
     */
    public static final int APP_CHECK = 0;
    public static final String CLIENT_TYPE = "0";
    /**
     * cc请求签名私钥
     */
    public static final String CLIENTTYPE_PRIVATE_KEY = "YOUR_CLIENT_PRIVATE_KEY";


    public static final String EXTRA_DATA = "extra.data";
}
