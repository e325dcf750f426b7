/*
 * Logistics track of an order: a list of messages, each with its date-time string as sent.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class OrderLogisticListBean {

    private List<OrderLogisticInfoBean> data;

    public List<OrderLogisticInfoBean> getData() {
        return data;
    }

    /**
     * One tracking step, whose text is msg.
     */
    public static class OrderLogisticInfoBean {
        private String msg;
        private String date_time;

        public String getMsg() {
            return msg;
        }

        public String getDate_time() {
            return date_time;
        }
    }
}
