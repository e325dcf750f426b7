/*
 * Wraps a list of WalletLogBean rows in data; getData returns null until the list is set.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class WalletRecordBean {


    private java.util.List<WalletLogBean> data;

    public List<WalletLogBean> getData() {
        return data;
    }

    public void setData(List<WalletLogBean> data) {
        this.data = data;
    }
}
