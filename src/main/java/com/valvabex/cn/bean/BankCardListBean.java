/*
 * Response wrapper whose data field is a list of CardBean cards.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class BankCardListBean {

    private List<CardBean> data;

    public List<CardBean> getData() {
        return data;
    }
}
