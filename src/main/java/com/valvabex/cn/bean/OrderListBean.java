/*
 * Orders of one page, together with pageCount, the total number of pages that paging can stop at.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of orders.
 */
public class OrderListBean {

    private List<OrderInfoBean> data;
    private int pageCount;

    public List<OrderInfoBean> getData() {
        return data;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * An order; status "1" awaiting payment, "2" awaiting receipt, "3" completed, "4" cancelled.
     */
    public static class OrderInfoBean implements Serializable {
        private String id;
        private String status;
        /**
         * Each order carries its own goods lines as OrderGoodsBean entries.
         */
        private List<OrderGoodsBean> goods_list;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public List<OrderGoodsBean> getGoods_list() {
            return goods_list;
        }
    }
}
