/*
 * A Serializable, read-only record of order number, creation time and amount, all strings as
 * received.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;

/**
 * The order just made and paid.
 */
public class OrderPayInfoBean implements Serializable {
    private String order_no;
    private String create_time;
    private String amount;

    public String getOrder_no() {
        return order_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getAmount() {
        return amount;
    }
}
