/*
 * A VIP package entry built by its constructor from five strings. selectTag is not set there and
 * starts at 0.
 */
package com.valvabex.cn.bean;

public class UserVIPBean {


    public String name;
    public String amount;
    public String id;
    public String packages;
    public String equity;

    public int selectTag;

    public UserVIPBean(String name, String amount, String id, String packages, String equity) {
        this.name = name;
        this.amount = amount;
        this.id = id;
        this.packages = packages;
        this.equity = equity;
    }
}
