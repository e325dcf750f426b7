/*
 * One page of goods: the response type MallChildListFragment requests and pages through.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class MallGoodsListBean {

    private List<GoodsInfoBean> data;

    public List<GoodsInfoBean> getData() {
        return data;
    }
}
