/*
 * Plain holder of a logo and a name, with public fields.
 */
package com.valvabex.cn.bean;

public class FindBean {
    public String logo;
    public String name;
}
