/*
 * Holds a list of AddressInfoBean entries in the field data; getData returns null until data is
 * set.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class AddressInfoListBean {
    private List<AddressInfoBean> data ;

    public List<AddressInfoBean> getData() {
        return data;
    }

    public void setData(List<AddressInfoBean> data) {
        this.data = data;
    }
}
