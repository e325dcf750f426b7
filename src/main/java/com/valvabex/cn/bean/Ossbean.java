/*
 * A Serializable holder for one public oss_base_url string.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;

public class Ossbean implements Serializable {
    public String oss_base_url;
}
