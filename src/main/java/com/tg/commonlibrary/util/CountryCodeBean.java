/*
 * Read-only pair of a name and a dialing code, which Gson fills through the private fields.
 */
package com.tg.commonlibrary.util;

import java.io.Serializable;

/**
 * 国家/地区区号
 */
public class CountryCodeBean implements Serializable {

    private String name;    //国家或地区名称
    private String code;    //区号，如 +86

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
